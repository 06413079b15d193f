/*
 * Opens sensor connections from a URL. setParameters2 checks the URL, findConnectionClassSensor
 * finds a keyword in it and loads the matching connection class, and openSensor creates the
 * instance, subscribes it for native events and registers it with the resource manager. Event
 * subscription is reference-counted per sensor id in the shared
 * SensorManagerImpl.SensorConnectionArray, so the native subscribe call is made only when the
 * first connection for a sensor, or for a shared pair of sensors, opens. A static initializer
 * loads the native library when the class is first initialized.
 */
package com.samsung.connection.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;
import com.samsung.sensor.SensorConnectionBatteryCharge;
import com.samsung.sensor.SensorConnectionChargerState;
import com.samsung.sensor.SensorConnectionCurrentBearerService;
import com.samsung.sensor.SensorConnectionCurrentCellID;
import com.samsung.sensor.SensorConnectionCurrentLacID;
import com.samsung.sensor.SensorConnectionDataCounter;
import com.samsung.sensor.SensorConnectionImpl;
import com.samsung.sensor.SensorConnectionNetworkFieldIntensity;
import com.samsung.sensor.SensorConnectionRoaming;
import com.samsung.sensor.SensorConnectionSoundLevelSetting;
import com.samsung.sensor.SensorManagerImpl;
import com.samsung.sensor.UrlVerifier;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;

public class Connection implements CreateConnection {

    static {
	    // libjsr256.so is required for this feature
	   try {
	       	Logger.log(486547471, 67108864,
				"Connection.java - Loading JSR256 native shared object");
		// Loaded once, during class initialization, ahead of any NativeEventSubscribe call; a load
		// failure is only logged and printed, so initialization still completes.
		VM.loadLibrary("jsr256");
	    } catch (IOException e) {
	      	Logger.log(486547471, 67108864,
				"Exception in loading JSR256 shared object " + e.getMessage());	
            	e.printStackTrace();
    	    }
	}
    public Connection() {
    }


    /**
     * mode and timeouts are only logged and do not affect the result. A null url throws
     * NullPointerException before verification. A URL with no known keyword throws
     * ConnectionNotFoundException, and an exception from a permission check propagates to the
     * caller.
     */
    public javax.microedition.io.Connection setParameters2(String url, int mode, boolean timeouts) throws IOException {
	Logger.log(486547471, 67108864,
	"Sensor: Connection.java: opening a new sensor connection: " + url + " access = " + mode  + " timeout = " + timeouts);
	if (url == null) {
	    throw new NullPointerException("url is null");
	}
	//verify the validity of the url parameters
	UrlVerifier.verifyUrl(url);
	Logger.log(486547471, 67108864,
			"Connection.java setParameter2() start URL=" + url);
	// Verification runs first, so anything verifyUrl throws stops the open before any class is
	// loaded or any permission is checked.
	Class connectionClass = findConnectionClassSensor(url);

	Logger.log(486547471, 67108864,
			"Connection.java setParameter2() end");
	return openSensor(connectionClass); 
    }


    public void forceFree() {
   	// no-op
    }

    /**
     * Keywords are tested in the order written and the first substring hit wins, so a URL holding
     * both "battery_level" and "cellid" maps to the battery-charge class.
     */
    private static Class findConnectionClassSensor(String url) throws IOException {
	Class l_class = null;
    	Logger.log(486547471, 67108864,
			"Connection.java findConnectionClassSensor() start url=" + url);


	if (url.indexOf("battery_level") >= 0) {
	    // Only the two battery keywords need a permission check, and it runs before the class is
	    // loaded, so an exception from the check ends the open early.
	    checkSecurityPermission ("javax.microedition.sensor.PrivateSensor",
		"battery level");
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionBatteryCharge");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	}

	else if (url.indexOf("battery_charge") >= 0) {
	    // "battery_charge" maps to the charger-state class and is checked under a different
	    // permission type than "battery_level".
	    checkSecurityPermission ("javax.microedition.sensor.ProtectedSensor",
		"battery charger");
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionChargerState");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("current_bearer") >= 0) {
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionCurrentBearerService");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("cellid") >= 0) {
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionCurrentCellID");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("lacid") >= 0) {
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionCurrentLacID");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("data_counter") >= 0) {
	    try {
		l_class = Class.forName("com.samsung.sensor.SensorConnectionDataCounter");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("network_quality") >= 0) {
	    try {
	        l_class = Class.forName("com.samsung.sensor.SensorConnectionNetworkFieldIntensity");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("network_code") >= 0) {
	    try {
	         l_class = Class.forName("com.samsung.sensor.SensorConnectionRoaming");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	} 

	else if (url.indexOf("sound_level") >= 0) {
	    try {
	        l_class = Class.forName("com.samsung.sensor.SensorConnectionSoundLevelSetting");
	    } catch (ClassNotFoundException cfe) {}
	    return l_class;
	}

    	Logger.log(486547471, 67108864,
			"Connection.java findConnectionClassSensor() end");
	// Reached only when none of the nine keywords occurs anywhere in the URL.
	throw new ConnectionNotFoundException(url);
    }
   /**
    * Uses the class's no-argument constructor, and both reflection failures are reported as
    * ConnectionNotFoundException. The instance must be both a SensorConnectionImpl and a
    * javax.microedition.io.Connection, or the casts below throw ClassCastException.
    */
   private static javax.microedition.io.Connection openSensor(Class connectionClass) throws IOException {
   	Object connection = null;
	Logger.log(486547471, 67108864,
			"Connection.java openSensor() start");
	try {
	    connection = connectionClass.newInstance();
	} catch (InstantiationException e) {
	    throw new ConnectionNotFoundException("Cannot instantiate scheme");
	} catch (IllegalAccessException e) {
	    throw new ConnectionNotFoundException("Cannot instantiate scheme");
	}

	// The anonymous Runnable can capture only a final local, hence this copy.
	final Object conn = connection;

	java.lang.Runnable r = new java.lang.Runnable() {
	    public void run() {
		Logger.log(486547471, 67108864,
			"Call for Event Subscription");
		eventSubscription(conn);
	    }
	};

	// Subscription completes before the connection is registered with the resource manager.
	Device.syncExec(r);

	ResourceManager.getDefault().registerResource(
	    (SensorConnectionImpl)connection,
		38);

	Logger.log(486547471, 67108864,
			"Connection.java openSensor() end");

	return (javax.microedition.io.Connection)connection;

    }

    /**
     * Maps the connection's class to a sensor event id, then keeps a per-id open count in
     * SensorConnectionArray. Only the first open for an id calls NativeEventSubscribe; later opens
     * only raise the count. Example: for id 5 with count 0, it subscribes 5 and the count becomes
     * 1; a second open raises the count to 2 with no native call.
     */
    static void eventSubscription ( Object connection )
    {

	Logger.log(486547471, 67108864,
			" Event Subscription in JAVA start" );

	// Stays 0 when no instanceof test matches. The tests are separate ifs rather than else-ifs, so
	// an object matching several classes gets the last matching id.
	int eventid=0;
				
	//SensorConnectionCurrentBearerService 
	if( connection instanceof  SensorConnectionCurrentBearerService )
	{
		eventid = SensorManagerImpl.CURRENT_BEARER_SERVICE_SENSOR;
	}
		
    	// Check if it belongs to SensorConnectionRoaming service
    	if ( connection instanceof SensorConnectionRoaming )
	{
		eventid =SensorManagerImpl.ROAMING_SENSOR;
	}
		
    	// Check if it belongs to SensorConnectionCurrentCellID service
	
        if (connection instanceof SensorConnectionCurrentCellID)
	{
		eventid =SensorManagerImpl.CURRENT_CELL_ID_SENSOR;
	}

    	// Check if it belongs to SensorConnectionNetworkFieldIntensity service
	if (connection instanceof SensorConnectionNetworkFieldIntensity)
	{
		eventid =SensorManagerImpl.NETWORK_FIELD_INTENSITY_SENSOR;
	}

    	// Check if it belongs to SensorConnectionSoundLevelSetting service
	if (connection instanceof SensorConnectionSoundLevelSetting)
	{
		eventid =SensorManagerImpl.SOUND_LEVEL_SETTING_SENSOR;
	}

    	// Check if it belongs to SensorConnectionBatteryCharge service
	if (connection instanceof SensorConnectionBatteryCharge)
	{
		eventid =SensorManagerImpl.BATTERY_CHARGE_SENSOR;
	}
 
    	// Check if it belongs to SensorConnectionChargerState 
	if (connection instanceof SensorConnectionChargerState)
	{
		eventid =SensorManagerImpl.CHARGER_STATE_SENSOR;
	}

    	// Check if it belongs to SensorConnectionDataCounter 
	if( connection instanceof SensorConnectionDataCounter)
	{
		eventid =SensorManagerImpl.DATA_COUNTER_SENSOR;
	}
		
    	// Check if it belongs to SensorConnectionCurrentLacID	
	if( connection instanceof SensorConnectionCurrentLacID)
	{
		eventid =SensorManagerImpl.CURRENT_LAC_ID_SENSOR;
	}

	// A negative count is reset to 0 with no subscription, so that open is not counted. Example:
	// -1 becomes 0, and the next open of that sensor then subscribes and counts 1.
	if (SensorManagerImpl.SensorConnectionArray [eventid] > -1)
	{

		// Ids 8 and 2 share one native subscription. It is always requested with id 8, and only
		// when both counts are 0. Example: opening id 2 with both counts at 0 subscribes 8 and
		// sets count[2] to 1. Opening id 8 next finds count[2] at 1, so no native call is made and
		// count[8] becomes 1.
		if((eventid == 8) || (eventid == 2))
		{
			if(SensorManagerImpl.SensorConnectionArray[eventid] == 0)
			{
				if ((SensorManagerImpl.SensorConnectionArray[8] == 0) && (SensorManagerImpl.SensorConnectionArray[2] == 0))
				{

					NativeEventSubscribe (8);
				}
				SensorManagerImpl.SensorConnectionArray [eventid]++;
			}
			else
			{
				SensorManagerImpl.SensorConnectionArray [eventid]++;
				Logger.log(486547471, 67108864,
						"event() is not subscribe, its already subscribed. The no. of Connection " + SensorManagerImpl.SensorConnectionArray[eventid]);

			}
		}
		else
		{
			if( SensorManagerImpl.SensorConnectionArray [eventid] == 0)
				{

					Logger.log(486547471, 67108864,
						" Event Subscription in JAVA ----> " + " the no. of connection open is" +  SensorManagerImpl.SensorConnectionArray [eventid] );
						
					Logger.log(486547471, 67108864,
						" Call to Sensor_event_jni");

					// The subscribe call comes before the count leaves 0, so if it throws, the
					// count stays at 0 and the next open tries again.
					NativeEventSubscribe (eventid);
					SensorManagerImpl.SensorConnectionArray [eventid]++;
					Logger.log(486547471, 67108864,
						"event ()is subscribe. The no. of Connection " + SensorManagerImpl.SensorConnectionArray[eventid]);


				}
				else
				{
						SensorManagerImpl.SensorConnectionArray [eventid]++;
						Logger.log(486547471, 67108864,
						"event() is not subscribe, its already subscribed. The no. of Connection " + SensorManagerImpl.SensorConnectionArray[eventid]);

				}

		}

	}	
	else
	{
		SensorManagerImpl.SensorConnectionArray[eventid] = 0;
	}
    }

    /**
     * Resolved in the native library loaded by the static initializer.
     */
    static native void NativeEventSubscribe (int event );

    /**
     * If no PermissionManager is available, the check is skipped and the open goes on. The sensor
     * name is passed as the permission's single argument.
     */
    private static void checkSecurityPermission (String permissionType,
	String sensor) {
    	Logger.log(486547471, 67108864,
			"Connection.java checkSecurityPermission() start permissionType=" + permissionType);

	PermissionManager permissionManager =
	    PermissionManager.getManager();
	    if (permissionManager != null) {
		permissionManager.checkPermission (permissionType,
		    new String [] {sensor});
	    }
    	Logger.log(486547471, 67108864,
			"Connection.java checkSecurityPermission() end");
	}
}
