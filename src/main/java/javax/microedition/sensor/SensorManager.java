/*
 * Static entry point that loads the native "jsr256" library and obtains one shared implementation
 * object when the class is initialized. Every public method logs and then delegates to that
 * object, whether it registers or removes listeners or looks up sensors. The private constructor
 * prevents instances, so all access goes through these static methods.
 */
package javax.microedition.sensor;

import com.ibm.ive.logging.Logger;
import com.ibm.oti.vm.VM;
import com.samsung.sensor.SensorManagerImpl;

import java.io.IOException;

/**
 * providing access to the available sensors for applications
 * 
 */

public final class SensorManager {

	/**
	 * Assigned only in the static initializer, and every public method dereferences it.
	 */
	private static SensorManagerImpl sensorManagerImpl = null;

	static {
		// Load the JSR256 shared library.
		try {
			Logger.log(486547471, 67108864, 
					   "SensorManager.java - Loading JSR256 native shared object");
			// A load failure is logged and printed but not rethrown, so class initialization
			// continues.
			VM.loadLibrary("jsr256");
		} catch (IOException e) {
			Logger.log(486547471, 67108864, 
					   "Exception in loading JSR256 shared object " + e.getMessage());
			e.printStackTrace();
		}

		// The shared instance is fetched after the library load has been attempted, so the
		// implementation is set up only once that step is done.
		sensorManagerImpl = SensorManagerImpl.getInstance();
	}

	// Make the class non-instantiable.
	private SensorManager() {}

	public static void addSensorListener(SensorListener sensorListener,
	        SensorInfo sensorInfo) {

	    Logger.log(486547471, 67108864, "SensorManager.java addSensorListener()");

	    // The listener is tied to one specific sensor. The overload below registers it by quantity
	    // name instead.
	    sensorManagerImpl.addSensorListener(sensorListener, sensorInfo);
	}

	public static void addSensorListener(SensorListener sensorListener,
			String quantity) {

	    Logger.log(486547471, 67108864, "SensorManager.java addSensorListener()");

	    sensorManagerImpl.addSensorListener(sensorListener, quantity);
	}

	public static SensorInfo[] findSensors(String quantity, String contextType) {

	    Logger.log(486547471, 67108864, "SensorManager.java findSensors()");

	    return sensorManagerImpl.findSensors(quantity, contextType);
	}

	/**
	 * Looks sensors up by a URL string rather than by quantity and context type.
	 */
	public static SensorInfo[] findSensors(String url) {

	    Logger.log(486547471, 67108864, "SensorManager.java findSensors()");

	    return sensorManagerImpl.findSensors(url);
	}

	public static void removeSensorListener(SensorListener sensorListener) {

	    Logger.log(486547471, 67108864, "SensorManager.java removeSensorListener()");

	    sensorManagerImpl.removeSensorListener(sensorListener);
	}

}
