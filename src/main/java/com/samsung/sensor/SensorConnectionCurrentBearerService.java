/*
 * Reads current bearer service samples from a single-channel sensor and returns them as one
 * DataImpl. getData checks its arguments and the connection state, allocates integer and timestamp
 * buffers, and calls the native reader through Device.syncExec. It then trims the buffers to the
 * count the reader returns and attaches them, plus optional uncertainty and validity arrays, to
 * dataImpl[0]. Buffers and count are instance fields so the anonymous Runnable can set them, and
 * the work from allocation to publication holds sensorConnectionLock.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionCurrentBearerService extends SensorConnectionImpl  {
	
	public SensorConnectionCurrentBearerService() {
		super(SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR);
	    // No error codes exist, so the inherited code and text tables start empty.
	    NUM_ERR_CODES = 0;
	    errorCodes = new int[NUM_ERR_CODES];
	    errorText  = new String[NUM_ERR_CODES];
	    Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java SensorConnectionCurrentBearerService()");
	}
	
	int newBufferSize=0;
	int[] dataInt = null;
	long[] dataTimestamp = null;

	public Channel getChannel(ChannelInfo channelInfo) {
		Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java getChannel()");
		if(channelInfo==null)
			throw new NullPointerException("ChannelInfo is null");
		// A ChannelInfo matches when its name equals that of the only channel, at index 0.
		String channelName = channelImpl[0].getChannelInfo().getName();
		if(channelName.equals(channelInfo.getName()))
			return channelImpl[0];
		else
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}
	
	public Data[] getData(int bufferSize) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java getData() start");
		if (bufferSize < 1) {
			throw new IllegalArgumentException("invalid buffersize");
		}
		// Uses period 0, which the longer form turns into MAX_BUFFERING_PERIOD, and requests no
		// timestamps, uncertainty or validity.
		getData(bufferSize, 0, false, false, false);
		Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java getData() end");
		return dataImpl;
	}
	
	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java getData() start");
		// Size 0 passes only with a positive period and is then replaced by maxBuffSize; size 0
		// with period 0, or any size above maxBuffSize, throws.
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
		
		// Made final so the anonymous Runnable may capture them.
		final int paramBufferSize = bufferSize;
		final long paramBufferingPeriod = bufferingPeriod;
		
		synchronized(sensorConnectionLock) {

			dataInt = new int[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataInt[i] = 0;
			
			dataTimestamp = new long[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataTimestamp[i] = 0;
		

		// The trimming below reads newBufferSize right after this returns, so it depends on the
		// Runnable having finished.
		Device.syncExec(new Runnable() {
            public void run() {
	            newBufferSize = getNativeCurrentBearerServiceData(dataInt, dataTimestamp, paramBufferSize,paramBufferingPeriod);
            } 
		});
		
		// Copies only the samples the reader reported; for example, size 6 with a return of 2
		// leaves arrays of length 2, and timestamps are nulled unless isTimestampIncluded is true.
		if(bufferingPeriod>0) {
			bufferSize = newBufferSize;
			int[] newDataInt = new int[bufferSize];
            System.arraycopy(dataInt,0,newDataInt,0,bufferSize);
            dataInt = newDataInt;
			 
			 if(isTimestampIncluded) {
				 long[] newDataTimestamp = new long[bufferSize];
				 System.arraycopy(dataTimestamp,0,newDataTimestamp,0,bufferSize);
				 this.dataTimestamp= newDataTimestamp;
			 } else
				 this.dataTimestamp = null;
		}

		dataImpl[0].dataInt = dataInt;
		dataImpl[0].dataTimestamp = dataTimestamp;
		// The reader supplies no uncertainty, so a requested array is zero-filled at the final
		// size.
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
        Logger.log(486547471, 67108864, "SensorConnectionCurrentBearerService.java getData() end");

		return dataImpl;
	}

	/**
	 * Fills the passed buffers and returns the sample count that getData uses as the new buffer
	 * length.
	 */
	native int getNativeCurrentBearerServiceData(int[] dataInt, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);


}
