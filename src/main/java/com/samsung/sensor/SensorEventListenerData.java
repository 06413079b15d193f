/*
 * Feeds readings from a native sensor service to the DataListener registered for each sensor
 * connection, keeping per-sensor state in arrays indexed by sensor ID. initialiseTimer reads
 * initial values through the native method via Device.syncExec and schedules a per-sensor
 * SensorDataTimer on its own java.util.Timer. It must run for a sensor before process or
 * updateListener, since both dereference that sensor's SensorDataTimer, which only initialiseTimer
 * creates. process turns each native event into channel strings and timestamps, hands them to the
 * SensorDataTimer, and records them as the latest values. updateListener, given a buffered count,
 * packs the buffered values into DataImpl objects and delivers them on new threads.
 * removeSensorDataTimer stops and discards a sensor's timers.
 */
package com.samsung.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.sensor.Channel;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

public class SensorEventListenerData implements EventListener
{
    private final int CURRENT_BEARER_SERVICE_SENSOR_TIME = 1000;  
    private final int ROAMING_SENSOR_TIME = 1000;							
    private final int CURRENT_CELL_ID_SENSOR_TIME = 1000;
    
    private final int NETWORK_FIELD_INTENSITY_SENSOR_TIME = 1000;
    private final int SOUND_LEVEL_SETTING_SENSOR_TIME = 1000;							private final int BATTERY_CHARGE_SENSOR_TIME = 1000;
    private final int CHARGER_STATE_SENSOR_TIME = 1000;
    private final int DATA_COUNTER_SENSOR_TIME = 1000;
    private final int DATA_RATE_SENSOR_TIME = 1000;								private final int CURRENT_LAC_ID_SENSOR_TIME = 1000;
    
    /**
     * One SensorDataTimer per sensor ID, holding that sensor's buffered channel data and delivery
     * flags. initialiseTimer replaces it and removeSensorDataTimer clears it.
     */
    private SensorDataTimer sensorDataTimers[] =null;
    
    /**
     * Latest channel values and timestamps per sensor ID. initialiseTimer, getSensorData and
     * process each swap a row for a new array, so an array already returned by lastUpdatedData
     * keeps the values it had and is not a live view.
     */
    private String[][] lastUpdatedData = null; 
    private long[][] lastUpdatedTime= null;
    
    /**
     * Maps each SensorConnectionImpl to its DataListener. updateListener and process enumerate it
     * only while holding SensorManagerImpl.sensorDataListenerLock, and they skip closed
     * connections rather than removing them.
     */
    public Hashtable sensorDataListenerHashTable = new Hashtable();
    
    /**
     * A java.util.Timer per sensor ID, each with its own background thread. A cancelled Timer
     * cannot be reused, so initialiseTimer builds a new one each time.
     */
    private Timer sensorTimer[] = null;
    
    /**
     * Scratch arrays passed to the native call. The anonymous Runnables read these fields when
     * they run, not a captured copy, so each caller assigns fresh arrays just before
     * Device.syncExec and copies the references out right after.
     */
    String dataObject[] =null;	
    long dataTimeStamp[] =null;
    public SensorEventListenerData()
    {
	Logger.log(486547471, 67108864, "SensorEventListenerData.java SensorEventListenerData() start");
	// Every per-sensor table is indexed directly by sensor ID, so IDs must lie in
	// 0..NUM_SENSORS-1.
	sensorTimer = new Timer[SensorManagerImpl.NUM_SENSORS];
	lastUpdatedData = new String[SensorManagerImpl.NUM_SENSORS][];
	lastUpdatedTime = new long[SensorManagerImpl.NUM_SENSORS][];
	sensorDataTimers=new SensorDataTimer[SensorManagerImpl.NUM_SENSORS];
	// Rows are sized from SensorManagerImpl.ChannelInfoID, one slot per channel of that sensor. A
	// sensor index without a ChannelInfoID row keeps a null row until an update method assigns it.
	for(int i =0;i<SensorManagerImpl.ChannelInfoID.length;i++)
	{	
	    lastUpdatedData[i] = new String[SensorManagerImpl.ChannelInfoID[i].length];
	    lastUpdatedTime[i] = new long[SensorManagerImpl.ChannelInfoID[i].length];
	}
	Logger.log(486547471, 67108864, "SensorEventListenerData.java SensorEventListenerData() end");
    }
    
    
    /**
     * Restarts periodic delivery for the connection's sensor. Any old Timer and SensorDataTimer
     * are discarded, a new SensorDataTimer is built with the buffering options, initial values are
     * read natively, and the task is scheduled. A negative buffer size becomes 256 and a period
     * below 1 is derived from it: bufferingMaxBuffer -1 with period 0 gives 256 and 1000*256 =
     * 256000 ms, with isPeriodUndefinedTest true.
     */
    public void initialiseTimer(SensorConnectionImpl sci,int bufferingMaxBuffer,long period,boolean isTimestampIncluded,boolean isUncertaintyIncluded,boolean isValidityIncluded){
	Logger.log(486547471, 67108864, "SensorEventListenerData.java initialiseTimer() start");
	
	int sensorID = sci.sensorID;
	final int paramSensorID = sensorID;
	final int paramNumOfChannels = sci.num_channels;
	long millisecondsPeriod = 0;
	long timeConstant=800;
	boolean isPeriodUndefinedTest= false;
	
	// A TimerTask that was already scheduled cannot be scheduled again, so both the Timer and its
	// task are dropped before rescheduling.
	if(null!=sensorTimer[sensorID]){
	    sensorTimer[sensorID].cancel();
	    sensorTimer[sensorID]=null;
	}
	if(sensorDataTimers[sensorID]!=null){
	    sensorDataTimers[sensorID] = null;
	}
	if(bufferingMaxBuffer < 0 )
	{
	    bufferingMaxBuffer=256;
	}
	
	// Every listed sensor takes the same path; the case only allocates the scratch arrays, settles
	// the period and creates the SensorDataTimer.
	switch(sensorID){	
	    case SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
					
		// Period is in milliseconds. With no period given it becomes one second per buffered slot,
		// and isPeriodUndefinedTest is true only in this derived case.
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;
		    isPeriodUndefinedTest= true;	
		}
					
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.ROAMING_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.CURRENT_CELL_ID_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.BATTERY_CHARGE_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.CHARGER_STATE_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
						
	    case SensorManagerImpl.DATA_COUNTER_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
			
	    case SensorManagerImpl.CURRENT_LAC_ID_SENSOR:
		dataObject	 =new String[sci.num_channels];
		dataTimeStamp=new long[sci.num_channels];
		if(period < 1)
		{
		    period=1000*bufferingMaxBuffer;	
		    isPeriodUndefinedTest= true;
		}
		if(sensorDataTimers[sensorID]==null){
		    sensorDataTimers[sensorID] = new SensorDataTimer(this,sci,bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
		}
		millisecondsPeriod=period;
		break;
					
	    default:
		break;
	}
	// Also passes the options to the SensorDataTimer, including the period after the below-1
	// substitution.
	sensorDataTimers[sensorID].updateDataTimerValues(bufferingMaxBuffer,period,isTimestampIncluded,isUncertaintyIncluded,isValidityIncluded,timeConstant,isPeriodUndefinedTest);
	// The native method fills dataObject and dataTimeStamp in place through Device.syncExec. The
	// arrays are stored as the latest values only after that call returns.
	Device.syncExec(new Runnable() {	public void run() { getNativeInitialSensorServiceData(paramSensorID,dataObject, dataTimeStamp,paramNumOfChannels);  } });
	lastUpdatedData[sensorID] = dataObject;
	lastUpdatedTime[sensorID] = dataTimeStamp;
										
	// Always true here because the Timer was cleared above, so each call starts a fresh Timer
	// thread.
	if(null == sensorTimer[sensorID]){
	    sensorTimer[sensorID] = new Timer();
	}
	// First run comes one period after scheduling, then once per period, e.g. every 1000 ms for
	// period 1000.
	sensorTimer[sensorID].schedule(sensorDataTimers[sensorID],millisecondsPeriod,millisecondsPeriod);
	Logger.log(486547471, 67108864, "SensorEventListenerData.java initialiseTimer() end");
    }
					
					
    /**
     * Returns the stored row itself, not a copy, so writes by the caller change the table.
     */
    public String[] lastUpdatedData(int sensorID){
	Logger.log(486547471, 67108864, "SensorEventListenerData.java lastUpdatedData()");						
	return lastUpdatedData[sensorID];
    }
					
    public long[] lastUpdatedTimeStamp(int sensorID){
	Logger.log(486547471, 67108864, "SensorEventListenerData.java lastUpdatedTimeStamp()");						
	return lastUpdatedTime[sensorID];
    }
					
    /**
     * Synchronous read that bypasses the timers. Fresh arrays of num_channels are filled natively,
     * recorded as the sensor's latest values, and the values array is returned. Being synchronized
     * on this keeps concurrent calls from swapping the shared scratch fields under each other's
     * Runnable.
     */
    public synchronized String[] getSensorData(int sensorID,int num_channels)
    {
	Logger.log(486547471, 67108864, "SensorEventListenerData.java getSensorData() start");
	dataObject	 = new String[num_channels];
	dataTimeStamp= new long[num_channels];
	final int paramSensorID = sensorID;
	final int paramNumOfChannels = num_channels;
					    
	Device.syncExec(new Runnable() {	public void run() { getNativeInitialSensorServiceData(paramSensorID,dataObject, dataTimeStamp,paramNumOfChannels);  } });
					    
	lastUpdatedData[sensorID] = dataObject;
	lastUpdatedTime[sensorID] = dataTimeStamp;
	Logger.log(486547471, 67108864, "SensorEventListenerData.java getSensorData() end");
	return dataObject;
    }
					
    /**
	This will update the DataListener with final value of data 
    */
    public synchronized void updateListener(int sensorID,int bufferedCount)
    {
	Logger.log(486547471, 67108864, "SensorEventListenerData.java updateListener() start");
	// Delivers bufferedCount buffered samples per channel to every open connection on sensorID
	// that has a listener, each with its own DataImpl array and thread. Unlike process, the loop
	// does not stop at the first match.
	long[] timestampData=null;
						
	// Holds this object's monitor and then the shared listener lock while enumerating the
	// Hashtable; process takes only the listener lock.
	synchronized (SensorManagerImpl.sensorDataListenerLock) 
	{
	    Hashtable sdlht = sensorDataListenerHashTable;
	    if (sdlht.size () > 0)
	    {
		//Notify dataListener of an event
		final Enumeration dataLnrEnum = sdlht.keys ();
		while (dataLnrEnum.hasMoreElements ())
		{
		    final SensorConnectionImpl sensorConnectionImpl = (SensorConnectionImpl)dataLnrEnum.nextElement ();
		    // Skip a closed connection
		    if(sensorConnectionImpl.connectionState == SensorConnection.STATE_CLOSED){
			continue;
		    }
		    if (sensorConnectionImpl.sensorID == sensorID){
			final DataListener dataListener = (DataListener)sdlht.get (sensorConnectionImpl);
							
			if (dataListener != null)
			{
			    // One DataImpl per channel of this connection, filled from the sensor's
			    // SensorDataTimer by channel index.
			    final DataImpl[] dataImpls=new DataImpl[sensorConnectionImpl.num_channels];
							    
			    for(int i=0;	i<sensorConnectionImpl.num_channels;	i++)
			    {
				dataImpls[i] =new DataImpl(i,sensorID);
									    
				if(sensorDataTimers[sensorID].isTimeStampincluded()){
				    timestampData=new long[bufferedCount];
				}
									    
				// Only the value field matching the channel's data type is set; any other data
				// type leaves all three unset.
				switch(sensorConnectionImpl.channelImpl[i].channelInfoImpl.getDataType())
				{
				    case Channel.DATA_TYPE_DOUBLE:
					dataImpls[i].dataDouble = sensorDataTimers[sensorID].getDataDouble(i,bufferedCount);
					break;
													
				    case Channel.DATA_TYPE_INT:
					dataImpls[i].dataInt = sensorDataTimers[sensorID].getDataInt(i,bufferedCount);
					break;
														
				    case Channel.DATA_TYPE_OBJECT:
					dataImpls[i].dataObject = sensorDataTimers[sensorID].getDataObject(i,bufferedCount);
					break;
				}
															
				// When timestamps are enabled they come from the SensorDataTimer per channel.
				if(sensorDataTimers[sensorID].isTimeStampincluded()){
				    timestampData = sensorDataTimers[sensorID].getTimeStamp(i);
				    dataImpls[i].dataTimestamp = timestampData;
				}
									    
				// Uncertainty is not measured: the array is bufferedCount zeros, the float
				// default.
				if(sensorConnectionImpl.isUncertaintyIncluded){
				    dataImpls[i].dataUncertainty = new float[bufferedCount];
				}
									    
				// Every buffered sample is reported valid, e.g. bufferedCount 3 gives {true, true,
				// true}.
				if(sensorConnectionImpl.isValidityIncluded){
				    dataImpls[i].dataValidity = new boolean[bufferedCount];
				    for(int x=0;x < bufferedCount;x++){
					dataImpls[i].dataValidity[x] = true;
				    }
				}
			    }
										
			    sensorDataTimers[sensorID].getBufferingPeriod();
			    // The listener runs on its own thread, so a slow or throwing dataReceived does not
			    // hold this monitor or the listener lock. Its exceptions are logged and printed,
			    // not rethrown, and the false argument reports no data lost.
			    Thread t = new Thread
				(
				 new Runnable() 
				 {
				     public void run()
				     {
					 try
					 {
					     dataListener.dataReceived(sensorConnectionImpl,dataImpls,false);
					 }catch(Exception e){
					    Logger.log(486547471, 67108864, "Exception was thrown by dataListener and exception is  "+e);
					    e.printStackTrace();
					 }
				     }
				 }
				);
								    
			    t.start();
									
			    // Runs once per delivered connection, right after the thread starts, without
			    // waiting for the listener to return.
			    sensorDataTimers[sensorID].setTimer();
			} else {
			    Logger.log(486547471, 67108864, "SensorEventListenerData.java updateListener() no DataListener associated with the native event!");
			}
		     }
		 }
	    }
	    Logger.log(486547471, 67108864, "SensorEventListenerData.java updateListener() end");
	}
    }
					    
    /**
	Event sent by SensorService
    */
  public void process(String txString,int eventType,int eventData,long timestamp_data)
  {
    Logger.log(486547471, 67108864, "SensorEventListenerData.java process() start");
    // Stays -1 for an event type missing from the chain below, and then only a connection whose
    // sensorID is -1 could match.
    int sid = -1;
    String tempSensDataCH=Integer.toString(eventData);
    String tempSensTimestampCH=Long.toString(timestamp_data);
    // Each event becomes a two-channel sample: channel 0 is eventData in decimal and channel 1 is
    // txString, both stamped with timestamp_data. For eventData 42 and timestamp 5000 this gives
    // {"42", txString} and {5000, 5000}.
    String[] sensDataCH={tempSensDataCH,txString};
    String[] sensTimestampCH={tempSensTimestampCH,tempSensTimestampCH};
    long[] timestampData = null;
						
    String []sensorData    = null;
    /**
	The event sent by SensorService is converted into SensorID value.This value is used 
	to call the appropriate listener to notify the registered dataListener with the new event.
    */
    if (eventType==SensorEventManager.EVENT_CURRENT_BEARER){
	sid =SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_NETWORK_CODE){
	sid =SensorManagerImpl.ROAMING_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_CELLID){
	sid =SensorManagerImpl.CURRENT_CELL_ID_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_NETWORK_QUALITY){
	sid =SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_SOUND_LEVEL){
	sid =SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_BATTERY_LEVEL){
	sid =SensorManagerImpl.BATTERY_CHARGE_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_BATTERY_CHARGER_STATE){
	sid =SensorManagerImpl.CHARGER_STATE_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_DATA_COUNTER){
	sid =SensorManagerImpl.DATA_COUNTER_SENSOR;
    }
    else if (eventType==SensorEventManager.EVENT_LACID){
	sid =SensorManagerImpl.CURRENT_LAC_ID_SENSOR;
    }
    synchronized (SensorManagerImpl.sensorDataListenerLock) 
    {
	Hashtable sdlht = sensorDataListenerHashTable;
	if (sdlht.size () > 0)
	{
	    final Enumeration dataLnrEnum = sdlht.keys ();
	    // Set false only inside the timestamp checks; once false it stays false for the rest of
	    // this call.
	    boolean noError=true;
	    int timestampHandle=0;
							
	    /**
		Channel values are copied until an empty value is found.
	    */
						
	    while (dataLnrEnum.hasMoreElements ())
	    {
		final	SensorConnectionImpl sensorConnectionImpl = (SensorConnectionImpl)dataLnrEnum.nextElement ();
		// Skip a closed connection
		if(sensorConnectionImpl.connectionState == SensorConnection.STATE_CLOSED){
		    continue;
		}
		if (sensorConnectionImpl.sensorID == sid )
		{
						    
		    final DataListener dataListener = (DataListener)sdlht.get (sensorConnectionImpl);
							    
		    if (dataListener != null)
		    {
			sensorData    	= new String[sensorConnectionImpl.num_channels];
			timestampData    = new long[sensorConnectionImpl.num_channels];
			// Copies channels in order and stops at the first empty string, so an empty txString
			// leaves channel 1 of a two-channel sensor null with timestamp 0.
			for(int i=0;i<sensorConnectionImpl.num_channels && !sensDataCH[i].equals("");i++){
			    sensorData[i] = sensDataCH[i];
							    
			    // Timestamps are parsed only when the sensor's SensorDataTimer includes them;
			    // otherwise timestampData stays all zeros.
			    if(sensorDataTimers[sid].isTimeStampincluded()){
				if(null != sensDataCH[i]){
				    if(!sensDataCH[i].equals("")){
					timestampData[i] = Long.parseLong (sensTimestampCH[i]);
				    }
				    else{
					noError=false;
				    }
				}
									
				else{
				    noError=false;
				}
									    
			    }
							    
			}
			// On success the SensorDataTimer buffers the sample and the latest-value rows are
			// replaced. setTimer is called only if the timer reports its listener was updated.
			if(noError){
									
			    sensorDataTimers[sid].updateSensorData(sensorData,timestampData);
			    lastUpdatedData[sid] = sensorData;
			    lastUpdatedTime[ sid] = timestampData;
			    if(sensorDataTimers[sid].isListenerUpdated()){
				sensorDataTimers[sid].setTimer();
			    }
			}
			// Only the first open connection for this sensor that has a listener is used, because
			// the sample is buffered per sensor, not per connection. The break happens even when
			// noError is false.
			break;
		    } else {
			Logger.log(486547471, 67108864, "SensorEventListenerData.java process() no DataListener associated with the native event!");
		    }
		}
	    }
	}
  }
  Logger.log(486547471, 67108864, "SensorEventListenerData.java process() end");
}
	    
/**
 * Cancels the sensor's Timer so its SensorDataTimer runs no more, then drops both references; a
 * sensor without timers is left unchanged. process and updateListener need initialiseTimer to run
 * again before they handle this sensor.
 */
public void removeSensorDataTimer(int sensorID){
	    
	    
    Logger.log(486547471, 67108864, "SensorEventListenerData.java removeSensorDataTimer()");
										
    if(sensorTimer[sensorID] !=null){
	sensorTimer[sensorID].cancel();
	sensorTimer[sensorID]=null;
    }
    if(sensorDataTimers[sensorID] !=null){
	sensorDataTimers[sensorID] = null;
    }
}
					
/**
    Obtains the initial sensor data through a native call.
*/
    
private native void getNativeInitialSensorServiceData(int sensorID,String []dataObject,long []dataTimeStamp,int num_channels);

}
