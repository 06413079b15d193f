/*
 * Serves one-shot reads for the roaming sensor, which has two integer channels. getData checks the
 * arguments and connection state, then, under sensorConnectionLock, allocates one buffer per
 * channel plus a timestamp buffer, which a native call fills through a Runnable passed to
 * Device.syncExec. The count the native call returns trims the buffers, and the results, with
 * optional uncertainty and validity arrays, go into the inherited dataImpl entries, which each
 * call overwrites and returns. getChannel maps a ChannelInfo to one of the two inherited channels.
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
 * Sensor connection for the roaming sensor.
 * It provides methods to return its channels and data.
 */
public class SensorConnectionRoaming extends SensorConnectionImpl {

	/**
	 * These are fields rather than locals because the anonymous Runnable in getData must assign
	 * newBufferSize and reads the arrays; each getData call replaces all four.
	 */
	int newBufferSize = 0;
	int[] dataIntA = null;
	int[] dataIntB = null;
	long[] dataTimestamp = null;
	
	/**
	 * SensorConnectionRoaming constructor
	 * 
	 */
	public SensorConnectionRoaming (){
		super(SensorManagerImpl.ROAMING_SENSOR);
		// No error codes exist for this sensor, so both lookup arrays are empty.
		NUM_ERR_CODES = 0;
		errorCodes = new int [NUM_ERR_CODES];
		errorText = new String [NUM_ERR_CODES];
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java SensorConnectionRoaming()");
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Channel getChannel(ChannelInfo channelInfo) {
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java getChannel()");
		if (channelInfo == null){
			throw new NullPointerException("ChannelInfo is null");}

		// Matching is by name only: index 0 is checked first, then index 1, and any other name
		// raises IllegalArgumentException.
		String channelNameA = channelImpl[0].getChannelInfo().getName();
		String channelNameB = channelImpl[1].getChannelInfo().getName();
		
		if(channelNameA.equals(channelInfo.getName()))
			return channelImpl[0];
		else if (channelNameB.equals(channelInfo.getName()))
			return channelImpl[1];
		else 
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Data [] getData (int bufferSize) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java getData() start");		
		if (bufferSize < 1){
			throw new IllegalArgumentException("invalid buffersize");}
		
		// A period of 0 makes the full overload use MAX_BUFFERING_PERIOD, and the false flags
		// leave timestamps, uncertainty and validity null.
		getData( bufferSize, 0, false, false, false);
		
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java getData() end");		
		return dataImpl;
	}

	/**
	 * This method is declared by the SensorConnection interface
	 */
	public Data [] getData (int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded) throws IOException {
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java getData() start");		

		// Arguments are checked before state: size 0 with period 0 fails, but size 0 with period
		// 500 passes and later becomes maxBuffSize.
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

		// The lock keeps concurrent calls on this connection from swapping the shared fields and
		// dataImpl contents mid-fetch.
		synchronized(sensorConnectionLock){			
			Runnable runnable = null;
			dataIntA = new int[bufferSize];
			dataIntB = new int[bufferSize];
			for(int i =0 ; i < bufferSize ; i++){
				dataIntA[i] = 0;
			}
			for(int i =0 ; i < bufferSize ; i++){
				dataIntB[i] = 0;
			}
			int[][] newDataInt = null;
			dataTimestamp = new long[bufferSize];
			for (int i =0 ; i < bufferSize ; i++){
				dataTimestamp[i] = 0;
			}
			long[] newDataTimestamp = null;

			runnable = new Runnable() {
				public void run() {
					newBufferSize = getNativeRoamingData(dataIntA, dataIntB,
							dataTimestamp, paramBufferSize, paramBufferingPeriod);
				}
			};
			// newBufferSize is read right after this returns, so the code relies on the runnable
			// having finished by then.
			Device.syncExec(runnable);

			if(bufferingPeriod > 0) {
				// The native count sets the final length: for a request of 10 and a return of 4,
				// both channels get 4-element copies.
				bufferSize=newBufferSize;
				newDataInt = new int[2][bufferSize];

				System.arraycopy(dataIntA, 0, newDataInt[0], 0, bufferSize);
				System.arraycopy(dataIntB, 0, newDataInt[1], 0, bufferSize);	
				dataIntA = newDataInt[0];
				dataIntB = newDataInt[1];

				if (isTimestampIncluded){
					newDataTimestamp = new long[bufferSize];
					
					// A failure while copying is logged and the partly filled array is still used.
					try{
						for(int j=0;j<bufferSize;j++) {
							newDataTimestamp[j]=dataTimestamp[j];
						}
					} catch ( Exception Ex) {
						Logger.log(486547471, 67108864, Ex.getMessage());
						Ex.printStackTrace();
					}
					dataTimestamp=newDataTimestamp;
				} else  {
					dataTimestamp = null;
				}
			}
			dataImpl[0].dataInt = dataIntA;
			// Both channels are given the same timestamp array object.
			dataImpl[0].dataTimestamp = dataTimestamp;
			dataImpl[1].dataInt = dataIntB;
			dataImpl[1].dataTimestamp = dataTimestamp;

			if (isUncertaintyIncluded){
				dataImpl[0].dataUncertainty = new float[bufferSize];
				dataImpl[1].dataUncertainty = new float[bufferSize];
			} else {
				dataImpl[0].dataUncertainty = null;
				dataImpl[1].dataUncertainty = null;
			}
			if (isValidityIncluded){
				// Validity slots all start true; uncertainty slots stay at 0.0.
				dataImpl[0].dataValidity = new boolean[bufferSize];
				dataImpl[1].dataValidity = new boolean[bufferSize];
				for(int i = 0 ; i < bufferSize ; i++) {
					dataImpl[0].dataValidity[i] = true;
					dataImpl[1].dataValidity[i] = true;
				}
			} else {
				dataImpl[0].dataValidity = null;
				dataImpl[1].dataValidity = null;
			}
		}
		Logger.log(486547471, 67108864, "SensorConnectionRoaming.java getData() end");	
		return dataImpl;
	}

	native int getNativeRoamingData(int[] dataIntA, int[] dataIntB, long[] dataTimestamp, 
			int bufferSize, long bufferingPeriod);
}
