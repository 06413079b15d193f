/*
 * Reads location area code values through a native call and exposes them on a single-channel
 * sensor connection. The one-argument getData validates its size and delegates to the
 * five-argument form. That form checks the state, substitutes defaults for size and period, and
 * allocates buffers under sensorConnectionLock. It then has Device.syncExec run the native read,
 * shrinks the buffers to the reported count, and sets the optional timestamp, uncertainty and
 * validity arrays on dataImpl[0]. The same inherited Data array is returned and refilled on every
 * call.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionCurrentLacID extends SensorConnectionImpl{
// ----------------------------------------------------------------------------------------
// MAIN SensorConnection members
	int		newBufferSize = 0;
	/**
	 * Buffers filled by the native call. They are held as fields so the runnable can use them, and
	 * they are reallocated on every getData call.
	 */
	int		[] dataInt = null;
	long	[] dataTimestamp = null;

// ----------------------------------------------------------------------------------------
// MAIN SensorConnection methods

	public SensorConnectionCurrentLacID() {
		super(SensorManagerImpl.CURRENT_LAC_ID_SENSOR);

		// No error codes exist for this sensor, so both tables stay empty.
		NUM_ERR_CODES=0;
		errorCodes = new int[NUM_ERR_CODES];
		errorText  = new String[NUM_ERR_CODES];

		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java SensorConnectionCurrentLacID()");

	}

	/**
	 * Only channel 0 can match, by comparing names; any other ChannelInfo raises
	 * IllegalArgumentException.
	 */
	public Channel getChannel(ChannelInfo chInfo) {
		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java getChannel()");
		if(chInfo == null)
			throw new NullPointerException("ChannelInfo is null");

		String ch0name = channelImpl[0].getChannelInfo().getName();


		if(ch0name.equals(chInfo.getName()))
			return channelImpl[0];
		else
			throw new IllegalArgumentException("Invalid ChannelInfo");
	}

	public Data[] getData(final int paramBufferSize) throws java.io.IOException
	{
		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java getData() start");
		// Rejects sizes below 1 here, even though the full overload would turn 0 into maxBuffSize
		// when given a period.
		if(paramBufferSize < 1)
			throw new IllegalArgumentException("invalid buffersize");

		// Passing period 0 lets the callee fall back to MAX_BUFFERING_PERIOD, with all optional
		// arrays turned off.
		getData(paramBufferSize, 0, false, false, false);

		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java getData() end");
		return dataImpl;
	}


	public Data[] getData(int paramBufferSize, long paramBufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws java.io.IOException
	{
		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java getData() start");

		// Size 0 is valid only alongside a positive period. A size above maxBuffSize is always
		// refused, for example maxBuffSize + 1 with any period.
		if ((paramBufferSize < 1 && paramBufferingPeriod < 1) || (paramBufferSize > maxBuffSize))
			throw new IllegalArgumentException("invalid buffersize");
		if (getState() == SensorConnection.STATE_LISTENING)
			throw new IllegalStateException("sensor in STATE_LISTENING");
		if ((getState() == SensorConnection.STATE_CLOSED) || !sensorInfoImpl.isAvailable())
			throw new java.io.IOException("I/O operations blocked or sensor is in STATE_CLOSED");

		// After these two lines the size is at least 1 and the period is at least 1.
		if(paramBufferSize < 1)
			paramBufferSize = maxBuffSize;
		if(paramBufferingPeriod < 1)
			paramBufferingPeriod = MAX_BUFFERING_PERIOD;

		// The Runnable below needs final copies of the adjusted arguments.
		final int paramBufferSize_final = paramBufferSize;
		final long paramBufferingPeriod_final = paramBufferingPeriod;

		synchronized(sensorConnectionLock){
			dataInt = new int [paramBufferSize];
			int ciclo=0;
			for(ciclo=0;ciclo<paramBufferSize;ciclo++)
				dataInt[ciclo]=0;

			dataTimestamp = new long [paramBufferSize];
			for(ciclo=0;ciclo<paramBufferSize;ciclo++)
				dataTimestamp[ciclo]=0;

			// The count is read as soon as syncExec returns, which assumes the native read has
			// completed by then.
			Device.syncExec(new Runnable(){
				public void run(){
					newBufferSize = getNativeCurrentLacIDData(dataInt, dataTimestamp, paramBufferSize_final, paramBufferingPeriod_final);
				}
			});

		// restoring arrays according to data_size
					if(paramBufferingPeriod > 0){
						// The period is positive at this point, so this block always runs. The
						// native count has to fit between 0 and the buffer length or arraycopy
						// fails. For example, a buffer of 8 with a count of 5 becomes 5 elements.
						paramBufferSize = newBufferSize;

						int [] newDataInt = new int[paramBufferSize];
						System.arraycopy(dataInt,0,newDataInt,0,paramBufferSize);

						dataInt = newDataInt;

						// The timestamp field is set to null when timestamps are not requested.
						if (isTimestampIncluded) {
							long [] newDataTimestamp = new long[paramBufferSize];
							System.arraycopy(dataTimestamp,0,newDataTimestamp,0,paramBufferSize);

							dataTimestamp = newDataTimestamp;
						}
						else dataTimestamp = null;
					}

					// Array references go straight into dataImpl[0], so a later call overwrites
					// what earlier callers see.
					dataImpl[0].dataInt = dataInt;
					dataImpl[0].dataTimestamp = dataTimestamp;

					// Uncertainty values are all zero, sized to the trimmed count.
					if (isUncertaintyIncluded)
						dataImpl[0].dataUncertainty = new float[paramBufferSize];
					else dataImpl[0].dataUncertainty = null;

					// Validity is reported as true for every entry.
					if (isValidityIncluded) {
						dataImpl[0].dataValidity = new boolean[paramBufferSize];
						for(ciclo=0;ciclo<paramBufferSize;ciclo++)
							dataImpl[0].dataValidity[ciclo] = true;
					}
					else dataImpl[0].dataValidity = null;




		}// end synch
		Logger.log(486547471,67108864,"SensorConnectionCurrentLacID.java getData() end");
		return dataImpl;
	}

// native implementations
	native int getNativeCurrentLacIDData(int[] dataInt, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);
}// extends SensorConnectionImpl
