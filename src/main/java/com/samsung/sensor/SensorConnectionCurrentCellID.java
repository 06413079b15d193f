/*
 * Reads current cell ID values through a native call and publishes them on a single-channel sensor
 * connection. getData(int) checks its size and hands off to the five-argument getData. That method
 * validates the connection state, fills in default values and allocates buffers under
 * sensorConnectionLock. It then runs the native read through Device.syncExec, trims the buffers to
 * the count that call returns, and attaches optional timestamp, uncertainty and validity arrays to
 * dataImpl[0]. Each call overwrites the fields of the same inherited Data object that it returns.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

public class SensorConnectionCurrentCellID extends SensorConnectionImpl{
// ----------------------------------------------------------------------------------------
// MAIN SensorConnection members
	int		newBufferSize = 0;
	/**
	 * Working buffers passed to the native call. They are fields so the anonymous runnable can
	 * reach them, and each getData call replaces them.
	 */
	int		[] dataInt = null;
	long	[] dataTimestamp = null;	

// ----------------------------------------------------------------------------------------
// MAIN SensorConnection methods
	public SensorConnectionCurrentCellID() {
		super(SensorManagerImpl.CURRENT_CELL_ID_SENSOR);

		// This sensor defines no error codes, so both lookup tables are empty arrays.
		NUM_ERR_CODES=0;
		errorCodes = new int[NUM_ERR_CODES];
		errorText  = new String[NUM_ERR_CODES];

		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java SensorConnectionCurrentCellID()");

	}

	/**
	 * Only channel 0 exists here: a ChannelInfo matches when its name equals that channel's name,
	 * and any other name is rejected.
	 */
	public Channel getChannel(ChannelInfo chInfo) {
		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java getChannel()");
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
		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java getData() start");

		// This overload demands a size of at least 1, unlike the five-argument form, which would
		// swap a size of 0 for maxBuffSize.
		if(paramBufferSize < 1)
			throw new IllegalArgumentException("invalid buffersize");
		// A period of 0 makes the callee use MAX_BUFFERING_PERIOD, and timestamps, uncertainty and
		// validity are all omitted. The result is dropped because dataImpl is the same array
		// either way.
		getData(paramBufferSize, 0, false, false, false);

		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java getData() end");
		return dataImpl;
	}


	public Data[] getData(int paramBufferSize, long paramBufferingPeriod, boolean isTimestampIncluded, boolean isUncertaintyIncluded, boolean isValidityIncluded) throws java.io.IOException
	{
		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java getData() start");

		// A size below 1 is accepted only together with a positive period. For example, size 0
		// with period 500 passes and later becomes maxBuffSize, while size 0 with period 0 throws.
		if ((paramBufferSize < 1 && paramBufferingPeriod < 1) || (paramBufferSize > maxBuffSize))
			throw new IllegalArgumentException("invalid buffersize");
		if (getState() == SensorConnection.STATE_LISTENING)
			throw new IllegalStateException("sensor in STATE_LISTENING");
		if ((getState() == SensorConnection.STATE_CLOSED) || !sensorInfoImpl.isAvailable())
			throw new java.io.IOException("I/O operations blocked or sensor is in STATE_CLOSED");

		// Defaults make sure the native call always receives a positive size and period.
		if(paramBufferSize < 1)
			paramBufferSize = maxBuffSize;
		if(paramBufferingPeriod < 1)
			paramBufferingPeriod = MAX_BUFFERING_PERIOD;

		// Final copies are needed because the anonymous Runnable can only capture final locals.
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

			// newBufferSize is read right after this call, so the code depends on the runnable
			// having finished by the time syncExec returns.
			Device.syncExec(new Runnable(){
				public void run(){
					newBufferSize = getNativeCurrentCellIDData(dataInt, dataTimestamp, paramBufferSize_final, paramBufferingPeriod_final);
				}
			});

// restoring arrays according to data_size
			if(paramBufferingPeriod > 0){
				// After defaulting, the period is at least 1, so this trimming always runs. The
				// native count must lie between 0 and the allocated length or arraycopy throws.
				// For example, size 10 with a count of 3 leaves 3-element arrays.
				paramBufferSize = newBufferSize;

				int [] newDataInt = new int[paramBufferSize];
				System.arraycopy(dataInt,0,newDataInt,0,paramBufferSize);

				dataInt = newDataInt;

				// When timestamps are not requested, the field becomes null instead of keeping the
				// zeroed buffer.
				if (isTimestampIncluded) {
					long [] newDataTimestamp = new long[paramBufferSize];
					System.arraycopy(dataTimestamp,0,newDataTimestamp,0,paramBufferSize);

					dataTimestamp = newDataTimestamp;
				}
				else dataTimestamp = null;
			}

			// dataImpl[0] receives the array references themselves, so the next getData call
			// replaces what a caller sees through it.
			dataImpl[0].dataInt = dataInt;
			dataImpl[0].dataTimestamp = dataTimestamp;

			// Uncertainty is a zero-filled array of the trimmed length; no value for it comes from
			// the native side.
			if (isUncertaintyIncluded)
				dataImpl[0].dataUncertainty = new float[paramBufferSize];
			else dataImpl[0].dataUncertainty = null;

			// Every validity flag is set to true, with no check on the individual readings.
			if (isValidityIncluded) {
				dataImpl[0].dataValidity = new boolean[paramBufferSize];
				for(ciclo=0;ciclo<paramBufferSize;ciclo++)
					dataImpl[0].dataValidity[ciclo] = true;
			}
			else dataImpl[0].dataValidity = null;
		}
		Logger.log(486547471,67108864,"SensorConnectionCurrentCellID.java getData() end");
		return dataImpl;
	}

// native implementations
	native int getNativeCurrentCellIDData(int[] dataInt, long[] dataTimestamp, int paramBufferSize, long paramBufferingPeriod);
}// extends SensorConnectionImpl
