/*
 * Holds one channel's latest sample buffers and answers the Data queries on them. The connection
 * classes fill the package-private arrays directly and hand the object out; this class only checks
 * indexes and the channel's data type before returning them. The upper index bound is the sensor's
 * maximum buffer size, read once from native code when the object is built.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;

public class DataImpl implements Data{
	
	private DataImpl() {}
	
	DataImpl(int channelID, int sensorID) {
		Logger.log(486547471, 67108864, "DataImpl.java DataImpl() start");
        String[] strMaxBuf = new String[1];
        // The channel info comes from SensorManagerImpl, and each typed getter below asks it for
        // the data type, which goes to native code every time.
        channelInfoImpl = SensorManagerImpl.getChannelInfoImpl(channelID, sensorID);
        // call JNI to get getMaxBufferSize
        SensorInfoImpl.nGetSensorAttr(sensorID, IDX_BUF, null, strMaxBuf);
        // Throws NumberFormatException if the native string is not an integer; the value then
        // bounds every index check below.
        maxBufferSize = Integer.parseInt(strMaxBuf[0]);
	
		Logger.log(486547471, 67108864, "DataImpl.java DataImpl() end");
	}
	
	public ChannelInfo getChannelInfo() {
		Logger.log(486547471, 67108864, "DataImpl.java getChannelInfo()");

		return channelInfoImpl;
	}

	public double[] getDoubleValues() {
		Logger.log(486547471, 67108864, "DataImpl.java getDoubleValues()");

		// The type check runs before the array is returned, so a channel of another type throws
		// even if dataDouble is set; on a matching channel the result is null until a connection
		// assigns the array.
		if(channelInfoImpl.getDataType()!=Channel.DATA_TYPE_DOUBLE)
			throw new IllegalStateException("Channel doesn't return Double Values");
		return dataDouble;
	}

	public int[] getIntValues() {
		Logger.log(486547471, 67108864, "DataImpl.java getIntValues()");

		if(channelInfoImpl.getDataType()!=Channel.DATA_TYPE_INT)
			throw new IllegalStateException("Channel doesn't return Int Values");
		return dataInt;
	}

	public long getTimestamp(int index) {
		Logger.log(486547471, 67108864, "DataImpl.java getTimestamp()");

		// Three checks in order: the index against maxBufferSize, then whether timestamps exist,
		// then the index against the actual length. For example, with maxBufferSize 10 and four
		// timestamps, index 12 fails the first check, while index 6 passes it but fails the third.
		if((index<0)||(index>=maxBufferSize))
			throw new IndexOutOfBoundsException("index out of range: index: "+index+" maxBufferSize: "+maxBufferSize);
		if(dataTimestamp==null||dataTimestamp.length<=0)
			throw new IllegalStateException("timestamp not specified");
		if(index>= this.dataTimestamp.length)
			throw new IndexOutOfBoundsException("index out of range: index: "+index+" dataTimestamp.length: "+dataTimestamp.length);
		
		return dataTimestamp[index];
	}

	public float getUncertainty(int index) {
		Logger.log(486547471, 67108864, "DataImpl.java getUncertainty()");

		if((index<0)||(index>=maxBufferSize))
			throw new IndexOutOfBoundsException("Index out of range: index: "+index+" maxBufferSize: "+maxBufferSize);
		// Same three-step check as getTimestamp; the connection classes set this array to null
		// when uncertainty is not requested, which lands here as IllegalStateException.
		if(dataUncertainty==null||dataUncertainty.length<=0)
			throw new IllegalStateException("uncertainity not specified");
		if(index>= this.dataUncertainty.length)
			throw new IndexOutOfBoundsException("Index out of range: index: "+index+" dataUncertainty.length: "+dataUncertainty.length);
		
		return dataUncertainty[index];
	}

	public Object[] getObjectValues() {
		Logger.log(486547471, 67108864, "DataImpl.java getObjectValues()");

        if(channelInfoImpl.getDataType()!=Channel.DATA_TYPE_OBJECT)
			throw new IllegalStateException("Channel doesn't return Object Values");

		return dataObject;
	}

	public boolean isValid(int index) {
		Logger.log(486547471, 67108864, "DataImpl.java isValid()");

		if((index<0)||(index>=maxBufferSize))
			throw new IndexOutOfBoundsException("index out of range: index: "+index+" maxBufferSize: "+maxBufferSize);
		if(dataValidity==null||dataValidity.length<=0)
			throw new IllegalStateException("validity not specified");
		if(index>= this.dataValidity.length)
			throw new IndexOutOfBoundsException("index out of range: index: "+index+" dataValidity.length: "+dataValidity.length);

		return dataValidity[index];
	}

	/**
	 * The fields below are written by the connection classes after each read and returned without
	 * copying.
	 */
	ChannelInfoImpl channelInfoImpl;
	int[] dataInt;
	double[] dataDouble;
	Object[] dataObject;
	int maxBufferSize;
	long[] dataTimestamp;
	float[] dataUncertainty;
	boolean[] dataValidity;
	
	/* native sensor attribute index of the max buffer size */
	private static final int IDX_BUF      =  4;
}
