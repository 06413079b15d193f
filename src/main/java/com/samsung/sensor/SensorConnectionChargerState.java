/*
 * Reads charger state samples from a single-channel sensor and returns them as one DataImpl.
 * getData validates its arguments and the connection state, sizes integer and timestamp buffers,
 * and runs the native read on Device.syncExec. It then shrinks the buffers to the returned count
 * and attaches them to dataImpl[0] with optional uncertainty and validity arrays. The buffers and
 * count sit in instance fields so the anonymous Runnable can write them, and allocation through
 * publication runs under sensorConnectionLock.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionChargerState extends SensorConnectionImpl  {

	public SensorConnectionChargerState() {
		super(SensorManagerImpl.CHARGER_STATE_SENSOR);
	    // With no error codes, the inherited code and text tables are set to empty arrays.
	    NUM_ERR_CODES = 0;
	    errorCodes = new int[NUM_ERR_CODES];
	    errorText  = new String[NUM_ERR_CODES];
	    Logger.log(486547471, 67108864, "SensorConnectionChargerState.java SensorConnectionChargerState()");
	}
	/**
	 * Written by getData and the native read; they become the arrays held by dataImpl[0].
	 */
	int[] dataInt = null;
	long[] dataTimestamp = null;
	int newBufferSize = 0;

	public Channel getChannel(ChannelInfo channelInfo) {
		Logger.log(486547471, 67108864, "SensorConnectionChargerState.java getChannel()");

		if(channelInfo==null)
			throw new NullPointerException("ChannelInfo is null");
		// Only the name is compared, against the single channel at index 0.
		String channelName = channelImpl[0].getChannelInfo().getName();
		if(channelName.equals(channelInfo.getName()))
			return channelImpl[0];
		else
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}
	
	public Data[] getData(int bufferSize) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionChargerState.java getData() start");

		if (bufferSize < 1) {
			throw new IllegalArgumentException("invalid buffersize");
		}
		// Passes period 0, replaced by MAX_BUFFERING_PERIOD in the longer form, with timestamps,
		// uncertainty and validity all off.
		getData(bufferSize, 0, false, false, false);
		Logger.log(486547471, 67108864, "SensorConnectionChargerState.java getData() end");
		return dataImpl;
	}
	
	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionChargerState.java getData() start");

		// Rejects only when both size and period are below 1, or when size exceeds maxBuffSize;
		// size 0 with period 200 is accepted and then becomes maxBuffSize.
		if (((bufferSize<1)&&(bufferingPeriod<1))||bufferSize>maxBuffSize)
            throw new IllegalArgumentException("invalid buffersize");
        if (getState() == SensorConnection.STATE_LISTENING)
            throw new IllegalStateException("sensor in STATE_LISTENING");
        if((getState()==SensorConnection.STATE_CLOSED)||(!sensorInfoImpl.isAvailable()))
        	throw new IOException("I/O operations blocked or sensor is in STATE_CLOSED");

		if(bufferSize<1)
            bufferSize=maxBuffSize;
		if(bufferingPeriod<1)
            bufferingPeriod=MAX_BUFFERING_PERIOD;
		
		// Final locals, so the anonymous Runnable can capture them.
		final long paramBufferingPeriod = bufferingPeriod;
		final int paramBufferSize = bufferSize;
			
		synchronized(sensorConnectionLock) {

			dataInt = new int[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataInt[i] = 0;
			
			dataTimestamp = new long[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataTimestamp[i] = 0;
		
		
		Device.syncExec(new Runnable() {
            public void run() {
	            newBufferSize = getNativeChargerStateData(dataInt, dataTimestamp,paramBufferSize,paramBufferingPeriod);
            } 
		});
		
		// Replaces the buffers with copies of the native count; for example, size 8 with a return
		// of 5 keeps the first five values, and timestamps become null unless isTimestampIncluded
		// is set.
		if(bufferingPeriod>0) {
			 bufferSize = newBufferSize;
			 int[] newDataInt = new int[bufferSize];
			 System.arraycopy(dataInt,0,newDataInt,0,bufferSize);
			 this.dataInt = newDataInt;
 
			 if(isTimestampIncluded) {
				 long[] newDataTimestamp = new long[bufferSize];
				 System.arraycopy(dataTimestamp,0,newDataTimestamp,0,bufferSize);
				 this.dataTimestamp= newDataTimestamp;
			 } else
				 this.dataTimestamp = null;
		}

		dataImpl[0].dataInt = dataInt;
		dataImpl[0].dataTimestamp = dataTimestamp;
		// The native read gives no uncertainty, so a zero-filled array of the final size stands in
		// when requested.
		if(isUncertaintyIncluded)
			dataImpl[0].dataUncertainty = new float[bufferSize];
		else
			dataImpl[0].dataUncertainty = null;
		if(isValidityIncluded){
			dataImpl[0].dataValidity = new boolean[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataImpl[0].dataValidity[i] = true; // JNI returns no validity
		} else
				dataImpl[0].dataValidity = null;

		}
        Logger.log(486547471, 67108864, "SensorConnectionChargerState.java getData() end");

		return dataImpl;
	}

	/**
	 * Fills the buffers and returns the number of samples, which becomes the buffer length in
	 * getData.
	 */
	native int getNativeChargerStateData(int[] dataInt, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);

}
