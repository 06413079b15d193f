/*
 * Reads battery charge samples from a single-channel sensor through a native call and exposes them
 * as one DataImpl. getData checks its arguments and the connection state, allocates integer and
 * timestamp buffers, runs the native read through Device.syncExec, and trims the buffers to the
 * count it returns. It then attaches them, with optional uncertainty and validity arrays, to
 * dataImpl[0]. The buffers and the returned count are instance fields so the anonymous Runnable
 * can write them, and the fill runs under sensorConnectionLock.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionBatteryCharge extends SensorConnectionImpl  {
	
	public SensorConnectionBatteryCharge() {
		super(SensorManagerImpl.BATTERY_CHARGE_SENSOR);
	    // There are no error codes, so the inherited code and text tables become empty arrays.
	    NUM_ERR_CODES = 0;
	    errorCodes = new int[NUM_ERR_CODES];
	    errorText  = new String[NUM_ERR_CODES];
	    Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java SensorConnectionBatteryCharge()");
	}
	
	int newBufferSize =0;
	int[] dataInt = null;
	long[] dataTimestamp = null;

	public Channel getChannel(ChannelInfo channelInfo) {
		Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java getChannel()");
		if(channelInfo==null)
			throw new NullPointerException("ChannelInfo is null");
		// Channels are matched by name only, against the sole channel at index 0.
		String channelName = channelImpl[0].getChannelInfo().getName();
		if(channelName.equals(channelInfo.getName()))
			return channelImpl[0];
		else
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}
	
	public Data[] getData(int bufferSize) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java getData() start");

		if (bufferSize < 1) {
			throw new IllegalArgumentException("invalid buffersize");
		}
		// Delegates with period 0, which the five-argument form replaces by MAX_BUFFERING_PERIOD,
		// and with no timestamps, uncertainty or validity.
		getData(bufferSize, 0, false, false, false);
		Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java getData() end");
		return dataImpl;
	}
	
	public Data[] getData(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java getData() start");

		// A size below 1 is allowed when a period is given: size 0 with period 500 passes and the
		// size becomes maxBuffSize, while size 0 with period 0 throws.
		if (((bufferSize<1)&&(bufferingPeriod<1))||bufferSize>maxBuffSize)
            throw new IllegalArgumentException("invalid buffersize");
        if (getState() == SensorConnection.STATE_LISTENING)
            throw new IllegalStateException("sensor in STATE_LISTENING");
        if((getState()==SensorConnection.STATE_CLOSED)||(!sensorInfoImpl.isAvailable()))
        	throw new IOException("I/O operations blocked or sensor is in STATE_CLOSED");

        if(bufferSize<1)
        	bufferSize = maxBuffSize;
		if(bufferingPeriod<1)
			bufferingPeriod = MAX_BUFFERING_PERIOD;
		
		// Final copies, because the anonymous Runnable can only capture final locals.
		final int paramBufferSize = bufferSize;
		final long paramBufferingPeriod = bufferingPeriod;
		
		synchronized(sensorConnectionLock) {

			dataInt = new int[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataInt[i] = 0;
			
			dataTimestamp = new long[bufferSize];
			for(int i=0; i<bufferSize; i++)
				dataTimestamp[i] = 0;
	

		Device.syncExec(new Runnable() {
            public void run() {
	            // newBufferSize is read right after syncExec returns, so the trimming below relies
	            // on the Runnable having run by then.
	            newBufferSize = getNativeBatteryChargeData(dataInt, dataTimestamp,paramBufferSize,paramBufferingPeriod);
            } 
		});

		// Cuts the buffers to the native count; for example, size 10 with a return of 3 gives
		// arrays of length 3 holding the first three samples, and timestamps are dropped unless
		// requested.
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
			// Uncertainty is a zero-filled array of the final size, since the native read takes no
			// uncertainty buffer.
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
        Logger.log(486547471, 67108864, "SensorConnectionBatteryCharge.java getData() end");

		return dataImpl;
	}

	/**
	 * Fills the given buffers and returns the count that getData uses as the new buffer length.
	 */
	native int getNativeBatteryChargeData(int[] dataInt, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);


}
