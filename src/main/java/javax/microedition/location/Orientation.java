/*
 * Holds one orientation reading: compass azimuth, pitch, roll and whether the azimuth is magnetic,
 * set by the constructor and returned unchanged by getters that log each value first. The static
 * initializer sets up the location manager once, before getOrientation can run, and getOrientation
 * passes a permission gate before asking native code for a fresh reading.
 */
package javax.microedition.location;

import com.ibm.ive.logging.Logger;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;
import com.samsung.location.Manager;

public class Orientation {

	private float azimuth;
	private boolean isMagnetic;
	private float pitch;
	private float roll;
	
	private static native Orientation nGetOrientation();


	/**
	 * Runs once at class initialization, and calls initialize only when the location subsystem is
	 * not already loaded, so repeated class use never re-initializes it.
	 */
	static 
	{
		Logger.log(486539535, 67108864, "[java]Orientation load -- called .. \n");

		if (!Manager.isJsrLoaded())
			Manager.initialize();

		Logger.log(486539535, 67108864, "[java]Orientation load -- end .. \n");

	}

	public Orientation(float azimuth, boolean isMagnetic, float pitch, float roll) {
		Logger.log (486539535, 67108864 , "Inside Constructor of Orientation");

		this.azimuth = azimuth;
		this.isMagnetic = isMagnetic;
		this.pitch = pitch;
		this.roll = roll;

		Logger.log (486539535, 67108864 , "Constructor of Orientation --> end()");
	}

	public float getCompassAzimuth() {
		Logger.log (486539535, 67108864 , "returning Azimuth"+this.azimuth);
		return this.azimuth;
	}

	public boolean isOrientationMagnetic() {
		Logger.log (486539535, 67108864 , "returning isOrientationMagnetic"+this.isMagnetic);
		return this.isMagnetic;
	}

	public float getPitch() {
		Logger.log (486539535, 67108864 , "returning getPitch"+this.pitch);
		return this.pitch;
	}

	public float getRoll() {
		Logger.log (486539535, 67108864 , "returning getRoll"+this.roll);
		return this.roll;
	}

	/**
	 * Synchronized on the class, so concurrent callers get readings one at a time.
	 */
	public static synchronized Orientation getOrientation() throws LocationException
	{
		Logger.log (486539535, 67108864 , "Inside getOrientation");

		// Only non-bootstrap callers are subject to the permission check
		if (!VM.callerIsBootstrap()) {
			PermissionManager pm = PermissionManager.getManager();
			// With no permission manager available, the check is skipped and the native reading
			// still proceeds.
			if (pm != null) {
				pm.checkPermission("javax.microedition.location.Orientation");
			}
		}

		return nGetOrientation();
	}

}
