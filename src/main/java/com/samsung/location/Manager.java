/*
 * Bridges JSR-179 location, proximity and landmark-store calls to a native library and delivers
 * callbacks to midlets by posting runnables on their MidletEntity. Proximity registrations move
 * between two static vectors: ProximityInfoVector holds ones waiting for entry, and
 * OutofProximityRangeVector holds entered ones waiting for exit. Each fix reaching
 * defaultLocationListener.locationUpdated drives those moves and wakes synchronous waiters.
 * Periodic requests sit in the BinaryHeap ordered by due time, and one manager thread running
 * defaultLocationListener.run waits for the earliest, posts a fix and reschedules it. Landmark
 * stores are opened natively through Device.syncExec and cached by name in a Hashtable.
 */
package com.samsung.location;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.ProximityListener;

/**
 *<code>The Manager is for JSR-179 APIs</code>.
 *<code>It has all the JSR-179 implementation which provides the bridge between Java and native world</code>.
 *<code>The thread management entirely handled in this class</code>.
 */
public class Manager
{
	/**
	 * Registers a Runnable whose run body is empty with the VM shutdown list, so shutdown performs
	 * no cleanup for this class.
	 */
	static
	{
		VM.addShutdownClass(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	/**
	* <code>Proximity implementation data structure</code>
	*/
	protected static  Vector		ProximityInfoVector          = null;
	/**
	 * Registrations that have already produced their entry event and now await the exit event.
	 * Both vectors stay null until first use, and every method here checks for null before
	 * touching them.
	 */
	protected static  Vector		OutofProximityRangeVector    = null;

	/**
	 * These are shared holders reused for every posted callback. Each posted runnable keeps its own
	 * registration and fix, taken at post time.
	 */
	static final      ProximityInfo ProximityInfoObject           = new ProximityInfo(null, null, null,0);
	/**
	 * Filled by callMonitoringStateChangeEvent; the posted runnable there reads only a listener
	 * captured in a final local, not this holder.
	 */
	static final      ProximityInfo monitoringProximityInfoObject = new ProximityInfo(null, null, null,0);
	/**
	 * Filled during the exit pass of locationUpdated; the posted runnable uses its own captured
	 * entry instead.
	 */
	static final      ProximityInfo outOfProximityInfoObject      = new ProximityInfo(null, null, null,0);

	// WGS-84 semi-major axis in metres and inverse flattening
	static final double EARTH_RADIUS   = 6378137;
	/**
	 * Inverse flattening; computeDistance takes its reciprocal, f = 1/298.257223563, about
	 * 0.0033528.
	 */
	static final double FLATTENING     = 298.257223563;
	/**
	 * Degrees-to-radians factor, pi/180 to eleven places; every latitude and longitude is
	 * multiplied by it before trigonometry.
	 */
	static final double DEG2RAD        = 0.01745329252;

	/**
	 * Supplied by the native library loaded in initialize. computeDistance passes (sinSigma,
	 * cosSigma) and uses the result as the arc angle sigma, so the library must be loaded before
	 * any proximity check runs.
	 */
	static native double managerAtan2(double x, double y);

	// Geodesic distance in metres between two points (Vincenty's inverse formula)
	private static float computeDistance(double lat1, double lon1, double lat2, double lon2)
	{
		// Works on the WGS-84 ellipsoid with the constants above and returns metres as a float; at
		// about 1,000,000 m a float resolves only to about 0.06 m.
		double f,L,tanU1,tanU2,sinU1,cosU2,cosU1cosU2,cosU1sinU2,sinU1sinU2,lamda,prevlamda,cosSqalpha,sinSigma,cosSigma,sinalpha,cos2Sigma,cos2SigmaM,c,u,k1,A,B;

		// Identical points return 0 at once; they would otherwise give sinSigma = 0 and a division
		// by zero when sinalpha is computed.
		if((lat1==lat2)&&(lon1==lon2))
			return 0;

		f=1/FLATTENING;
		// Reduced latitude: tanU = (1-f)*tan(lat). At 45 degrees tan is 1, so tanU1 is about
		// 0.99665.
		tanU1=(1-f)*Math.sin(lat1*(DEG2RAD))/Math.cos(lat1*(DEG2RAD));
		tanU2=(1-f)*Math.sin(lat2*(DEG2RAD))/Math.cos(lat2*(DEG2RAD));
		// Sine and cosine of U come from tanU as tanU/sqrt(1+tanU^2) and 1/sqrt(1+tanU^2), so no
		// arctangent is needed.
		sinU1=1.0/Math.sqrt(1.0+tanU1*tanU1)*tanU1;
		cosU2=1.0/Math.sqrt(1.0+tanU2*tanU2);
		cosU1cosU2=1.0/Math.sqrt(1.0+tanU1*tanU1)*cosU2;
		// These products do not depend on lambda, so they are computed once, outside the
		// iteration.
		cosU1sinU2=cosU1cosU2*tanU2;
		sinU1sinU2=cosU1sinU2*tanU1;
		// L is the longitude difference in radians. Lambda starts at L and is refined until it
		// stops changing.
		L=(lon2)*(DEG2RAD)-(lon1)*(DEG2RAD);
		lamda=L;

		// The loop has no iteration count; it exits only once two successive lambda values differ
		// by at most 5e-14 radians.
		do
		{
			sinSigma=Math.sqrt((cosU2*Math.sin(lamda))*(cosU2*Math.sin(lamda))+(cosU1sinU2-sinU1*cosU2*Math.cos(lamda))*(cosU1sinU2-sinU1*cosU2*Math.cos(lamda)));
			cosSigma=cosU1cosU2*Math.cos(lamda)+sinU1sinU2;
			sinalpha=cosU1cosU2*Math.sin(lamda)/sinSigma;
			cosSqalpha=1-sinalpha*sinalpha;

			// When cosSqalpha is 0, both points lie on the equator and sinU1sinU2 is 0 as well, so
			// skipping the division leaves cos2Sigma at 0 instead of dividing by zero.
			cos2Sigma=2*sinU1sinU2;
			if (cosSqalpha > 0.0)
				cos2Sigma=cosSigma-cos2Sigma/cosSqalpha;

			// cos2SigmaM holds 2*cos2Sigma^2-1, the double-angle term that both the lambda update
			// and the final series use.
			cos2SigmaM=2*cos2Sigma*cos2Sigma-1;
			c=((4-3*cosSqalpha)*f+4)*cosSqalpha*f/16;
			prevlamda=lamda;
			// New lambda = L + (1-c)*f*sinalpha*(sigma + c*sinSigma*(cos2Sigma +
			// c*cosSigma*cos2SigmaM)), with L written out again from lon1 and lon2.
			lamda=(1-c)*(((cos2SigmaM*cosSigma*c+cos2Sigma)*sinSigma*c+managerAtan2(sinSigma,cosSigma))*sinalpha)*f+(lon2)*(DEG2RAD)-(lon1)*(DEG2RAD);

		}while(Math.abs(prevlamda-lamda)>5e-14);

		// After convergence, u and k1 feed the A and B series coefficients. The result is the
		// corrected arc length times the semi-minor axis EARTH_RADIUS*(1-f), about 6356752.3 m.
		u=Math.sqrt((1/(1-f)/(1-f)-1)*cosSqalpha+1)+1;
		k1=(u-2)/u;
		A=(k1*k1/4+1)/(1-k1);
		B=(0.375*k1*k1-1)*k1;
		return (float)(((((sinSigma*sinSigma*4-3)*(1-2*cos2SigmaM)*cos2Sigma*B/6-cos2SigmaM*cosSigma)*B/4+cos2Sigma)*sinSigma*B+managerAtan2(sinSigma,cosSigma))*A*EARTH_RADIUS*(1-f));
	}

	/**
	* <code>Add the proximity listener for JSR-179</code>
	*/

	public static void addProximityListenerImpl(MidletEntity mEntity,ProximityListener pListener,Coordinates pCoordinate,float distance)
	{
		// Adding a registration only ever reports monitoring as active.
		boolean monitoringState=true;
		Logger.log(486539535, 67108864, " [JAVA] addProximityListenerImpl --> call :  \n");

		// Both branches append a new entry, so registering the same listener twice creates two
		// independent entries.
		if(null == ProximityInfoVector )
		{
			ProximityInfoVector  = new Vector();
			ProximityInfo obj       = new ProximityInfo(mEntity,pListener,pCoordinate,distance);
			ProximityInfoVector.addElement(obj);
		}
		else
		{
			ProximityInfo obj   = new ProximityInfo(mEntity,pListener,pCoordinate,distance);
			ProximityInfoVector.addElement(obj);
		}

		// The monitoring-state event is sent only for the first registration: the waiting list has
		// exactly one entry and the entered list is null or empty. A second listener makes the
		// size 2, so no event is sent.
		if((( ProximityInfoVector != null)&&(ProximityInfoVector.size()==1)&&( OutofProximityRangeVector == null)) ||
		   (( ProximityInfoVector != null)&&(ProximityInfoVector.size()==1)&&(OutofProximityRangeVector != null)&&(OutofProximityRangeVector.size()==0)))
		{
			callMonitoringStateChangeEvent(mEntity,monitoringState);
		}
		Logger.log(486539535, 67108864, " [JAVA] addProximityListenerImpl --> call end :  \n");
	}

	/**
	* <code>remove the proximity listener for JSR-179</code>
	*/

	public static void removeProximityListenerImpl(ProximityListener pListener)
	{
		// Removes every entry for the listener from both lists, then releases the default provider
		// if nothing else needs fixes.
		Logger.log(486539535, 67108864, " [JAVA] removeProximityListenerImpl --> call :  \n");

		if(ProximityInfoVector!=null)
		{
			int i=0;
			// The index is not advanced after a removal, because the next element shifts into slot
			// i and must be checked too.
			while(i<ProximityInfoVector.size())
			{
				if(((ProximityInfo)ProximityInfoVector.elementAt(i)).piListener.equals(pListener))
				{
					ProximityInfoVector.removeElementAt(i);
					continue;
				}
				i++;
			}
		}
		if(OutofProximityRangeVector!=null)
		{
			int i=0;
			while(i<OutofProximityRangeVector.size())
			{
				if(((ProximityInfo)OutofProximityRangeVector.elementAt(i)).piListener.equals(pListener))
				{
					OutofProximityRangeVector.removeElementAt(i);
					continue;
				}
				i++;
			}
		}
		// Detaches the default listener only when no synchronous call is pending, the request heap
		// is empty and no proximity entry remains. The calling flag is raised only for the
		// duration of the call, and isManagerCalling exposes it.
		if((Manager.noSynchronousCall()==1) && (heap.getSize()<=0) && isProximityRegistered()==false)
		{
			setManagerCalling(true);
			defaultProvider.setLocationListener(null,3,2,1);
			setManagerCalling(false);
		}
		Logger.log(486539535, 67108864, " [JAVA] removeProximityListenerImpl --> call end :  \n");
	}

	/**
	 * True when the waiting list exists and the two lists are not both empty (the entered list
	 * counts as empty when null). Example: waiting list empty and one entry awaiting exit gives
	 * true.
	 */
	public static boolean isProximityRegistered()
	{
		if((ProximityInfoVector!=null) && !((ProximityInfoVector!=null)&&(ProximityInfoVector.size()==0)&&(OutofProximityRangeVector==null))&&
		   !((ProximityInfoVector!=null)&&(ProximityInfoVector.size()==0)&&(OutofProximityRangeVector!=null)&&(OutofProximityRangeVector.size()==0)))

			return true;
		Logger.log(486539535, 67108864, " [JAVA] isProximityRegistered --> returns false :  \n");
		return false;
	}

	/**
	* <code>Notifies the proximity listener registered for the midlet of a monitoring state change</code>
	*/
	public static void callMonitoringStateChangeEvent(MidletEntity mEntity,boolean monitoringState)
	{
		// Finds the first registration belonging to the midlet, copies it into the shared holder
		// and posts monitoringStateChanged(active) through that midlet's entity.
		boolean active=monitoringState;
		boolean obtained=false;
		int k=0;
		Logger.log(486539535, 67108864, " [JAVA] callMonitoringStateChangeEvent --> call :  \n");

		if(ProximityInfoVector!=null)
		{
			// On a match, k keeps the index of the found entry, which is then read below.
			for(k=0;k<ProximityInfoVector.size();k++)
			{
				if((((ProximityInfo)ProximityInfoVector.elementAt(k)).mEntity).equals(mEntity))
				{
					obtained=true;
					break;
				}
			}
		}

		if((OutofProximityRangeVector!=null) && (obtained==false))
		{
			for(;k<OutofProximityRangeVector.size();k++)
			{
				if((((ProximityInfo)OutofProximityRangeVector.elementAt(k)).mEntity).equals(mEntity))
				{
					obtained=true;
					break;
				}
			}
		}
		if(obtained==true)
		{
			monitoringProximityInfoObject.coordinate     = ((ProximityInfo)ProximityInfoVector.elementAt(k)).coordinate;
			monitoringProximityInfoObject.mEntity        = ((ProximityInfo)ProximityInfoVector.elementAt(k)).mEntity;
			monitoringProximityInfoObject.piListener     = ((ProximityInfo)ProximityInfoVector.elementAt(k)).piListener;
			monitoringProximityInfoObject.proximityRadius= ((ProximityInfo)ProximityInfoVector.elementAt(k)).proximityRadius;
			// The listener goes into a final local so the posted runnable does not depend on the
			// shared holder, which a later call may overwrite.
			final ProximityListener piListener = monitoringProximityInfoObject.piListener;

			monitoringProximityInfoObject.mEntity.postRunnable(
			new Runnable()
			{
				public void run()
				{
					Logger.log(486539535, 67108864, " [JAVA] callMonitoringStateChangeEvent to midlet --> call :  \n");
					piListener.monitoringStateChanged(active);
				}
			});
		}
	}

	/**
	 * Has an empty body, so the message passed in is discarded.
	 */
	public static void Log_java_179(String msg)
	{
	}

	/*Impl coding for LandmarkStore Class*/

	private static Hashtable Landmarkhashtable = null;
	public  static int defaultLocatinInstance  = 0;
	/**
	 * Handle returned by the native store lookup; 0 means no store was obtained.
	 */
	private static int nativeHandle            = 0;
	/**
	 * This and landexcpDummy carry the caller's arguments into the runnables handed to
	 * Device.syncExec, whose run method takes no parameters.
	 */
	private static String storeNameDummy       = null;
	private static LandmarkStoreExceptionImpl landexcpDummy;
	/**
	 * Highest instance id read from the native store; it is passed to each new LandmarkStoreImpl.
	 */
	private static int nextId=0;

	/**
	 * Deletes the store natively, rethrows any exception message the native side left in the
	 * holder, then marks the cached instance deleted and drops it from the cache.
	 */
	public static void deleteLandmarkStoreImpl(String storeNameDummy, LandmarkStoreExceptionImpl landexcpDummy)
	throws java.io.IOException, LandmarkException
	{
		Logger.log(486539535, 67108864, "Inside deleteLandmarkStoreImpl");

		Manager.storeNameDummy = storeNameDummy;
		Manager.landexcpDummy = landexcpDummy;

		Runnable r = new Runnable()
		{
			public void run()
			{
				LandmarkStoreImpl.nDeleteLandmarkStore(Manager.storeNameDummy,Manager.landexcpDummy);
			}
		};
		// The checks that follow read what the runnable left in the exception holder.
		Device.syncExec(r);

		if(landexcpDummy != null && landexcpDummy.currentException != null)
		{
			String message = new String(landexcpDummy.currentException);
			// The message is cleared before rethrowing so the same holder does not report it again
			// on a later call.
			landexcpDummy.currentException = null;
			LandmarkStoreImpl.throwExceptionJNI(message);
		}

		if(Landmarkhashtable==null)
		{
			System.out.println("there is no entry in the HashTable----- HashTable is empty");
		}
		else if(Landmarkhashtable!=null && Landmarkhashtable.containsKey(storeNameDummy))
		{
			((LandmarkStoreImpl)Landmarkhashtable.get(storeNameDummy)).setIsDeleted();
			Landmarkhashtable.remove(storeNameDummy);
		}
		else
		{
			System.out.println( "There is no entry in HashTable corresponding to storeName");
		}
	}

	/**
	 * Has four paths: no cache yet, named store already cached, null name (cached under
	 * "MyLandMarkStore"), and named store not cached. All but the cached path open the store
	 * natively and cache it only when the handle is nonzero.
	 */
	public static  LandmarkStoreImpl LandmarkStoregetInstance(String storeNameDummy, LandmarkStoreExceptionImpl landexcpDummy)
	{
		Logger.log(486539535, 67108864, "calling LandmarkStoregetInstance of Manager--->start()");

		// Reset so that a handle from an earlier call cannot be read as this call's result.
		nativeHandle = 0;
		Manager.storeNameDummy = storeNameDummy;
		Manager.landexcpDummy = landexcpDummy;

		if(Landmarkhashtable==null){
			Logger.log(486539535, 67108864, "Inside LandmarkStoregetInstance__Manager 148");
			Landmarkhashtable=new Hashtable();

			Runnable r = new Runnable()
			{
				public void run()
				{
					// ngetMaxInstId is asked only when a store was actually returned.
					nativeHandle = LandmarkStoreImpl.nGetInstance(Manager.storeNameDummy,Manager.landexcpDummy);
					if (nativeHandle != 0){
						nextId = LandmarkStoreImpl.ngetMaxInstId(nativeHandle);
					}
				}
			};
			Device.syncExec(r);
			Logger.log(486539535, 67108864, "LandmarkStoregetInstance java check point 1");
			if(landexcpDummy != null && landexcpDummy.currentException != null)
			{
				String message = new String(landexcpDummy.currentException);
				landexcpDummy.currentException = null;
				LandmarkStoreImpl.throwExceptionJNI(message);
			}
			// A null name is cached under "MyLandMarkStore". The native call above still received
			// null through the static field, because only the local is reassigned.
			if (storeNameDummy == null)
				storeNameDummy="MyLandMarkStore";

			// With a zero handle nothing is cached, so the next call for the same name goes to
			// native code again.
			if(nativeHandle != 0){
				LandmarkStoreImpl defaultInstanceImpl = new LandmarkStoreImpl(nativeHandle,nextId);
				Landmarkhashtable.put(storeNameDummy,defaultInstanceImpl);
				return defaultInstanceImpl;
			}
			else
				return null;

		}
		else if((Landmarkhashtable!=null) && (storeNameDummy!=null) && (Landmarkhashtable.containsKey(storeNameDummy)))
		{
			// Later calls for the same name return this same instance until
			// deleteLandmarkStoreImpl removes it from the cache.
			LandmarkStoreImpl existingInstanceImpl = (LandmarkStoreImpl)Landmarkhashtable.get(storeNameDummy);
			return existingInstanceImpl;
		}
		else if((Landmarkhashtable!=null) && (storeNameDummy == null))
		{
			// Only the local cache key changes here; Manager.storeNameDummy stays null, so the
			// native lookup below also receives null.
			storeNameDummy="MyLandMarkStore";
			if(Landmarkhashtable.containsKey(storeNameDummy))
			{
				LandmarkStoreImpl existingInstanceImpl = (LandmarkStoreImpl)Landmarkhashtable.get(storeNameDummy);
				return existingInstanceImpl;

			}else
			{
				Runnable r = new Runnable()
				{
					public void run()
					{
						nativeHandle = LandmarkStoreImpl.nGetInstance(Manager.storeNameDummy,Manager.landexcpDummy);
						if (nativeHandle != 0){
							nextId = LandmarkStoreImpl.ngetMaxInstId(nativeHandle);
						}
					}
				};
				Device.syncExec(r);
				if(landexcpDummy != null && landexcpDummy.currentException != null)
				{
					String message = new String(landexcpDummy.currentException);
					landexcpDummy.currentException = null;
					LandmarkStoreImpl.throwExceptionJNI(message);
				}
				// With no store, null is returned and the cache is left unchanged.
				if(nativeHandle == 0)
					return null;
				LandmarkStoreImpl defaultInstanceImpl = new LandmarkStoreImpl(nativeHandle,nextId);
				Landmarkhashtable.put(storeNameDummy,defaultInstanceImpl);
				return defaultInstanceImpl;
			}
		}
		else{
			Logger.log(486539535, 67108864, "Inside LandmarkStoregetInstance__Manager 165");
			Runnable r = new Runnable()
			{
				public void run()
				{
					nativeHandle = LandmarkStoreImpl.nGetInstance(Manager.storeNameDummy,Manager.landexcpDummy);
					if (nativeHandle != 0){
						nextId = LandmarkStoreImpl.ngetMaxInstId(nativeHandle);
					}
				}
			};

			Device.syncExec(r);
			if(landexcpDummy != null && landexcpDummy.currentException != null)
			{
				String message = new String(landexcpDummy.currentException);
				landexcpDummy.currentException = null;
				LandmarkStoreImpl.throwExceptionJNI(message);
			}
			if (storeNameDummy == null) storeNameDummy="MyLandMarkStore";
			if(nativeHandle != 0)
			{
				LandmarkStoreImpl defaultInstanceImpl = new LandmarkStoreImpl(nativeHandle,nextId);
				Landmarkhashtable.put(storeNameDummy,defaultInstanceImpl);
				return defaultInstanceImpl;}
			else
				return null;

		}

	}//getInstance

	/**
	 * Set once the native library has loaded; initialize checks it so the library is loaded only
	 * once.
	 */
	private static boolean isJsrLoad   = false;
	public  static boolean isDefaultProviderLoad= false;

	public static defaultLocationListener defaultListener;    //Default Listener
	public static LocationProviderImpl defaultProvider;       //Default Provider
	public static defaultLocationListener defaultRunnable;    //Default Listener
	public static Thread defaultThread;                       //Default Thread

	public static synchronized boolean isJsrLoaded(){
		return isJsrLoad;
	}
	public static synchronized void setJsrLoaded(boolean isJsrLoad){
		Manager.isJsrLoad = isJsrLoad;
	}

	/**
	* <code>BinaryHeap for default provider</code>
	*/
	public static BinaryHeap heap = new BinaryHeap();

	/**
	 * Newest fix, valid or not. setDefaultListener seeds it from native code, and posted runnables
	 * read it when they run.
	 */
	public static Location updatedLocation         = null;
	/**
	 * Serialises locationUpdated, so the two fix slots and both proximity lists are updated by one
	 * fix at a time.
	 */
	private static Object lock_update              = new Object();
	private static Location lastKnownLocation      = null;
	private static boolean isDefaultListenerSet    = false;
	private static boolean calling                 = false;
	private static boolean isManagerThread         = false;
	private static int stateLp;
	private static long lastKnownLocationTime      = 0;
	/**
	 * Count of synchronous requests in progress. noSynchronousCall treats any value of 0 or below
	 * as none pending.
	 */
	private static int numSynchronousCalls         = 0;
	/**
	 * Objects that synchronous callers wait on; locationUpdated notifies each of them when a valid
	 * fix arrives.
	 */
	private static Vector syncCalls                = new Vector();
	/**
	 * The manager thread waits on this while the heap is empty; resetMidlet notifies it so the
	 * thread can exit.
	 */
	public static Object lock_thread              = new Object();
	/**
	 * Used for timed waits until a request is due; notifying it cuts the wait short.
	 */
	public static Object lock_sleep               = new Object();
	/**
	 * Shared holder for the request currently being served. heap.checkEntity is given it to test
	 * whether that request is still queued.
	 */
	static final AsyncRequestTime requestEntityMidlet = new AsyncRequestTime(null,0);

	public static synchronized boolean isDefaultProviderLoaded()
	{
		if(isDefaultProviderLoad==true)
			return true;
		else
			return false;
	}

	/**
	 * Runs LocationProviderImpl.initialize at most once. Both methods are static synchronized, so
	 * two threads cannot initialize at the same time.
	 */
	public static synchronized void defaultProviderLoaded()
	{
		if(!isDefaultProviderLoaded())
		{
			Logger.log(486539535, 67108864, "JSR 179 Manager initialize LocationProviderImpl.initialize -- call \n");
			LocationProviderImpl.initialize();
			isDefaultProviderLoad= true;
			Logger.log(486539535, 67108864, "JSR 179 Manager initialize LocationProviderImpl.initialize -- end \n");
		}
	}

	/**
	 * If loading "locapi" throws IOException, the trace is printed, isJsrLoad stays false and a
	 * later initialize tries again; the provider is initialized either way.
	 */
	public static synchronized void initialize()
	{
		try {
			if (isJsrLoaded() == false) {
				Logger.log(486539535, 67108864, "Location API loading --- \n");
				VM.loadLibrary("locapi");
				setJsrLoaded(true);
				Logger.log(486539535, 67108864, "Location API loading is completed \n");
			}
		} catch(IOException locExp) {
			locExp.printStackTrace();
		}

		defaultProviderLoaded();
	}

	/**
	 * Installs defaultListener on the default provider once. isDefaultListenerSet prevents a
	 * second install until set_isDefaultListener(false) clears it.
	 */
	public static synchronized void setDefaultListener()
	{
		Logger.log(486539535, 67108864, "Manager:: 414");
		if(!isDefaultListenerSet())
		{
			if(!isDefaultProviderLoaded())
			{
				Logger.log(486539535, 67108864, "Manager:: 419");
				defaultProviderLoaded();
			}
			defaultListener  = new defaultLocationListener();

			// The seed from native code replaces any earlier updatedLocation before the listener
			// starts delivering fixes.
			updatedLocation = LocationProviderImpl.nGetDummyLocation();

			setManagerCalling(true);
			defaultProvider.setLocationListener(defaultListener,3,2,1);
			isDefaultListenerSet=true;
			Logger.log(486539535, 67108864, "Manager:: 569");
		}
	}

	/**
	 * Starts the single manager thread. The flag keeps a second thread from starting until
	 * resetMidlet clears it after the heap empties.
	 */
	public static synchronized void startManagerThread()
	{
		Logger.log(486539535, 67108864, "Manager:: 434");
		if(!isManagerThread)
		{
			defaultRunnable =new defaultLocationListener();
			defaultThread = new Thread(defaultRunnable);
			Logger.log(486539535, 67108864, "Manager Thread Start:: 437");
			defaultThread.start();
			set_isManagerThreadStart(true);
		}
		Logger.log(486539535, 67108864, "Manager:: 586");
	}

	public static synchronized void setStateM(int state)
	{
		// providerStateChanged also writes stateLp directly, without taking this lock.
		stateLp = state;
	}

	public static synchronized int getStateM()
	{
		return stateLp;
	}

	public static synchronized boolean isDefaultListenerSet()
	{
		return isDefaultListenerSet;
	}

	public static synchronized boolean isManagerThreadStart()
	{
		return isManagerThread;
	}
	public static synchronized void set_isManagerThreadStart(boolean flag)
	{
		isManagerThread = flag;
	}
	public static synchronized boolean isManagerCalling()
	{
		return calling;
	}

	public static synchronized void setManagerCalling(boolean flag)
	{
		calling = flag;
	}

	public static synchronized void incrementSynchronousCall()
	{
		numSynchronousCalls++;
	}
	public static synchronized void decrementSynchronousCall()
	{
		numSynchronousCalls--;
		Logger.log(486539535, 67108864, "No of Sync calls::" +numSynchronousCalls);
	}

	public static synchronized int noSynchronousCall()
	{
		// Returns an int flag, 1 when nothing is pending and 0 otherwise; callers compare it with
		// 1.
		if(numSynchronousCalls<=0)
			return 1;
		return 0;
	}
	public static synchronized void addSyncEntry(Object obj)
	{
		syncCalls.addElement(obj);
	}

	public static synchronized void removeSyncEntry(Object obj)
	{
		// Vector.removeElement drops only the first entry equal to obj.
		syncCalls.removeElement(obj);
		Logger.log(486539535, 67108864, "No of Sync locs::"+syncCalls.size());
	}

	public static synchronized void set_isDefaultListener(boolean flag)
	{
		isDefaultListenerSet = flag;
	}

	public static synchronized int getStateDefaultLp()
	{
		return stateLp;
	}
	public static synchronized LocationListener getDefaultLocationListener()
	{
		return defaultListener;
	}

	public static synchronized Location getupdatedLocation()
	{
		return updatedLocation;
	}
	public static synchronized Location getLastLocation()
	{
		return lastKnownLocation;
	}
	public static synchronized long getLastLocationTime()
	{
		return lastKnownLocationTime;
	}
	/**
	 * Removes the midlet's requests and proximity entries, stops the manager thread once the heap
	 * is empty, and detaches the default listener when nothing else needs fixes. With a null
	 * midlet the heap is untouched and no proximity entry matches, so nothing is removed.
	 */
	public static synchronized void resetMidlet(MidletEntity mEntity,LocationProvider lp)
	{
		if(mEntity!=null)
			heap.delete(mEntity);

		if(heap.getSize()<=0)
		{
			// threadKill is set before the notifies, so the thread woken from either wait sees it
			// and leaves run.
			threadKill=true;
			synchronized(lock_thread)
			{
				Logger.log(486539535, 67108864, "RESET:: 698");
				lock_thread.notify();
			}
			// Both locks are notified because the thread may be idle on lock_thread or waiting for
			// a due time on lock_sleep.
			synchronized(lock_sleep)
			{
				Logger.log(486539535, 67108864, "RESET:: 702");
				lock_sleep.notify();
			}
			set_isManagerThreadStart(false);
		}

		if(ProximityInfoVector!=null)
		{
			Logger.log(486539535, 67108864, "RESET:: 711");
			int i=0;
			while(i<ProximityInfoVector.size())
			{
				if(((ProximityInfo)ProximityInfoVector.elementAt(i)).mEntity.equals(mEntity))
				{
					ProximityInfoVector.removeElementAt(i);
					continue;
				}
				i++;
			}
		}
		if(OutofProximityRangeVector!=null)
		{
			Logger.log(486539535, 67108864, "RESET:: 727");
			int i=0;
			while(i<OutofProximityRangeVector.size())
			{
				if(((ProximityInfo)OutofProximityRangeVector.elementAt(i)).mEntity.equals(mEntity))
				{
					OutofProximityRangeVector.removeElementAt(i);
					continue;
				}
				i++;
			}
		}

		if(heap.getSize()<=0)
		{
			if((Manager.noSynchronousCall()==1) && (isProximityRegistered()==false))
			{
				Logger.log(486539535, 67108864, "RESET:: 746");
				if(isDefaultListenerSet())
				{
					setManagerCalling(true);
					defaultProvider.setLocationListener(null,3,2,1);
					setManagerCalling(false);
				}
			}
		}
	}

	/**
	 * Serves as both the provider's LocationListener and the manager thread's Runnable. All the
	 * state it uses is static, so defaultListener and defaultRunnable share it.
	 */
	private static class defaultLocationListener implements LocationListener,Runnable
	{
		public void locationUpdated(LocationProvider provider, Location location)
		{
			// Two fixes are kept. updatedLocation is the newest, and lastKnownLocation is the
			// newest valid one at a new position, with lastKnownLocationTime set to its own
			// timestamp in milliseconds.
			synchronized(lock_update)
			{
				Logger.log(486539535, 67108864, "Manager:: 520");
				Logger.log(486539535, 67108864, "Location data::latitude::"+""+location.isValid());
				// First valid fix with both slots empty fills both slots.
				if((location!=null)  && (location.isValid()) && (lastKnownLocation==null) && (updatedLocation==null))
				{
					updatedLocation       = location;
					lastKnownLocation      = location;
					lastKnownLocationTime =updatedLocation.getTimestamp();
				}
				else if(location!=null && !location.isValid())
				{
					// An invalid fix replaces only the newest slot; lastKnownLocation is filled
					// only when empty, so it keeps the last valid fix.
					updatedLocation = location;
					if(lastKnownLocation==null)
					{
						lastKnownLocation = location;
						lastKnownLocationTime =updatedLocation.getTimestamp();
					}
				}
				else if((location!=null) && (location.isValid()) && (updatedLocation!=null) && (!updatedLocation.isValid()))
				{
					// First valid fix after an invalid one fills both slots and restarts the age
					// clock.
					updatedLocation       = location;
					lastKnownLocation      = updatedLocation;
					lastKnownLocationTime =updatedLocation.getTimestamp();
				}
				else if(location!=null && location.isValid() && updatedLocation.isValid() && (updatedLocation.getQualifiedCoordinates().getAltitude()==location.getQualifiedCoordinates().getAltitude())
						&& (updatedLocation.getQualifiedCoordinates().getLatitude()==location.getQualifiedCoordinates().getLatitude()) && (updatedLocation.getQualifiedCoordinates().getLongitude()==location.getQualifiedCoordinates().getLongitude()))
				{
					// A valid fix at the same coordinates replaces only updatedLocation, so the
					// age clock keeps the first arrival. Example: same spot at 10000 ms and 20000
					// ms leaves lastKnownLocationTime at 10000.
					updatedLocation       = location;
				}
				else
				{
					Logger.log(486539535, 67108864, "getlast:: 849");
					// A fix at a new position replaces both slots.
					updatedLocation=location;
					lastKnownLocation = updatedLocation;
					lastKnownLocationTime =updatedLocation.getTimestamp();
				}

				Logger.log(486539535, 67108864, "Manager:: 521");

				// Synchronous waiters are woken only by a valid fix; invalid fixes leave them
				// waiting.
				if( (updatedLocation!=null)  && (updatedLocation.isValid()))
				{
					for(int i=0;i<syncCalls.size();i++)
					{
						Logger.log(486539535, 67108864, "Manager:: 835");
						Object o  = syncCalls.elementAt(i);
						synchronized(o)
						{
							o.notify();
						}
					}
				}
				Logger.log(486539535, 67108864, "Manager:: 844");
				// The proximity events carry this fix, not a later one.
				final Location fix = updatedLocation;
				// Entry pass. It runs before the exit pass, so an entry moved to the exit list by
				// this fix is inside its radius and stays there until a later, farther fix.
				if( ProximityInfoVector != null && ProximityInfoVector.size()>0 && updatedLocation != null && updatedLocation.isValid()
					&& updatedLocation.getQualifiedCoordinates()!=null)
				{
					int i = 0;
					while(i<ProximityInfoVector.size())
					{
						// Inside means a distance no greater than the radius. With radius 100 m, a
						// fix 80 m away enters and a fix exactly 100 m away also counts as inside.
						if((computeDistance(((ProximityInfo)ProximityInfoVector.elementAt(i)).coordinate.getLatitude(), ((ProximityInfo)ProximityInfoVector.elementAt(i)).coordinate.getLongitude(),updatedLocation.getQualifiedCoordinates().getLatitude(),updatedLocation.getQualifiedCoordinates().getLongitude()))<=(((ProximityInfo)ProximityInfoVector.elementAt(i)).proximityRadius))
						{
							ProximityInfoObject.coordinate     = ((ProximityInfo)ProximityInfoVector.elementAt(i)).coordinate;
							ProximityInfoObject.mEntity        = ((ProximityInfo)ProximityInfoVector.elementAt(i)).mEntity;
							ProximityInfoObject.piListener     = ((ProximityInfo)ProximityInfoVector.elementAt(i)).piListener;
							ProximityInfoObject.proximityRadius= ((ProximityInfo)ProximityInfoVector.elementAt(i)).proximityRadius;
							final ProximityInfo entered = (ProximityInfo)ProximityInfoVector.elementAt(i);

							ProximityInfoObject.mEntity.postRunnable(
							new Runnable()
							{
								public void run()
								{
									Logger.log(486539535, 67108864, " [JAVA] callbackproximity  --> call :  \n");
									entered.piListener.proximityEvent(entered.coordinate,fix);
								}
							});

							// A fresh entry with the same four fields goes to the exit list, since
							// the shared holder is overwritten on the next match.
							ProximityInfo awaitingExit= new ProximityInfo(ProximityInfoObject.mEntity,ProximityInfoObject.piListener,ProximityInfoObject.coordinate,ProximityInfoObject.proximityRadius);

							if(null == OutofProximityRangeVector )
							{
								OutofProximityRangeVector  = new Vector();
								OutofProximityRangeVector.addElement(awaitingExit);
							}
							else
							{
								OutofProximityRangeVector.addElement(awaitingExit);
							}
							// Removed without advancing i, so the element that shifts into slot i
							// is tested next.
							ProximityInfoVector.removeElementAt(i);
							continue;
						}
						i++;
					}
				}
				if(OutofProximityRangeVector!=null && OutofProximityRangeVector.size()>0 && updatedLocation != null && updatedLocation.isValid()
					&& updatedLocation.getQualifiedCoordinates()!=null)
				{
					int i = 0;
					while(i<OutofProximityRangeVector.size())
					{
						// Exit fires only when the distance exceeds the radius. With radius 100 m,
						// a later fix at 150 m exits.
						if((computeDistance(((ProximityInfo)OutofProximityRangeVector.elementAt(i)).coordinate.getLatitude(), ((ProximityInfo)OutofProximityRangeVector.elementAt(i)).coordinate.getLongitude(),updatedLocation.getQualifiedCoordinates().getLatitude(),updatedLocation.getQualifiedCoordinates().getLongitude()))>(((ProximityInfo)OutofProximityRangeVector.elementAt(i)).proximityRadius))
						{
							outOfProximityInfoObject.coordinate     = ((ProximityInfo)OutofProximityRangeVector.elementAt(i)).coordinate;
							outOfProximityInfoObject.mEntity        = ((ProximityInfo)OutofProximityRangeVector.elementAt(i)).mEntity;
							outOfProximityInfoObject.piListener     = ((ProximityInfo)OutofProximityRangeVector.elementAt(i)).piListener;
							outOfProximityInfoObject.proximityRadius= ((ProximityInfo)OutofProximityRangeVector.elementAt(i)).proximityRadius;
							final ProximityInfo left = (ProximityInfo)OutofProximityRangeVector.elementAt(i);
							outOfProximityInfoObject.mEntity.postRunnable(
							new Runnable()
							{
								public void run()
								{
									Logger.log(486539535, 67108864, " [JAVA] callbackproximity event outgoing --> call :  \n");
									left.piListener.proximityEvent(left.coordinate,fix);
								}
							});
							// After its exit event the entry is dropped from both lists, so a
							// registration yields one entry event and one exit event.
							OutofProximityRangeVector.removeElementAt(i);
							continue;
						}
						i++;
					}
					// Once the last exit is reported and nothing else needs fixes, the default
					// listener is detached.
					if((heap.getSize()<=0) && (Manager.noSynchronousCall()==1) && (Manager.isProximityRegistered()==false))
					{
						Logger.log(486539535, 67108864, "manager:: 938");
						if(isDefaultListenerSet())
						{
							setManagerCalling(true);
							defaultProvider.setLocationListener(null,3,2,1);
							setManagerCalling(false);
						}
						Logger.log(486539535, 67108864, "manager:: 946");
					}
				}
			}
		}

		public void providerStateChanged(LocationProvider provider, int newState)
		{
			Logger.log(486539535, 67108864,"Manager PROVIDERSTATE:: 874");
			// Each posted runnable reports the state it was posted with.
			stateLp = newState;
			final int state = newState;
			AsyncRequestEntity cEntity;
			// The size is read once; requests added or removed during the loop are not reflected.
			int size = heap.getSize();
			Logger.log(486539535, 67108864, "Manager:: 878");

			// No state callbacks are posted once threadKill is set.
			if(size>0 && threadKill==false)
			{
				// The loop covers heap indexes 0 to size-1: it posts for the current request, then
				// loads element i. With size 3 it posts for elements 0, 1 and 2.
				AsyncRequestTime queued = heap.getElementAt(0);

				Logger.log(486539535, 67108864, "Manager:: 885");
				cEntity = queued.getAsyncRequestEntity();
				MidletEntity mEntity = cEntity.midlet;
				final AsyncRequestTime cTime = new AsyncRequestTime(cEntity,0);
				Logger.log(486539535, 67108864, "MIDLET INTRVAL PROVIDERSTATE::"+cTime.requestEntity.interval);

				// One runnable is posted per queued request to that request's midlet. cTime's
				// requestEntity is reassigned on each pass, so each runnable keeps its own request.
				for(int i=1;i<=size;i++)
				{
					final AsyncRequestEntity request = cTime.getAsyncRequestEntity();
					Runnable    task = new Runnable()
					{
						public void run()
						{
							Logger.log(486539535, 67108864, " [JAVA] callbackproviderstateupdate --> call :  \n");
							request.listener.providerStateChanged(request.lp,state);
						}
					};

					// Each runnable goes to the midlet that owns that request, since mEntity is
					// reloaded with each element.
					mEntity.postRunnable(task);

					if(i<size)
					{
						Logger.log(486539535, 67108864, "Manager:: 896");
						queued = heap.getElementAt(i);
						cEntity = queued.getAsyncRequestEntity();
						mEntity = cEntity.midlet;
						cTime.requestEntity = cEntity;
					}
				}

				Logger.log(486539535, 67108864, "Manager:: 903");
			}
			Logger.log(486539535, 67108864, "Manager:: 906");
		}

		/**
		 * Loops until threadKill: idle while the heap is empty, serve the earliest request,
		 * reschedule it, rebuild the heap.
		 */
		public void run()
		{
			while(threadKill==false)
			{
				Logger.log(486539535, 67108864, "Thread Enter:: 620");
				Logger.log(486539535, 67108864, "Manager HEAP SIZE::"+heap.getSize());
				while(threadKill==false && heap.getSize()<=0)
				{
					try
					{
						synchronized(lock_thread)
						{
							Logger.log(486539535, 67108864, "Manager:: 626");
							// This wait has no timeout; only a notify on lock_thread ends it, and
							// resetMidlet sends one.
							lock_thread.wait();
							Logger.log(486539535, 67108864, "Manager:: 629");
						}
					}
					catch(Exception e)
					{
						System.out.println("Exception caught123345"+e);
					}
				}
				Logger.log(486539535, 67108864, "Manager:: 582");

				if(threadKill==false && heap.getSize()>0)
				{
					Logger.log(486539535, 67108864, "check NULL");
					// This is the request with the earliest due time. Its entity and time are
					// copied into the shared requestEntityMidlet; every runnable posted below
					// delivers to cEntity, this request's own entity.
					final AsyncRequestTime cTime      = heap.getSmallest();
					final AsyncRequestEntity cEntity  = cTime.getAsyncRequestEntity();
					requestEntityMidlet.requestEntity = cEntity;
					requestEntityMidlet.time = cTime.time;

					Logger.log(486539535, 67108864, "time::"+requestEntityMidlet.time);

					final MidletEntity mEntity        = requestEntityMidlet.requestEntity.midlet;
					long sleep = 0;

					// Milliseconds until the request is due, or 0 when already overdue. Example:
					// due 5000 ms from now gives sleep 5000.
					if((requestEntityMidlet.time - System.currentTimeMillis())>0)
						sleep = requestEntityMidlet.time - System.currentTimeMillis();

					Logger.log(486539535, 67108864, "Manager:: 1217 sleep:: "+sleep);
					long updatedTime = 0;
					boolean earlyFix = false;
					Logger.log(486539535, 67108864, "JUST BEFORE CHECKING:"+requestEntityMidlet.requestEntity.interval);
					// A request with interval 0 skips both the wait and the delivery block below.
					if(requestEntityMidlet.requestEntity.interval!=0)
					{
						try
						{
							Logger.log(486539535, 67108864,"Manager Sleep :: "+sleep);

							// Flag 1 marks a request that has had its first delivery, so it waits
							// the whole remaining time in one wait. Flag 0 waits in slices and
							// checks for a first valid fix after each one.
							if(sleep>3000)
							{
								if(requestEntityMidlet.requestEntity.flag==1)
								{
									try
									{
										synchronized(lock_sleep)
										{
											if(sleep!=0)
												lock_sleep.wait(sleep);
										}
										// A set threadKill after the wait ends run entirely.
										if(threadKill==true)
										{
											Logger.log(486539535, 67108864, "Hurray woke up");
											return;
										}
									}
									catch(Exception e)
									{
										System.out.println("Exception caught"+e);
									}
								}
								else
								{
									// sleep in slices of at most 3 seconds until a valid first fix arrives
									while(sleep>0)
									{
										// Slices of 3000 ms with a final partial slice: sleep 7500
										// waits 3000, 3000 and then 1500. Setting sleep to -1
										// after the partial slice ends the loop.
										if(sleep<3000)
										{
											try
											{
												synchronized(lock_sleep)
												{
													lock_sleep.wait(sleep);
												}
												if(threadKill==true)
												{
													Logger.log(486539535, 67108864, "Hurray woke up");
													// The break leaves only the slice loop; the
													// threadKill checks further down then skip delivery
													// and rescheduling.
													break;
												}
											}
											catch(Exception e)
											{
												System.out.println("Exception caught"+e);
											}
											sleep = -1;
										}
										else
										{
											try
											{
												synchronized(lock_sleep)
												{
													lock_sleep.wait(3000);
												}
												if(threadKill==true)
												{
													Logger.log(486539535, 67108864, "Hurray woke up");
													break;
												}
											}
											catch(Exception e)
											{
												System.out.println("Exception caught"+e);
											}
											sleep = sleep -3000;
										}

										// A valid fix seen between slices ends the wait early and
										// records when it was seen, for rescheduling.
										if(requestEntityMidlet.requestEntity.flag==0 && updatedLocation!=null && updatedLocation.isValid())
										{
											Logger.log(486539535, 67108864,"valid update first time");
											updatedTime = System.currentTimeMillis();
											earlyFix = true;
											break;
										}
									}
								}
							}
							else
							{
								if(requestEntityMidlet.requestEntity.flag==1)
								{
									try
									{
										synchronized(lock_sleep)
										{
											if(sleep!=0)
												lock_sleep.wait(sleep);
										}
										if(threadKill==true)
										{
											Logger.log(486539535, 67108864, "Hurray woke up");
											return;
										}
									}
									catch(Exception e)
									{
										System.out.println("Exception caught"+e);
									}
								}
								else
								{
									// Already due with a valid fix at hand, so the early-fix time
									// is taken now.
									if((sleep==0)&&(requestEntityMidlet.requestEntity.flag==0) && (updatedLocation!=null && updatedLocation.isValid()))
									{
										Logger.log(486539535, 67108864,"valid update first time");
										updatedTime = System.currentTimeMillis();
										earlyFix = true;
									}
									// Slices shrink for short waits: up to 1000 ms waits the
									// remainder, below 2000 waits 1000, up to 3000 waits 2000.
									// Sleep 2500 waits 2000, then 500.
									while(sleep>0)
									{
										if(sleep<=1000)
										{
											try
											{
												synchronized(lock_sleep)
												{
													lock_sleep.wait(sleep);
												}
												if(threadKill==true)
												{
													Logger.log(486539535, 67108864, "Hurray woke up");
													break;
												}
											}
											catch(Exception e)
											{
												System.out.println("Exception caught"+e);
											}
											sleep = -1;
										}
										else if(sleep<2000)
										{
											try
											{
												synchronized(lock_sleep)
												{
													lock_sleep.wait(1000);
												}
												if(threadKill==true)
												{
													Logger.log(486539535, 67108864, "Hurray woke up");
													break;
												}
											}
											catch(Exception e)
											{
												System.out.println("Exception caught"+e);
											}
											sleep = sleep -1000;
										}
										else if(sleep<=3000)
										{
											try
											{
												synchronized(lock_sleep)
												{
													lock_sleep.wait(2000);
												}
												if(threadKill==true)
												{
													Logger.log(486539535, 67108864, "Hurray woke up");
													break;
												}
											}
											catch(Exception e)
											{
												System.out.println("Exception caught"+e);
											}
											sleep = sleep -2000;
										}

										if(requestEntityMidlet.requestEntity.flag==0 && updatedLocation!=null && updatedLocation.isValid())
										{
											Logger.log(486539535, 67108864,"valid update first time");
											updatedTime = System.currentTimeMillis();
											earlyFix = true;
											break;
										}
									}
								}
							}

							Logger.log(486539535, 67108864, "Manager:: 648");
						}
						catch(Exception e)
						{
							System.out.println("SLEEP:: Exception caught"+e);
						}
						Logger.log(486539535, 67108864, "Callback called::"+ System.currentTimeMillis());

					}

					// Delivery happens only if the request is still queued, since resetMidlet may
					// have removed it during the wait.
					if((heap.getSize()>0) && (threadKill==false) && (heap.checkEntity(requestEntityMidlet)) && (requestEntityMidlet.requestEntity.interval!=0))
					{
						// The posted runnables that pass updatedLocation read the static field
						// when they run, so they deliver whichever fix is newest at that moment.
						Location location = updatedLocation;

						if((requestEntityMidlet.requestEntity.flag==0))
						{
							Logger.log(486539535, 67108864, "Manager:: 657");

							// maxAge is in seconds and the timestamps in milliseconds. With maxAge
							// 30 and a fix 12000 ms old, 12000 < 30000, so the cached fix is
							// delivered.
							if((lastKnownLocation!=null) && (lastKnownLocation.isValid()) && ((System.currentTimeMillis()-lastKnownLocationTime)<(requestEntityMidlet.requestEntity.maxAge*1000)))
							{
								Logger.log(486539535, 67108864, "Manager:: 660");

								Runnable task = new Runnable()
								{
									public void run()
									{
										cEntity.listener.locationUpdated(cEntity.lp,lastKnownLocation);
									}
								};

								mEntity.postRunnable(task);
								// After the first delivery the request switches to the flag 1 path
								// on later passes.
								requestEntityMidlet.requestEntity.flag = 1;
								Logger.log(486539535, 67108864, "Manager:: 667");
							}
							else
							{
								if(location!=null && location.isValid())
								{
									if(location!=null && location.isValid())
									{
										Logger.log(486539535, 67108864, "Manager:: 683");

										Runnable task = new Runnable()
										{
											public void run()
											{
												cEntity.listener.locationUpdated(cEntity.lp,updatedLocation);
											}
										};
										mEntity.postRunnable(task);
										requestEntityMidlet.requestEntity.flag = 1;
										Logger.log(486539535, 67108864, "Manager:: 690");
									}
								}
								else
								{
									Logger.log(486539535, 67108864, "Manager:: 672");

									// An invalid or missing fix is still delivered, but the flag
									// stays 0, so the next pass again waits in slices for a first
									// valid fix.
									Runnable task = new Runnable()
									{
										public void run()
										{
											cEntity.listener.locationUpdated(cEntity.lp,updatedLocation);
										}
									};
									mEntity.postRunnable(task);
									Logger.log(486539535, 67108864, "Manager:: 677");
								}
							}
						}
						else
						{
							Logger.log(486539535, 67108864, "Manager:: 696");
							// cEntity is the same request held in requestEntityMidlet, so this
							// maxAge belongs to the request being served.
							if(lastKnownLocation!=null && ((System.currentTimeMillis()-lastKnownLocationTime)<(cEntity.maxAge*1000)))
							{
								Logger.log(486539535, 67108864, "Manager:: 699");
								Runnable task = new Runnable()
								{
									public void run()
									{
										cEntity.listener.locationUpdated(cEntity.lp,lastKnownLocation);
									}
								};
								mEntity.postRunnable(task);
								Logger.log(486539535, 67108864, "Manager:: 705");
							}
							else if(!location.isValid())
							{
								Logger.log(486539535, 67108864, "Manager:: 709");
								// Polls updatedLocation without waiting until due time plus
								// timeout seconds have passed. Example: time 100000 and timeout 5
								// poll until 105000 ms, then the current fix is delivered anyway.
								boolean gotit = false;

								// wait until the request times out for a valid location
								while(System.currentTimeMillis()<(requestEntityMidlet.getTime()+(requestEntityMidlet.requestEntity.timeout)*1000))
								{
									Logger.log(486539535, 67108864, "Manager:: 712");

									if(updatedLocation.isValid())
									{
										Logger.log(486539535, 67108864, "Manager:: 715");

										Runnable task = new Runnable()
										{
											public void run()
											{
												cEntity.listener.locationUpdated(cEntity.lp,updatedLocation);
											}
										};

										mEntity.postRunnable(task);

										Logger.log(486539535, 67108864, "Manager:: 721");

										gotit = true;
										break;
									}
								}
								if(gotit==false)
								{
									Runnable    task = new Runnable()
									{
										public void run()
										{
											cEntity.listener.locationUpdated(cEntity.lp,updatedLocation);
										}
									};
									mEntity.postRunnable(task);
									Logger.log(486539535, 67108864, "Manager:: 1324");
								}
								Logger.log(486539535, 67108864, "Manager:: 724");
							}
							else if(location.isValid())
							{
								Logger.log(486539535, 67108864, "Manager:: 728");
								Runnable task = new Runnable()
								{
									public void run()
									{
										Logger.log(486539535, 67108864, " [JAVA] callbackLocationUpdate --> call :  \n");
										cEntity.listener.locationUpdated(cEntity.lp,updatedLocation);
									}
								};
								mEntity.postRunnable(task);
								Logger.log(486539535, 67108864, "Manager:: 735");
							}
						}
					}
					Logger.log(486539535, 67108864, "Manager:: 738");

					// Rescheduling happens only while the request is still queued. Example: due at
					// 100000 with interval 10 gives 110000; an early fix seen at 98000 gives
					// 108000 instead.
					if((heap.getSize()>0) && (threadKill==false) && (heap.checkEntity(requestEntityMidlet)))
					{
						if(requestEntityMidlet.requestEntity.flag==0)
						{
							cTime.time = requestEntityMidlet.time + requestEntityMidlet.requestEntity.interval*1000;
						}
						else
						{
							if(earlyFix==false)
							{
								cTime.time = requestEntityMidlet.time+requestEntityMidlet.requestEntity.interval*1000;
							}
							else
							{
								cTime.time = updatedTime+requestEntityMidlet.requestEntity.interval*1000;
								Logger.log(486539535, 67108864, "time updates after first update::"+cTime.time);
								// Cleared so the next request does not inherit this early-fix
								// time.
								earlyFix=false;
							}
						}
						Logger.log(486539535, 67108864, "time updates::"+cTime.time);
					}

					// cTime's due time was changed in place, so the heap order is rebuilt before
					// the next pass reads the smallest entry.
					heap.BUILD_MIN_HEAP();
					Logger.log(486539535, 67108864, "Manager:: 746");
				}
			}
		}
	}
	public static boolean 	unset     = false;
	/**
	 * Stop signal for the manager thread and for providerStateChanged; resetMidlet sets it when
	 * the last request leaves the heap.
	 */
	public static 			boolean   threadKill= false;
}
