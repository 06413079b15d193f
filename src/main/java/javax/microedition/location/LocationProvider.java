package javax.microedition.location;

import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;
import com.samsung.location.LocationProviderImpl;
import com.samsung.location.Manager;

/** 
 * Responsible for supplying location information.               
 * <P>
 * Applications use LocationProvider to access location information.
 * A provider can be selected 
 * that meets specified criteria such as
 * response time and cost. 
 * <p>
 * The getState() method can be used to check for the availability of 
 * the LocationProvider, and the reset() method may be invoked to reset the 
 * internal state of the provider.
 * <P>
 * A LocationProvider can be obtained in the following ways:
 * <UL>
 * <LI>obtained from Criteria - using getInstance(Criteria criteria)
 * when not concerned about a specific LocationProvider implementation.</LI>
 * <LI>The getLastKnownLocation() static method can be used to obtain the 
 * last known or default location if no LocationProvider is available.</LI>
 * </UL>
 * <P>
 * To retrieve location data, either <code> getLocation()</code> or 
 * method can be issued. The method getLocation() may block for a period 
 * of time depending on the provider technology, but a timeout limits the 
 * maximum amount of time to wait.
 * <p>
 * At any given point of time, the LocationProvider is in one of three states 
 * <code>AVAILABLE</code>, <code>TEMPORARILY_UNAVAILABLE</code>, 
 * or <code>OUT_OF_SERVICE</code>, to describe the current ability 
 * to serve requests for location data.
 * <P>
 * The state of the LocationProvider can be requested using the getState() method. 
 * <p>
 * <strong>Limitation:</strong><br>
 * This LocationProvider implements some permission checks that may 
 * occur accoring to the MSA specification.<br>
 * getLastKnownLocation() : javax.microedition.location.Location<br>
 * addProximityListener(ProximityListener ml) : javax.microedition.location.ProximityListener<br>
 */
public abstract class LocationProvider {
	/** 
	 * Provider is available.               
	 */
	public static final int AVAILABLE = 1;
	/**
	 * Provider is temporarily unavailable.                 
	 */
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	/**
	 * Provider is out of service.                 
	 */
	public static final int OUT_OF_SERVICE = 3;
	
	static {
		if (!Manager.isJsrLoaded())
			Manager.initialize();
	}
	
	/**
	 * Constructor for LocationProvider
	 */
	protected LocationProvider() {

	}
	
	/**
	 * Returns a LocationProvider instance that matches the specified
	 * criteria.
	 * <P>
	 * @param criteria criteria that define the desired LocationProvider
	 * @return a LocationProvider that
	 * meets the requested criteria or a <code> null</code>
	 * @throws LocationException if no LocationProvider can be found
	 * @see Criteria
	 * @see #getLastKnownLocation
	 * @see #getState
	 * @see #getLocation
	 **/
	public static LocationProvider getInstance(Criteria criteria)
			throws LocationException {
		return LocationProviderImpl.getInstanceImpl(criteria);
	}

	/**
	 * Retrieves a location from this LocationProvider.
	 * @param timeout the maximum time to wait in seconds; no timeout
	 * if timeout= -1
	 * @return location data
	 * @throws LocationException if timeout occurs, or if it was impossible
	 * to create a Location object
	 * @throws InterruptedException if another thread has called reset()
	 */
	public abstract Location getLocation(int timeout) throws LocationException,
			InterruptedException;
	/**
	 * Registers a LocationListener that receives periodic location updates
	 * from this LocationProvider.
	 * @param listener a LocationListener that will receive periodic location
	 * updates
	 * @param Interval time period in seconds between location updates, or -1
	 * for no interval preference
	 * @param timeout time period in seconds to wait before timing out, or
	 * -1 for no timeout
	 * @param maxAge maximum age of a location that must be returned,
	 * or -1 to mean no maximum age
	 * @see LocationListener
	 */
	public abstract void setLocationListener(LocationListener listener,
			int Interval, int timeout, int maxAge);

	/**
	 * Gets the current state of the LocationProvider.
	 * @return one of the values: AVAILABLE, TEMPORAILY_UNAVAILABLE,
	 * or OUT_OF_SERVICE
	 */
	public abstract int getState();

	/**
	 * Resets the internal state of the LocationProvider.
	 */
	public abstract void reset();	
	
	/**
	 * Gets the last known location from the Manager.
	 * If none is known a default location is returned.
	 */
	public static Location getLastKnownLocation() {
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
			    manager.checkPermission("javax.microedition.location.Location");
		}
	    
		if(Manager.getLastLocation()==null){
			return new Location(null,0.0f,0.0f,0,null,false);
		}else 
			return Manager.getLastLocation();
	}
	

	/**
	 * Adds a proximity listener through LocationProviderImpl.
	 * @param pl the listener object to add to the list of 
	 * Proximity Listeners
	 * @param coordinates the coordinates to watch
	 * @param proximityRadius the proximity radius
	 */
	public static synchronized void addProximityListener(
			ProximityListener pl, Coordinates coordinates, float proximityRadius)
			throws LocationException {
		
		if (VM.callerIsBootstrap() == false) {
			PermissionManager manager = PermissionManager.getManager();
			if (null != manager)
				manager.checkPermission("javax.microedition.location.ProximityListener");
		}
		LocationProviderImpl.addProximityListenerImpl(pl, coordinates, proximityRadius);
	}
	
	/**
	 * Removes a proximity listener through LocationProviderImpl.
	 * @param pl the listener object to remove from the list of 
	 * Proximity Listeners
	 */
	public static synchronized void removeProximityListener(ProximityListener pl) {
		LocationProviderImpl.removeProximityListenerImpl(pl);
	} 
}
