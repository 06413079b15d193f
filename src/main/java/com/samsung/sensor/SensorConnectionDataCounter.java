/*
 * Reads two parallel integer series from a native data counter and exposes them as a two-channel
 * sensor connection. getData(int) checks its size and forwards to the five-argument getData. That
 * method validates state and defaults, then under sensorConnectionLock allocates two value buffers
 * and one timestamp buffer. It runs the native read through Device.syncExec, trims all three
 * buffers to the returned count, and distributes them across dataImpl[0] and dataImpl[1]. Both
 * channels share one timestamp array and get matching uncertainty and validity settings. The same
 * dataImpl array is refilled and returned on each call.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionDataCounter extends SensorConnectionImpl{
// ----------------------------------------------------------------------------------------
// MAIN SensorConnection members
	int		newBufferSize = 0;
	/**
	 * Values for channel 0; dataIntB holds channel 1. Both are filled by the same native call and
	 * have equal lengths.
	 */
	int		[] dataIntA = null;
	int		[] dataIntB = null;
	long	[] dataTimestamp = null;

// ----------------------------------------------------------------------------------------
// MAIN SensorConnection methods
	public SensorConnectionDataCounter() {
		super(SensorManagerImpl.DATA_COUNTER_SENSOR);

		// There are no error codes, so both tables are empty.
		NUM_ERR_CODES=0;
		errorCodes = new int[NUM_ERR_CODES];
		errorText  = new String[NUM_ERR_CODES];

		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java SensorConnectionDataCounter()");

	}

	/**
	 * Matches the ChannelInfo name against channel 0 and then channel 1. A name that matches
	 * neither throws IllegalArgumentException.
	 */
	public Channel getChannel(ChannelInfo chInfo) {
		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java getChannel()");
		if(chInfo == null)
			throw new NullPointerException("ChannelInfo is null");

		String ch0name = channelImpl[0].getChannelInfo().getName();
		String ch1name = channelImpl[1].getChannelInfo().getName();

		if(ch0name.equals(chInfo.getName()))
			return channelImpl[0];
		if(ch1name.equals(chInfo.getName()))
			return channelImpl[1];
		else
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}

	public Data[] getData(final int paramBufferSize) throws java.io.IOException
	{
		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java getData() start");
		// This overload requires at least 1, while the full form would accept 0 when a period is
		// given.
		if(paramBufferSize < 1)
			throw new IllegalArgumentException("invalid buffersize");
		// Period 0 is replaced by MAX_BUFFERING_PERIOD in the callee, and every optional array is
		// omitted.
		getData(paramBufferSize, 0, false, false, false);

		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java getData() end");
		return dataImpl;
	}


	public Data[] getData(int paramBufferSize, long paramBufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws java.io.IOException
	{
		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java getData() start");
		// Size 0 is allowed only together with a positive period, and any size above maxBuffSize
		// throws.
		if ((paramBufferSize < 1 && paramBufferingPeriod < 1) || (paramBufferSize > maxBuffSize))
			throw new IllegalArgumentException("invalid buffersize");
		if (getState() == SensorConnection.STATE_LISTENING)
			throw new IllegalStateException("sensor in STATE_LISTENING");
		if ((getState() == SensorConnection.STATE_CLOSED) || !sensorInfoImpl.isAvailable())
			throw new java.io.IOException("I/O operations blocked or sensor is in STATE_CLOSED");

		// Once defaults are applied, both the size and the period are at least 1.
		if(paramBufferSize < 1)
			paramBufferSize = maxBuffSize;
		if(paramBufferingPeriod < 1)
			paramBufferingPeriod = MAX_BUFFERING_PERIOD;

		// Final copies let the anonymous Runnable capture the adjusted values.
		final int paramBufferSize_final = paramBufferSize;
		final long paramBufferingPeriod_final = paramBufferingPeriod;

		synchronized(sensorConnectionLock){
			dataIntA = new int [paramBufferSize];
			dataIntB = new int [paramBufferSize];

			int ciclo = 0;

			for(ciclo=0;ciclo<paramBufferSize;ciclo++)
				dataIntA[ciclo]=0;
			for(ciclo=0;ciclo<paramBufferSize;ciclo++)
				dataIntB[ciclo]=0;

			dataTimestamp = new long [paramBufferSize];
			for(ciclo=0;ciclo<paramBufferSize;ciclo++)
				dataTimestamp[ciclo]=0;

			// One native call fills both value series and the timestamps, and newBufferSize is
			// used as soon as syncExec returns.
			Device.syncExec(new Runnable(){
				public void run(){
					newBufferSize = getNativeDataCounterData(dataIntA ,dataIntB, dataTimestamp, paramBufferSize_final, paramBufferingPeriod_final);
				}
			});

// restoring arrays according to data_size
			if(paramBufferingPeriod > 0){
				// Because the period is positive here, trimming always happens. The returned count
				// must not exceed the buffer length or arraycopy throws. For example, size 6 with
				// a count of 4 yields two 4-element arrays.
				paramBufferSize = newBufferSize;

				// A 2-row array gives both trimmed series the same length in one allocation.
				int [][] newDataInt = new int[2][paramBufferSize];
				System.arraycopy(dataIntA,0,newDataInt[0],0,paramBufferSize);
				System.arraycopy(dataIntB,0,newDataInt[1],0,paramBufferSize);

				dataIntA = newDataInt[0];
				dataIntB = newDataInt[1];

				// Timestamps are kept only when requested and present; otherwise the shared field
				// becomes null.
				if (isTimestampIncluded && dataTimestamp != null) {
					long [] newDataTimestamp = new long[paramBufferSize];
					// Copies element by element. If the copy fails, the error is logged and the
					// partly filled array is still kept.
					try{
						for(ciclo=0;ciclo<paramBufferSize;ciclo++)
							newDataTimestamp[ciclo] = dataTimestamp[ciclo];
					}catch(Exception Ex){
						Logger.log(486547471,67108864,Ex.getMessage());
						Ex.printStackTrace();
					}

					dataTimestamp = newDataTimestamp;
				}
				else
					dataTimestamp = null;
			}

			// Channel 0 gets the A series and channel 1 the B series, and the array references are
			// stored without copying.
			dataImpl[0].dataInt = dataIntA;
			dataImpl[0].dataTimestamp = dataTimestamp;

			// Both channels hold the same timestamp array object, so a change through one shows
			// through the other.
			dataImpl[1].dataInt = dataIntB;
			dataImpl[1].dataTimestamp = dataTimestamp;


			// Each channel gets its own zero-filled uncertainty array of the trimmed length.
			if (isUncertaintyIncluded){
				dataImpl[0].dataUncertainty = new float[paramBufferSize];
				dataImpl[1].dataUncertainty = new float[paramBufferSize];
			}
			else{
				dataImpl[0].dataUncertainty = null;
				dataImpl[1].dataUncertainty = null;
			}

			// Both channels get separate validity arrays with every entry set to true.
			if (isValidityIncluded) {
				dataImpl[0].dataValidity = new boolean[paramBufferSize];
				dataImpl[1].dataValidity = new boolean[paramBufferSize];
				for(ciclo=0;ciclo<paramBufferSize;ciclo++){
					dataImpl[0].dataValidity[ciclo] = true;
					dataImpl[1].dataValidity[ciclo] = true;
				}
			}
			else{
				dataImpl[0].dataValidity = null;
				dataImpl[1].dataValidity = null;
			}
		}

		Logger.log(486547471,67108864,"SensorConnectionDataCounter.java getData() end");
		return dataImpl;
	}


// native implementations
	native int getNativeDataCounterData(int[] dataIntA, int[] dataIntB, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);
}// extends SensorConnectionImpl
