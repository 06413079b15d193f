package com.samsung.sensor;

import com.ibm.ive.logging.Logger;

import java.util.TimerTask;

import javax.microedition.sensor.Channel;
 /**
  * Sensor Data Timer class
  *
  */
public class SensorDataTimer extends TimerTask {

	/**
	 * TimerTask that fills one fixed-size slot buffer per channel over bufferPeriod. It notifies
	 * the listener when the buffer is full or, if the period is defined, when the period has run
	 * out.
	 */
	protected DataImpl[] dataImpl = null;
	protected long timeConstant;

	private long bufferPeriod;
	
	private boolean isTimeStampincluded;
	private boolean isUncertaintyIncluded;
	private boolean isValidityIncluded;
	
	private boolean isListenerUpdated;
	protected long startTime;
	protected boolean bufferingPeriodUndefined;
	
	protected int index;
	private long avgBufferTime;
	protected int bufferSize;
	
	protected SensorEventListenerData sensorEventListenerData = null;
	protected SensorConnectionImpl sensorConnectionImpl = null;

	/**
	 * Guards index and the slot arrays between updateSensorData and run.
	 */
	protected final Object updateListenerLock=new Object();
	

	/**
	 * timer task constructor 
	 * 
	 * @param sensorEventListener
	 * @param sensorConnectionImpl
	 * @param bufferSize
	 * @param bufferingPeriod
	 * @param isTimestampIncluded
	 * @param isUncertaintyIncluded
	 * @param isValidityIncluded
	 * @param timeConstant
	 * @param bufferingPeriodUndefined
	 */
	public SensorDataTimer(SensorEventListenerData sensorEventListener,
		SensorConnectionImpl sensorConnectionImpl,				
		int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
		boolean isUncertaintyIncluded, boolean isValidityIncluded,
		long timeConstant,boolean bufferingPeriodUndefined) {	
		
		Logger.log(486547471,67108864,"SensorDataTimer.java SensorDataTimer() start");
		this.sensorEventListenerData = sensorEventListener;
		this.sensorConnectionImpl = sensorConnectionImpl;
		this.bufferSize = bufferSize;
		this.bufferPeriod = bufferingPeriod;
		this.isTimeStampincluded = isTimestampIncluded;
		this.isValidityIncluded = isValidityIncluded;
		this.isUncertaintyIncluded = isUncertaintyIncluded;
		this.timeConstant = timeConstant;
		this.bufferingPeriodUndefined=bufferingPeriodUndefined;
		
		dataImpl = new DataImpl[sensorConnectionImpl.num_channels];
		for( int i=0; i< sensorConnectionImpl.num_channels;i++){
			dataImpl[i] = new DataImpl(i, sensorConnectionImpl.sensorID);			

			int dataType = sensorConnectionImpl.channelImpl[i].channelInfoImpl.getDataType();			
			// Only the array matching the channel's data type is allocated; the others stay null.
			switch (dataType){
			case Channel.DATA_TYPE_DOUBLE:
				dataImpl[i].dataDouble = new double[this.bufferSize];
				break;
			case Channel.DATA_TYPE_INT:
				dataImpl[i].dataInt = new int[this.bufferSize];
				break;
			case Channel.DATA_TYPE_OBJECT:
				dataImpl[i].dataObject = new Object[this.bufferSize];
				break;
			}		
			if(isTimeStampincluded) {
				dataImpl[i].dataTimestamp = new long[this.bufferSize];
			}
		}
		startTime = 0;
		index = 0;
		avgBufferTime = 0;
		isListenerUpdated = false;	
		setTimer();
		Logger.log(486547471,67108864,"SensorDataTimer.java SensorDataTimer() end");
	}

	/**
	 * This function sets the Timer values
	 */
	public void setTimer(){
		Logger.log(486547471,67108864,"SensorDataTimer.java setTimer()");
		// Slot width in ms, using integer division: a 1000 ms period with 4 slots gives 250.
		// bufferSize 0 throws ArithmeticException.
		this.avgBufferTime = this.bufferPeriod/this.bufferSize;
		startTime = System.currentTimeMillis();
		index =0;
		isListenerUpdated = false;		
	}	
	
	/**
	 * This function will update the Timer values
	 * @param bufferSize
	 * @param bufferingPeriod
	 * @param isTimestampIncluded
	 * @param isUncertaintyIncluded
	 * @param isValidityIncluded
	 * @param timeConstant
	 * @param bufferPeriodUnDefined
	 */
	public void updateDataTimerValues(int bufferSize, long bufferingPeriod, boolean isTimestampIncluded,
			boolean isUncertaintyIncluded, boolean isValidityIncluded,long timeConstant,boolean bufferPeriodUnDefined){
		Logger.log(486547471,67108864,"SensorDataTimer.java updateDataTimerValues() start");
		// Stores the new values, gives each channel fresh slot arrays of the new size, and
		// restarts the window through setTimer.
		this.bufferSize = bufferSize;
		this.bufferPeriod = bufferingPeriod;
		this.isTimeStampincluded = isTimestampIncluded;
		this.isValidityIncluded = isValidityIncluded;
		this.isUncertaintyIncluded = isUncertaintyIncluded;
		this.timeConstant = timeConstant;
		this.bufferingPeriodUndefined=bufferPeriodUnDefined;
		for( int i=0; i< dataImpl.length;i++){
			if(dataImpl[i].dataDouble != null) dataImpl[i].dataDouble = new double[bufferSize];
			if(dataImpl[i].dataInt != null) dataImpl[i].dataInt = new int[bufferSize];
			if(dataImpl[i].dataObject != null) dataImpl[i].dataObject = new Object[bufferSize];
			dataImpl[i].dataTimestamp = isTimestampIncluded ? new long[bufferSize] : null;
		}
		setTimer();
		Logger.log(486547471,67108864,"SensorDataTimer.java updateDataTimerValues() end");
	}
	
	/**
	 * This function will return double values based on the channelID and Size
	 * @param channelID
	 * @param size
	 * @return data : returns double values
	 */
	public double [] getDataDouble (int channelID, int size) {
		Logger.log(486547471,67108864,"SensorDataTimer.java getDataDouble()");
		int length = 0;
		// Clamps to the array length. getDataInt and getDataObject do not clamp, so a larger size
		// throws.
		if (dataImpl[channelID].dataDouble.length < size)
			length = dataImpl[channelID].dataDouble.length;
		else
			length = size;

		double [] data = new double[length];
		for (int i =0; i < length; i++){
			data[i] = dataImpl[channelID].dataDouble[i];
		}
		return data;
	}
	
	/**
	 * This function will return integer values based on the channelID and Size
	 * @param channelID
	 * @param size
	 * @return data : returns int values
	 */
	public int [] getDataInt(int channelID, int size){
		Logger.log(486547471,67108864,"SensorDataTimer.java getDataInt()");
		int [] data = new int[size];
		for (int i=0; i<size; i++){
			data[i] = dataImpl[channelID].dataInt[i];
		}
		return data;
	}

	/**
	 * This function will return object based on the channelID and Size
	 * @param channelID
	 * @param size
	 * @return data : returns object
	 */
	public Object [] getDataObject(int channelID, int size){
		Logger.log(486547471,67108864,"SensorDataTimer.java getDataObject()");
		Object [] data = new Object[size];
		for (int i=0; i<size; i++){
			data[i] = dataImpl[channelID].dataObject[i];
		}
		return data;
	}
	
	/**
	 * Returns boolean value whether time stamp is included or not 
	 * @return boolean value
	 */
	public boolean isTimeStampincluded() {
		Logger.log(486547471,67108864,"SensorDataTimer.java isTimeStampincluded()");
		return this.isTimeStampincluded;
	}
	
	/**
	 * Returns boolean value whether uncertainty is included or not 
	 * @return boolean value
	 */
	public boolean isUncertaintyIncluded() {
		Logger.log(486547471,67108864,"SensorDataTimer.java isUncertaintyIncluded()");
		return this.isUncertaintyIncluded;
	}
	
	/**
	 * Returns boolean value whether validity is included or not 
	 * @return boolean value
	 */
	public boolean isValidityIncluded() {
		Logger.log(486547471,67108864,"SensorDataTimer.java isValidityIncluded()");
		return this.isValidityIncluded;
	}
	
	/**
	 * Returns boolean value whether the listener is updated or not
	 * @return boolean value
	 */
	public boolean isListenerUpdated() {
		Logger.log(486547471,67108864,"SensorDataTimer.java isListenerUpdated()");
		return this.isListenerUpdated;
	}
	
	/**
	 * This function will update data and time stamp values in the Sensor
	 * @param data
	 * @param timeStamp
	 */
	public void updateSensorData(String[] data,long[] timeStamp ) {
		Logger.log(486547471,67108864,"SensorDataTimer.java updateSensorData() start");
		long incrementTimeStamp=0,maxTime;
		int correctIndex = 0;
		String[] previousData=new String [sensorConnectionImpl.num_channels];
		long[] lastTime=new long [sensorConnectionImpl.num_channels];
		boolean timeCompleted=false;
		
		// End of the buffering window in ms.
		maxTime=startTime + getBufferingPeriod() ;
		
		synchronized(updateListenerLock) {//lock starts here

			// Once the buffer is full, further samples are dropped until setTimer resets index.
			if(index<bufferSize) {
			if (isTimeStampincluded) {
				correctIndex = calculateIndex(timeStamp[0]);
			} else {
				correctIndex = calculateIndex(System.currentTimeMillis());
			}
			
			// The sample belongs past the next slot, so the skipped slots are filled with the last
			// known values. Synthetic timestamps grow by timeConstant on each pass: from 1000 with a
			// constant of 100, the times are 1100, 1200, 1300.
			if (correctIndex > index) {
				boolean isTimeExceeded = false;						
					
				previousData=sensorEventListenerData.lastUpdatedData(sensorConnectionImpl.sensorID);
				lastTime=sensorEventListenerData.lastUpdatedTimeStamp(sensorConnectionImpl.sensorID);

				// fill the skipped slots with the last known values
				do{
					isTimeExceeded = false;
					
					if(isTimeStampincluded) {
						for( int i=0; i< sensorConnectionImpl.num_channels;i++) {
	
							incrementTimeStamp=timeConstant;
							lastTime[i] = lastTime[i] + incrementTimeStamp;
							
							// Stop filling once a synthetic time reaches the real sample's time.
							if(lastTime[i] >= timeStamp[i]) {
								isTimeExceeded = true;
							}		
							if (timeStamp[i] > maxTime) {
								// An undefined period never ends the window.
								if(!bufferingPeriodUndefined) {
									timeCompleted=true;
								}
							}	
						}
					}
					else {
						if(System.currentTimeMillis() >  maxTime) {
							if(!bufferingPeriodUndefined) {
								timeCompleted=true;
							}
						}
					}
					if(timeCompleted || isTimeExceeded) {
						break;
					}
					
					for( int i=0; i< sensorConnectionImpl.num_channels;i++) {
						int dataType = sensorConnectionImpl.channelImpl[i].channelInfoImpl.getDataType();
						
						switch (dataType){
						case Channel.DATA_TYPE_DOUBLE:
							dataImpl[i].dataDouble[index] = Double.parseDouble(previousData[i]);
							break;
						case Channel.DATA_TYPE_INT:
							dataImpl[i].dataInt[index] = Integer.parseInt(previousData[i]);
							break;
						case Channel.DATA_TYPE_OBJECT:
							dataImpl[i].dataObject[index] = previousData[i];
							break;
						}		
						if(isTimeStampincluded) {
							dataImpl[i].dataTimestamp[index] = lastTime[i];
						}
					}
					index++;
				}while(index<correctIndex);	
			}
			
			// The real sample goes into the current slot unless the window has ended.
			if(timeCompleted==false) {
				for (int i = 0; i < sensorConnectionImpl.num_channels; i++) {

					int dataType = sensorConnectionImpl.channelImpl[i].channelInfoImpl
							.getDataType();

					switch (dataType) {
					case Channel.DATA_TYPE_DOUBLE:
						dataImpl[i].dataDouble[index] = Double.parseDouble(data[i]);
						break;
					case Channel.DATA_TYPE_INT:
						dataImpl[i].dataInt[index] = Integer.parseInt(data[i]);
						break;
					case Channel.DATA_TYPE_OBJECT:
						dataImpl[i].dataObject[index] = data[i];
						break;
					}
					if (isTimeStampincluded) {
						dataImpl[i].dataTimestamp[index] = timeStamp[i];
					}
				}
				index++;
			}

			// The listener fires on a full buffer or an ended window.
			if ((index == bufferSize) || timeCompleted) {
				updateListener();
				isListenerUpdated = true;
			}
			}
			Logger.log(486547471,67108864,"SensorDataTimer.java updateSensorData() end");
		}//lock ends here
	}
	
	/**
	 * This function will calculate the index based on time
	 * @param time
	 * @return index
	 */
	private int calculateIndex(long time){
		Logger.log(486547471,67108864,"SensorDataTimer.java calculateIndex()");
		// Returns the first slot from index whose end time covers the elapsed time. With 250 ms
		// slots and 600 ms elapsed, slot 2 is returned. If no slot covers it, index comes back
		// unchanged, so no gap is filled.
		int tempIndex = index;
		long tempTime = 0;
		long timedifference=0;
		timedifference=(time - startTime);
		for(int i=tempIndex;i<bufferSize;i++){
			tempTime = ((i+1)*avgBufferTime) ;
			if(tempTime >= timedifference) {
				tempIndex = i;
				break;
			}
		}
		return tempIndex ;
	}
	
	/**
	 * This function will return a copy of the time stamp values, which the next window refills
	 * @param channelID
	 * @return dataTimestamp
	 */
	public long[]  getTimeStamp(int channelID) {
		Logger.log(486547471,67108864,"SensorDataTimer.java getTimeStamp()");
		long [] data = new long[dataImpl[channelID].dataTimestamp.length];
		System.arraycopy(dataImpl[channelID].dataTimestamp, 0, data, 0, data.length);
		return data;
	}
	
	/**
	 * This function will return the buffer size
	 * @return bufferSize
	 */
	public int getBufferSize() {
		Logger.log(486547471,67108864,"SensorDataTimer.java getBufferSize()");
		return this.bufferSize;
	}
	
	/**
	 * This function will return the buffering period
	 * @return bufferPeriod
	 */
	public long getBufferingPeriod() {
		Logger.log(486547471,67108864,"SensorDataTimer.java getBufferingPeriod()");
		return this.bufferPeriod;
	}
	
	/**
	 *	This function schedules for every time constant 
	 */
	public void run() {
		Logger.log(486547471,67108864,"SensorDataTimer.java run() start" );
		long timeDifference = 0;
		boolean timeCompleted=false;
		long incrementTimeStamp;
		int i = 0;
		long maxTime=startTime + getBufferingPeriod();
		
		synchronized(updateListenerLock) {
		// Fills every remaining slot with the latest values. The fetched timestamps are the stored
		// ones and advance by timeConstant per slot: with a constant of 50, the first slot gets +50
		// and the second gets +100.
		while( index < bufferSize ) {
			String[] data = new String[sensorConnectionImpl.num_channels];
			long[] timeStamp =new long[sensorConnectionImpl.num_channels];
			
			data=sensorEventListenerData.lastUpdatedData(sensorConnectionImpl.sensorID);	
			timeStamp = sensorEventListenerData.lastUpdatedTimeStamp(sensorConnectionImpl.sensorID);
		
			
			for( i=0; i< sensorConnectionImpl.num_channels;i++) {

				incrementTimeStamp=0;
				incrementTimeStamp=(timeStamp[i] + timeConstant) ;
				timeStamp[i]=incrementTimeStamp;
				if(timeStamp[i] > maxTime) {
					if(!bufferingPeriodUndefined) {
						timeCompleted=true;
					}
				}		
			}
			
			if( timeCompleted == true) {
				break;
			}	
			

			for( i=0; i< sensorConnectionImpl.num_channels;i++) {
				int dataType = sensorConnectionImpl.channelImpl[i].channelInfoImpl.getDataType();
				switch (dataType){
				case Channel.DATA_TYPE_DOUBLE:
					dataImpl[i].dataDouble[index] = Double.parseDouble(data[i]);
					break;
				case Channel.DATA_TYPE_INT:
					dataImpl[i].dataInt[index] = Integer.parseInt(data[i]);
					break;
				case Channel.DATA_TYPE_OBJECT:
					dataImpl[i].dataObject[index] = data[i];
					break;
				}		
				if(isTimeStampincluded) {
					dataImpl[i].dataTimestamp[index] = timeStamp[i];
				}
			}
			index++;
		}
		// Window end is also checked against wall-clock time.
		timeDifference=(System.currentTimeMillis() - startTime) ;
		if ( timeDifference >= getBufferingPeriod()) {
			if(!bufferingPeriodUndefined)	{
				timeCompleted=true;
			}
		}			
		if ( (index == bufferSize ) || timeCompleted) {
			updateListener();
		}
		}//lock ends here
		Logger.log(486547471,67108864,"SensorDataTimer.java run() end" );
	}	
	
	/**
	 * This function will call the updateListener for sensor
	 */
	public void updateListener() {
		Logger.log(486547471,67108864,"SensorDataTimer.java updateListener()");
		// index is passed as the number of filled slots.
		sensorEventListenerData.updateListener(sensorConnectionImpl.sensorID, index);
	}
}
