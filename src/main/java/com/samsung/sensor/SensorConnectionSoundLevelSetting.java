/*
 * Serves one-shot reads for the single-channel sound level setting sensor. getData checks the
 * arguments and connection state, then, under sensorConnectionLock, allocates an int buffer and a
 * timestamp buffer, which a native call fills through a Runnable passed to Device.syncExec. The
 * returned count trims the buffers, and the results, with optional uncertainty and validity
 * arrays, go into the inherited dataImpl[0], which each call overwrites and returns.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.io.IOException;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

/**
 * Sensor connection for the sound level setting sensor.
 * It provides methods to return its channel and data.
 */
public class SensorConnectionSoundLevelSetting extends SensorConnectionImpl {

	/**
	 * These are fields because the anonymous Runnable in getData must assign newBufferSize and
	 * reads both arrays; each getData call replaces them.
	 */
	int newBufferSize = 0;
	int[] dataInt = null;
	long[] dataTimestamp = null;
	
	/**
	 * SensorConnectionSoundLevelSetting constructor
	 * 
	 */
	public SensorConnectionSoundLevelSetting() {		
		super(SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR);
		// This sensor defines no error codes, so both lookup arrays are empty.
		NUM_ERR_CODES= 0;
		errorCodes = new int [NUM_ERR_CODES];
		errorText = new String [NUM_ERR_CODES];
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java SensorConnectionSoundLevelSetting()");
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Channel getChannel(ChannelInfo channelInfo) {
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java getChannel()");
		if (channelInfo == null){
			throw new NullPointerException("ChannelInfo is null");}

		String channelNameLeft   = channelImpl[0].getChannelInfo().getName();		

		// Only channel 0 exists, matched by name alone; any other name raises
		// IllegalArgumentException.
		if(channelNameLeft.equals(channelInfo.getName()))
			return channelImpl[0];
		else 
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Data [] getData (int bufferSize) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java getData() start");
		if (bufferSize < 1){
			throw new IllegalArgumentException("invalid buffersize");}
		
		// A period of 0 becomes MAX_BUFFERING_PERIOD in the full overload, and the false flags
		// leave timestamps, uncertainty and validity null.
		getData( bufferSize, 0, false, false, false);
		
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java getData() end");
		return dataImpl;
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Data [] getData (int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java getData() start");
		// Argument errors win over state errors: size 0 with period 0 fails, while size 0 with a
		// positive period later becomes maxBuffSize.
		if( (bufferSize < 1 && bufferingPeriod < 1)
				|| (bufferSize > maxBuffSize)){
			throw new IllegalArgumentException("invalid buffersize");
		}
		if (getState() == SensorConnection.STATE_LISTENING){
			throw new IllegalStateException("sensor in STATE_LISTENING");
		}

		if (getState() == SensorConnection.STATE_CLOSED
				|| !sensorInfoImpl.isAvailable()){
			throw new IOException("I/O operations blocked or sensor is " +
			"in STATE_CLOSED");
		}

		if (bufferSize < 1){
			bufferSize = maxBuffSize;
		}
		if (bufferingPeriod < 1){
			bufferingPeriod = MAX_BUFFERING_PERIOD;
		}
		final int paramBufferSize = bufferSize;
		final long paramBufferingPeriod = bufferingPeriod;

		// The lock keeps concurrent calls on this connection from replacing the shared fields and
		// dataImpl[0] mid-fetch.
		synchronized(sensorConnectionLock){
			Runnable runnable = null;
			dataInt = new int [bufferSize];
			for(int i =0 ; i < bufferSize ; i++){
				dataInt[i] = 0;
			}
			int[] newDataInt = null;
			dataTimestamp = new long[bufferSize];
			for (int i =0 ; i < bufferSize ; i++){
				dataTimestamp[i] = 0;
			}
			long[] newDataTimestamp = null;

			runnable = new Runnable() {
				public void run() {
					newBufferSize = getNativeSoundLevelSettingData(dataInt, dataTimestamp, paramBufferSize, paramBufferingPeriod);
				}
			};
			// newBufferSize is read right after this returns, so the code depends on the runnable
			// having completed.
			Device.syncExec(runnable);

			if(bufferingPeriod > 0) {
				// The native count fixes the result length: a request of 8 with a return of 3
				// yields 3-element arrays.
				bufferSize = newBufferSize;
				newDataInt = new int[bufferSize];
				System.arraycopy(dataInt, 0, newDataInt, 0, bufferSize);			
				dataInt = newDataInt;

				// Timestamps are kept only when requested and the buffer exists; otherwise the
				// result carries null.
				if (isTimestampIncluded && (dataTimestamp!=null)){
					newDataTimestamp = new long[bufferSize];
					
					// A copy failure is logged and the partly filled array is still used.
					try {
						for(int k=0;k<bufferSize;k++) {
							newDataTimestamp[k] = dataTimestamp[k];
						}
					} catch ( Exception Ex ) {
						Logger.log(486547471, 67108864, Ex.getMessage());
						Ex.printStackTrace();
					}
					dataTimestamp = newDataTimestamp;
				} else {
					dataTimestamp = null;
				}
			}
			dataImpl[0].dataInt = dataInt;
			dataImpl[0].dataTimestamp = dataTimestamp;

			if (isUncertaintyIncluded){
				dataImpl[0].dataUncertainty = new float[bufferSize];
			} else {
				dataImpl[0].dataUncertainty = null;
			}
			if (isValidityIncluded){
				// Validity slots all start true; uncertainty slots stay at 0.0.
				dataImpl[0].dataValidity = new boolean[bufferSize];
				for(int i = 0 ; i < bufferSize ; i++){
					dataImpl[0].dataValidity[i] = true;
				}
			} else {
				dataImpl[0].dataValidity = null;
			}
		}
		Logger.log(486547471, 67108864, "SensorConnectionSoundLevelSetting.java getData() end");
		return dataImpl;
	}

	native int getNativeSoundLevelSettingData(int[] dataInt, long[] dataTimestamp, 
			int bufferSize, long bufferingPeriod);
}
