/*
 * Implements the Location API LocationProvider over native provider handles and registers each
 * instance with ResourceManager as a Resource, whose forceFree releases what the instance holds in
 * Manager. initialize must run first: it opens the native component and creates
 * Manager.defaultProvider, whose native listener is switched on and off on behalf of all callers.
 * getLocation waits on a per-call lock and then reads Manager's latest location,
 * setLocationListener queues periodic requests in Manager.heap, and proximity listeners go to
 * Manager's two vectors. Once the heap is empty, Manager.noSynchronousCall() returns 1 and no
 * proximity listener is registered, the default native listener is removed by calling
 * setLocationListener on defaultProvider in manager mode.
 */
package com.samsung.location;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.ProximityListener;

public class LocationProviderImpl extends LocationProvider implements
		Resource {

	/**
	 * Written on every setLocationListener call, not only in manager mode; dummythis always ends
	 * up pointing at the instance itself.
	 */
	LocationListener dummylistener;
	int dummyinterval;
	int dummytimeout;
	int dummymaxAge;
	LocationProviderImpl dummythis;

	/**
	 * Assigned only in the manager branch of setLocationListener, to Manager's default listener;
	 * both native callbacks forward to it while the default-listener flag is set.
	 */
	private LocationListener locationListener = null;
	private boolean MidletReset = false;
	private Object syncCallLock = null;

	/**
	 * Static, so manager-mode listener changes are serialized across all provider instances, not
	 * per instance.
	 */
	private static Object listenerLock = new Object();
	private static int p_nDefaultProvider = 0;
	/**
	 * Native component handle from nComInit. It stays 0 until initialize runs and is passed to
	 * nGetInstanceImpl and nComShutdown.
	 */
	private static int p_nLocationProviderCom = 0;
	/**
	 * The MIDlet that owns this provider's periodic request in Manager.heap. setLocationListener
	 * or reset fills it in, and cancelling, reset or forceFree clears it.
	 */
	private MidletEntity ME = null;
	/**
	 * Set only on the holder instances that addProximityListenerImpl creates; forceFree uses it to
	 * purge that MIDlet's proximity entries.
	 */
	private MidletEntity mEntity = null;

	/**
	 * This provider's own native handle, passed to its native calls.
	 */
	private int p_nLocationProvider = 0;

	public static native int nGetState(int p_nLocationProvider);

	/**
	 * Returns the component handle that nGetInstanceImpl expects as its first argument.
	 */
	private static native int nComInit();

	private static native int nComShutdown(int p_nLocationCom);

	/**
	 * Returns a provider handle, or 0 when none is available; initialize passes null criteria to
	 * obtain the default handle.
	 */
	private static native int nGetInstanceImpl(int p_nLocationProviderCom,
			Criteria criteria);

	private static native Location nGetLocation(int p_nLocationProvider,
			int timeout);

	native static Location nGetDummyLocation();

	private static native void nSetLocationListener(int p_nLocationProvider,
			LocationProviderImpl lp, LocationListener listener, int interval,
			int timeout, int maxAge);

	public static native void nReset(int p_nLocationProvider);

	public static native Location nGetLastKnownLocationImpl(
			int p_nLocationProvider);

	public static native int nAddProximityListenerImpl(
			ProximityListener listener, Coordinates coordinates, float radius);

	public static native void nRemoveProximityListenerImpl(
			int p_nLocationProvider, ProximityListener listener);

	/**
	 * Only this class creates instances, in getInstanceImpl, initialize and
	 * addProximityListenerImpl. Each instance, including the proximity holders, is registered with
	 * ResourceManager here.
	 */
	private LocationProviderImpl(int p_nLocationProvider) {
		this.p_nLocationProvider = p_nLocationProvider;
		ResourceManager.getDefault().registerResource(this, 39);

	Logger.log(486539535, 67108864, "registering lp:: 72");
	}

	/**
	 * Undoes what this instance holds in Manager: a pending synchronous call, one periodic request
	 * of its MIDlet, and every proximity entry of its holder MIDlet. It then turns the default
	 * native listener off when nothing else needs it.
	 */
	public void forceFree() {
		if (syncCallLock != null) {
			Logger.log(486539535, 67108864, "forcefree" + "::" + 82);
			// Counts down the pending call that getLocation would otherwise count down itself
			// after its wait.
			Manager.decrementSynchronousCall();
			Manager.removeSyncEntry(syncCallLock);
			Logger.log(486539535, 67108864, "forcefree" + "::" + 85);
			syncCallLock = null;
		}
		if (ME != null) {
			// If the heap is now empty, threadKill is raised and both manager locks are notified,
			// so a thread waiting on either one wakes and can see the flag.
			Manager.heap.delete(ME);
			if (Manager.heap.getSize() <= 0) {
				Manager.threadKill = true;
				synchronized (Manager.lock_thread) {
					Logger.log(486539535, 67108864, "SETLOCATION" + "::"
									+ 3476);
					Manager.lock_thread.notify();
				}
				synchronized (Manager.lock_sleep) {
					Logger.log(486539535, 67108864, "SETLOCATION" + "::"
									+ 3478);
					Manager.lock_sleep.notify();
				}
				Manager.set_isManagerThreadStart(false);
			}
			ME = null;
		}

		if (mEntity != null) {
			if (Manager.ProximityInfoVector != null) {
				// The index is decremented after each removal so the element shifted into slot i
				// is checked as well. For example, matches at slots 0 and 1 are both removed.
				for (int i = 0; i < Manager.ProximityInfoVector.size(); i++) {
					if (((ProximityInfo) Manager.ProximityInfoVector
							.elementAt(i)).mEntity.equals(mEntity)) {
						Manager.ProximityInfoVector.removeElementAt(i);
						i--;
					}
				}
			}
			if (Manager.OutofProximityRangeVector != null) {
				for (int i = 0; i < Manager.OutofProximityRangeVector.size(); i++) {
					if (((ProximityInfo) Manager.OutofProximityRangeVector
							.elementAt(i)).mEntity.equals(mEntity)) {
						Manager.OutofProximityRangeVector.removeElementAt(i);
						i--;
					}
				}
			}
		}
		mEntity = null;

		// This is the same shutdown condition that getLocation and setLocationListener use.
		// Setting the manager flag routes the null-listener call into the branch that clears the
		// native listener.
		if (Manager.heap.getSize() <= 0
				&& Manager.noSynchronousCall() == 1
				&& !Manager.isProximityRegistered()) {
			if (Manager.isDefaultListenerSet()) {
				Manager.setManagerCalling(true);
				Manager.defaultProvider.setLocationListener(null, 3, 2, 1);
				Manager.setManagerCalling(false);
			}
		}

	}

	// Called from native code with a new location for the default listener.
	private void callbackLocationUpdate(Location nlocation) {
		// Reports the update as coming from Manager.defaultProvider rather than this instance, and
		// only while the default-listener flag is set.
		if (Manager.isDefaultListenerSet() && locationListener != null) {
			locationListener.locationUpdated(Manager.defaultProvider, nlocation);
			Logger.log(486539535, 67108864, "Impl" + "::" + 188);
		}

	}

	// Called from native code when the provider state changes.
	private void callbackProviderStateChanged(int nnewState) {
		Logger.log(486539535, 67108864,
				"JAVA callbackproviderStateChanged --> new state  " + nnewState);
		// The raw native state is stored in Manager even when no listener is attached to receive
		// it.
		Manager.setStateM(nnewState);
		if (Manager.isDefaultListenerSet() && locationListener != null) {
			Logger.log(486539535, 67108864,"providerstate impl" + "::" + 215 + "  ");
			locationListener.providerStateChanged(Manager.defaultProvider, nnewState);
		}
		Logger.log(486539535, 67108864,	"JAVA callbackproviderStateChanged --> call end  ");
	}

	public int getState() {

		// Maps native code 0 to AVAILABLE, 1 to OUT_OF_SERVICE and any other code to
		// TEMPORARILY_UNAVAILABLE, then caches the mapped value in Manager.
		int ret = nGetState(p_nLocationProvider);

		if (ret == 0)
			ret = LocationProvider.AVAILABLE;
		else if (ret == 1)
			ret = LocationProvider.OUT_OF_SERVICE;
		else
			ret = LocationProvider.TEMPORARILY_UNAVAILABLE;

		Manager.setStateM(ret);
		return ret;

	}

	public static LocationProvider getInstanceImpl(Criteria criteria)
			throws LocationException {
		// Depends on initialize having set p_nLocationProviderCom and the default handle. Null
		// criteria reuse the default handle, and a zero handle returns null rather than throwing.
		Logger.log(486539535, 67108864, "getinstance:: 161");
		if (!Manager.isDefaultProviderLoaded()) {
			Manager.defaultProviderLoaded();
		}

		int handle;
		if (criteria == null) {
			handle = Manager.defaultLocatinInstance;
		} else {
			handle = nGetInstanceImpl(p_nLocationProviderCom, criteria);
		}

		if (handle != 0) {
			return new LocationProviderImpl(handle);
		}

		return null;
	}

	// synchronous call
	public Location getLocation(int timeout) throws LocationException,
			InterruptedException {

		// The permission check is skipped for bootstrap callers and when no permission manager
		// exists.
		if (!VM.callerIsBootstrap()
				&& PermissionManager.getManager() != null) {
			PermissionManager.getManager().checkPermission("javax.microedition.location.Location");
		}
		// Timeout is in seconds: -1 becomes the default of 2, giving a 2000 ms wait below, while 0
		// and any value below -1 are rejected.
		if (timeout == -1) {
			timeout = 2;
		} else if (timeout == 0 || timeout < -1) {
			throw new IllegalArgumentException("Timeout value is invalid");
		}
		Logger.log(486539535, 67108864, "getlocation eneterd" + ": " + 192);
		// This call is counted and its lock registered before the wait, so the shutdown checks in
		// forceFree and setLocationListener treat it as still pending.
		Manager.threadKill = false;
		MidletReset = false;
		Manager.incrementSynchronousCall();

		// syncCallLock is registered with Manager before waiting. reset() notifies it to end the wait
		// early, and forceFree() unregisters it.
		syncCallLock = new Object();
		Manager.addSyncEntry(syncCallLock);
		if (!Manager.isDefaultListenerSet())
			Manager.setDefaultListener();
		synchronized (syncCallLock) {

			// The wait ends at the timeout or when reset() notifies. A timeout is not detected
			// here; it surfaces as a null or invalid location below.
			syncCallLock.wait(timeout * 1000);
			Logger.log(486539535, 67108864, "getlocation" + ":: " + 202);
		}

		// Set by reset() and cleared when the next getLocation starts, so a reset ends only the
		// call that is waiting.
		if (!MidletReset) {
			// Reads whatever Manager holds as the latest location, then unregisters this call
			// before deciding whether the default listener can stop.
			Location loc = Manager.getupdatedLocation();
			Manager.decrementSynchronousCall();
			Manager.removeSyncEntry(syncCallLock);

			syncCallLock = null;
			if (Manager.noSynchronousCall() == 1
					&& Manager.heap.getSize() <= 0
					&& !Manager.isProximityRegistered()) {
				Manager.setManagerCalling(true);
				Manager.defaultProvider.setLocationListener(null, 3, 2,
						1);
				Manager.setManagerCalling(false);
			}
			// The bookkeeping above has already run, so a missing or invalid fix only changes the
			// result into an exception.
			if (loc == null || !loc.isValid()) {
				throw new LocationException("TimeOut Expires");
			}
			return loc;
		} else {
			// The reset path skips the counter and sync-entry updates above and reports the
			// interruption instead.
			throw new LocationException("Interrupted due to reset");
		}
	}

	// aSynchronous call
	public void setLocationListener(LocationListener listener, int interval,
			int timeout, int maxAge) {

		// Two modes. With Manager's calling flag set, this call switches the native default
		// listener on or off. Otherwise it validates the arguments and adds, updates or cancels
		// this provider's periodic request in Manager.heap.
		if (!VM.callerIsBootstrap()
				&& PermissionManager.getManager() != null) {
			PermissionManager.getManager().checkPermission("javax.microedition.location.Location");
		}
		if (!Manager.isDefaultProviderLoad)
			Manager.defaultProviderLoaded();

		// Copied to fields before the manager branch, which reads these fields under listenerLock.
		dummylistener = listener;
		dummyinterval = interval;
		dummytimeout = timeout;
		dummymaxAge = maxAge;
		dummythis = this;

		// The manager registers or unregisters the default listener with the native provider.
		if (Manager.isManagerCalling()) {
			Logger.log(486539535, 67108864, "setLocationListener::" + 270);
			synchronized (listenerLock) {
				if (dummylistener != null && Manager.isDefaultListenerSet()) {
					Logger.log(486539535, 67108864,
							"setlocationlistenr :: 528" + Manager.isDefaultListenerSet());
					return;
				}
				if (dummylistener == null){
					if (Manager.isDefaultListenerSet()) {
						Manager.set_isDefaultListener(false);
						Logger.log(486539535, 67108864,
								"setlocationlistenr :: 540"+ Manager.isDefaultListenerSet());
					} else
						return;
				}

				if (dummylistener != null) {
					// The native side gets the caller's listener, but the callbacks deliver
					// through this Manager default listener.
					locationListener = Manager.getDefaultLocationListener();
				}
				Logger.log(486539535, 67108864, "check point 8");
				// Manager.unset is true only for the duration of the native call.
				Manager.unset = true;
				nSetLocationListener(p_nLocationProvider, dummythis,
						dummylistener, dummyinterval, dummytimeout,
						dummymaxAge);
				Manager.unset = false;
				Logger.log(486539535, 67108864, "check point 9");
				if (dummylistener != null) {
					Logger.log(486539535, 67108864,
							"setlocationlistenr :: 532"
									+ Manager.isDefaultListenerSet());
					Manager.set_isDefaultListener(true);
				}
				Manager.setManagerCalling(false);
			}
			Logger.log(486539535, 67108864, "setlocationlistenr :: 472");
			return;
		}

		// Checks run only when interval is neither 0 nor -1. Interval must not be below -1,
		// timeout and maxAge must not exceed it, and both must be positive or -1. Interval 10 with
		// timeout 15 throws, while interval 10, timeout -1 and maxAge 5 passes.
		if ((interval != 0) && (interval != -1)) {
			if (interval < -1
					|| ((timeout > interval) || (maxAge > interval))) {
				throw new IllegalArgumentException();
			}

			if (((maxAge < -1) || (maxAge == 0))
					|| ((timeout < -1) || timeout == 0)) {
				throw new IllegalArgumentException();
			}
		}

		// The default timeout is the interval when that is below 2, otherwise 2. Interval 10 gives
		// 2, and interval 0 gives 0.
		if (timeout == -1) {
			if (interval < 2)
				timeout = interval;
			else
				timeout = 2;
		}

		if (maxAge == -1) {
			maxAge = 1;
		}
		
		// Interval -1 selects the fixed defaults 3, 2 and 1, replacing any values derived above.
		if (interval == -1) {
			interval = 3;
			timeout = 2;
			maxAge = 1;
		}

		
	    // If the caller is not a MIDlet, ME keeps its previous value.
	    Entity currentEntity = Entity.getCurrentEntity();
		//Check whether caller is a MIDlet
		if (currentEntity instanceof MidletEntity)
		{
			ME = (MidletEntity) currentEntity;
		}
	
		Logger.log(486539535, 67108864, "setLocationListener::" + 291);
		// A null listener cancels the request. One heap entry for ME is removed and ME is cleared,
		// and if the heap is now empty, a running manager thread is told to stop.
		if (listener == null) {
			Manager.heap.delete(ME);
			ME = null;
			if(Manager.isManagerThreadStart()){
				if (Manager.heap.getSize() <= 0
					) {
						Manager.threadKill = true;
						synchronized (Manager.lock_thread) {
							Logger.log(486539535, 67108864, "SETLOCATION" + "::"
										+ 3476);
							Manager.lock_thread.notify();
							}
						synchronized (Manager.lock_sleep) {
							Logger.log(486539535, 67108864, "SETLOCATION" + "::"
									+ 3478);
							Manager.lock_sleep.notify();
							}
						Manager.set_isManagerThreadStart(false);
				}		
			}
			
			if (Manager.heap.getSize() <= 0
					&& Manager.noSynchronousCall() == 1
					&& !Manager.isProximityRegistered()) {
				Logger.log(486539535, 67108864, "setLocationListener::" + 310);
				if (Manager.isDefaultListenerSet()) {					
					Manager.setManagerCalling(true);
					Manager.defaultProvider.setLocationListener(null,3,2,1);
					Manager.setManagerCalling(false);
				}
				Logger.log(486539535, 67108864, "setLocationListener::" + 314);
			}
			
			Logger.log(486539535, 67108864, "setLocationListener::" + 556);
			return;
		}

		Logger.log(486539535, 67108864, "setLocationListener::" + 311);
		Manager.threadKill = false;
		if(!Manager.isDefaultListenerSet()){
			Logger.log(486539535, 67108864, "setLocationListener::" + 301);
			Manager.setDefaultListener();
			Logger.log(486539535, 67108864, "setLocationListener::" + 303);
		}
		if (!Manager.isManagerThreadStart()){
			Manager.startManagerThread();
		}
		
		Logger.log(486539535, 67108864, "setLocationListener::" + 319);
		
		// The match is by this instance, so a second call on the same provider updates its entry
		// in place instead of adding another.
		AsyncRequestTime existing  = Manager.heap.search(this);

		Logger.log(486539535, 67108864, "setLocationListener::" + 333);
		// if this provider already has a request, replace it
		if (existing != null) {
			Logger.log(486539535, 67108864, "setLocationListener::" + 346);
			existing.requestEntity.interval = interval;
			existing.requestEntity.listener = listener;
			existing.requestEntity.maxAge = maxAge;
			existing.requestEntity.timeout = timeout;
			existing.requestEntity.lp = this;
			existing.requestEntity.midlet = ME;
			// The due time restarts from now; for example, interval 5 puts it 5000 ms ahead.
			existing.time = System.currentTimeMillis() + (interval * 1000);
		} else {
			Logger.log(486539535, 67108864, "setLocationListener new entry ::" + 350);
			AsyncRequestEntity re = new AsyncRequestEntity(ME, this, listener,
					interval, timeout, maxAge);
			long time = System.currentTimeMillis();
			Logger.log(486539535, 67108864, "setLocationListener::" + 353);
			AsyncRequestTime st = new AsyncRequestTime(re, time
					+ (interval * 1000));
			Manager.heap.insert(st);
		}

		Logger.log(486539535, 67108864, "setLocationListener::" + 356);
		// Wakes a thread waiting on lock_thread so it can see the new or changed heap entry.
		synchronized (Manager.lock_thread) {
			Logger.log(486539535, 67108864, "setLocationListener::" + 318);
			Manager.lock_thread.notify();
		}
		Logger.log(486539535, 67108864, "check point 10");
	}

	/**
	 * Marks this provider as reset, passes it and its MIDlet to Manager.resetMidlet, and wakes any
	 * getLocation call waiting on syncCallLock, which then throws because MidletReset is set.
	 */
	public void reset() {
		Logger.log(486539535, 67108864, "LP reset:: 636");
		
		MidletReset = true;
		
		// check if a midlet has called this resource:
		if (ME == null){
			Entity currentEntity = Entity.getCurrentEntity();
			//Check whether caller is a MIDlet
			if (currentEntity instanceof MidletEntity)
			{
				ME = (MidletEntity) currentEntity;
			}
		}
		Manager.resetMidlet(ME,this);
		mEntity = null;


		if (syncCallLock != null) {
			// notify requires holding the monitor, and it wakes only the thread waiting inside
			// getLocation on this instance.
			synchronized (syncCallLock) {
				syncCallLock.notify();
			}
			syncCallLock = null;
		}

		ME = null;
		Logger.log(486539535, 67108864, "LP reset:: 653");
	}

	public static Location getLastKnownLocationImpl() {
		// Delegates entirely to Manager, with no native call and no permission check.
		return Manager.getLastLocation();
	}

	/**
	 * Synchronized on the class, so proximity registrations and removals run one at a time.
	 */
	public static synchronized void addProximityListenerImpl(
			ProximityListener listener, Coordinates coordinates, float radius)
			throws LocationException {
		if (listener == null || coordinates==null) {
			throw new NullPointerException();
		}
		// NaN fails every comparison, including radius <= 0, so it needs the explicit isNaN check.
		if (radius <= 0 || Float.isNaN(radius)) {
			throw new IllegalArgumentException("Illegal proximityRadius: "
					+ radius);
		}
		Logger.log(486539535, 67108864, "calling Manager.addProximityListenerImpl");
		if (! Manager.isDefaultProviderLoaded()) {
			Manager.defaultProviderLoaded();
		}

			// mEntity stays null when the caller is not a MIDlet.
			Entity currentEntity = Entity.getCurrentEntity();
			MidletEntity mEntity = null; 
			boolean entityFound=false;
			
			if (currentEntity instanceof MidletEntity)
			{
				mEntity = (MidletEntity) currentEntity;	
			}
			// Both proximity vectors are searched for an existing entry of this MIDlet; the second
			// is scanned only if the first has none.
			if(Manager.ProximityInfoVector != null)
			for(int i=0;i< Manager.ProximityInfoVector.size();i++){
				if(((ProximityInfo)Manager.ProximityInfoVector.elementAt(i)).mEntity.equals(mEntity)){
					entityFound = true;
					break;
				}
			}
			
			if(Manager.OutofProximityRangeVector != null && (! entityFound))
				for(int i=0;i< Manager.OutofProximityRangeVector.size();i++){
					if(((ProximityInfo)Manager.OutofProximityRangeVector.elementAt(i)).mEntity.equals(mEntity)){
					 entityFound = true;
					 break;
					}
				}

		// register a resource for this midlet so its proximity entries are freed with it
		if (! entityFound){
		// Only the first registration per MIDlet gets a holder. Its forceFree later purges every
		// proximity entry of that MIDlet, including any added after it.
		LocationProviderImpl holder = new LocationProviderImpl(Manager.defaultLocatinInstance);
		holder.mEntity = mEntity;
		ResourceManager.getDefault().registerResource(holder,
				40);

		}
		Manager.threadKill = false;
		if(! Manager.isDefaultListenerSet()){
			Manager.setDefaultListener();
		}
		Manager.addProximityListenerImpl(mEntity, listener, coordinates, radius);
	}

	public static synchronized void removeProximityListenerImpl(
			ProximityListener listener) {
		// Only the null check is done here; matching and removal happen in Manager.
		if (listener == null) {
			throw new NullPointerException("listener is " + listener);
		}
		Manager.removeProximityListenerImpl(listener);
	}

	public static synchronized void initialize() {

		// Each handle is fetched only while it is still 0, so repeated calls do nothing. A zero
		// default handle throws NullPointerException and leaves the component handle set.
		if (p_nLocationProviderCom == 0) {
			p_nLocationProviderCom = nComInit();
		}

		if (Manager.defaultLocatinInstance == 0) {
			Manager.defaultLocatinInstance = nGetInstanceImpl(
					p_nLocationProviderCom, null);
			p_nDefaultProvider = Manager.defaultLocatinInstance;
			if (Manager.defaultLocatinInstance == 0) {
				throw new NullPointerException("Don't get Provider handle");
			}
			// The only instance created with the default handle at startup; Manager uses it for
			// every default-listener change.
			Manager.defaultProvider = new LocationProviderImpl(
					Manager.defaultLocatinInstance);
		}
	}

	/**
	 * Shuts down the native location provider component.
	 */

	static void disposeAll() {
		// Runs only for a positive handle, so calling it before initialize has no effect.
		if (p_nLocationProviderCom > 0) {
			nComShutdown(p_nLocationProviderCom);
		}
	}

}
