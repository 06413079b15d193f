/*
 * Bridges landmark store operations to native code: static methods check permissions and open,
 * create, delete or list stores, while instance methods add, query, update and delete landmarks
 * and manage categories on one native store handle. Native store calls such as nAddLandmark or
 * nGetLandmarks1 run inside Device.syncExec, so their arguments are first copied into fields the
 * anonymous Runnable can read. Errors come back as a message in a LandmarkStoreExceptionImpl's
 * currentException, which the caller copies, clears and hands to throwExceptionJNI. Each instance
 * also keeps tables linking Landmark objects to integer instance ids and to category names; those
 * ids go to native with each call, and query results are turned back into Landmark objects through
 * them. nComInit must run before stores are created or opened, and after setIsDeleted most
 * instance methods fail with IOException.
 */
package com.samsung.location;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.oti.security.midp.PermissionManager;
import com.ibm.oti.vm.VM;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Instance methods lock on this, while the static methods are static synchronized and lock on the
 * class, so the two groups do not exclude each other.
 */
public class LandmarkStoreImpl {

	/**
	 * Native handle of the store this instance wraps, set by the constructor.
	 */
	private int 				p_nLandmarkStore = 0;
	/**
	 * Copy of p_nLandmarkStore taken inside each synchronized method just before syncExec, because
	 * the Runnable reads fields rather than locals.
	 */
	private int 				p_nLandmarkStoreDummy = 0;
	/**
	 * Result of nComInit; zero means initialisation has not succeeded yet, so getInstanceImpl and
	 * createLandmarkStoreImpl call nComInit again until it returns non-zero.
	 */
	private static int 			p_nLandmarkStoreCom;

	private static LandmarkStoreImpl 	store = null;
	/**
	 * Next id for a landmark not yet known here; addLandmarkImpl takes and advances it, and
	 * landmarkImpltoLandmark treats any id at or above it as foreign.
	 */
	private int nextInstId=0;
	/**
	 * Set only by setIsDeleted and never cleared.
	 */
	private boolean isDeleted=false;
	/**
	 * landmarkDummy, categoryDummy and the other instance fields named this way carry method
	 * arguments into the Runnables, which cannot read the non-final parameters.
	 */
	private Landmark landmarkDummy = null;
	private String categoryDummy = null;
	private String storeNameDummy = null;
	/**
	 * Filled by nListLandmarkStores inside syncExec and returned as is by listLandmarkStoresImpl.
	 */
	private static String[] listStores=null;
	private String nameDummy = null; 
	/**
	 * Raw result of the last native query; its elements are cast to LandmarkImpl during
	 * conversion.
	 */
	private Vector landmarksImpl = new Vector();
	/**
	 * Converted result of the last query; the enumeration a query returns walks this Vector
	 * object, so a later query that replaces the field does not change an enumeration already
	 * handed out.
	 */
	private Vector landmarks=new Vector();
	/**
	 * Filled by nGetCategories; replaced with an empty Vector when native returns null.
	 */
	private Vector Categories=null;
	private double minLatitudeDummy;
	private double maxLatitudeDummy;
	private double minLongitudeDummy;
	private double maxLongitudeDummy;
	private String categoryNameDummy=null;
	private static String storeNameDummyStatic=null;
	public String excep=null;
	/**
	 * Error slot for this instance's native calls; a non-null currentException after a call means
	 * it failed. Public, so addCategoryImpl recreates it if it was set to null.
	 */
	public LandmarkStoreExceptionImpl landexcp=new LandmarkStoreExceptionImpl();
	/**
	 * Set by CheckAndThrowException to the holder it was given.
	 */
	public static LandmarkStoreExceptionImpl landexcpDummy;
	/**
	 * Error slot shared by all static methods and handed to Manager; created once in the static
	 * initializer.
	 */
	private static LandmarkStoreExceptionImpl landexcpDummyStatic;
	 
	/**
	 * Id passed to the native call in progress; every method that passes it to native assigns it
	 * first, so the starting value is not what native receives.
	 */
	private int instId=200000;
	/**
	 * One id may be held by several Landmark objects here, since converted query results are added
	 * under the id of the object they copy.
	 */
	private Hashtable LandmarkInstanceIDtable=new Hashtable(); //landmark -> instance id
	/**
	 * Holds one object per id, the last put; getValidInstance searches it, so an id counts as
	 * known only while it is here.
	 */
	private Hashtable LandmarkIDinstanceTable=new Hashtable(); //instance id -> landmark
	/**
	 * Landmark -> Vector of category names; a null category is stored as the string "NULL".
	 * Converted copies may share the Vector object of the landmark they copy.
	 */
	private Hashtable landmarktable=new Hashtable();	
	/**
	 * Landmarks removed by deleteLandmarkImpl or removeallinstcance, so a repeat delete of the
	 * same object returns quietly instead of throwing LandmarkException.
	 */
	private Vector deletedinstances=new Vector();
	
	/**
	 * Makes sure Manager is initialised before any static method runs, then resets the static
	 * state and creates the shared error slot.
	 */
	static
	{
		Logger.log(486539535,67108864,"[java]LandmarkStoreImpl load -- called .. \n");
		if (!Manager.isJsrLoaded())
		{
			Logger.log(486539535,67108864,"inside if block");
			Manager.initialize();
		}
		p_nLandmarkStoreCom = 0;
		store = null;
		listStores = null;
		storeNameDummyStatic = null;
		landexcpDummyStatic = new LandmarkStoreExceptionImpl();		
	}
	
	/**
	 * Each native takes an exception holder; the Java callers read its currentException after the
	 * call instead of relying on a thrown exception.
	 */
	native public static int nGetInstance(String storeName, LandmarkStoreExceptionImpl landexcp);
	native public static void nCreateLandmarkStore(String storeName, LandmarkStoreExceptionImpl landexcp) ;
	native public static void nDeleteLandmarkStore(String storeName, LandmarkStoreExceptionImpl landexcp);
	native private static String[] nListLandmarkStores(LandmarkStoreExceptionImpl landexcp);
	native private static void nAddLandmark(int p_nLandmarkStore, Landmark landmarkDummy, String categoryDummy, int inst, LandmarkStoreExceptionImpl landexcp);
	native private static Vector nGetLandmarks1(int p_nLandmarkStore, String categoryDummy, String nameDummy, LandmarkStoreExceptionImpl landexcp);
	native private static Vector nGetLandmarks2(int p_nLandmarkStore, String categoryDummy, double minLatitudeDummy, double maxLatitudeDummy, double minLongitudeDummy, double maxLongitudeDummy, LandmarkStoreExceptionImpl landexcp);
	native private static void nRemoveLandmarkFromCategory(int p_nLandmarkStore, Landmark landmarkDummy, String categoryDummy, int inst, LandmarkStoreExceptionImpl landexcp);
	native private static void nUpdateLandmark(int p_nLandmarkStore,  Landmark landmarkDummy, int retval, int inst, LandmarkStoreExceptionImpl landexcp);
	native private static void nDeleteLandmark(int p_nLandmarkStore, Landmark landmarkDummy, int inst,LandmarkStoreExceptionImpl landexcp);
	native private static Vector nGetCategories(int p_nLandmarkStore, LandmarkStoreExceptionImpl landexcp);
	native private static void nAddCategory(int p_nLandmarkStore, String category, LandmarkStoreExceptionImpl landexcp);
	native private static void nDeleteCategory(int p_nLandmarkStore, String category, LandmarkStoreExceptionImpl landexc);
	native private static int nComInit(LandmarkStoreExceptionImpl landexc);
	native public static int ngetMaxInstId(int p_nLandmarkStore);
	native public static void throwExceptionJNI(String message); 
	
	/**
	 * Fresh ids start one past the native maximum, e.g. maxInstId 41 gives nextInstId 42, so
	 * new ids do not collide with stored ones.
	 */
	public LandmarkStoreImpl(int p_nLstr, int maxInstId){
		p_nLandmarkStore = p_nLstr;
		maxInstId++;
		nextInstId=maxInstId;
	}
	
	/**
	 * Needs the read permission unless the caller is bootstrap code or no permission manager
	 * exists; the store itself is obtained through Manager with the shared error slot.
	 */
	public synchronized static LandmarkStoreImpl getInstanceImpl(String storeName){
		Logger.log(486539535,67108864,"calling getInstance of LandmarkStoreImpl--->start()");
		if (!VM.callerIsBootstrap() && PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.read");
		    }

		if (p_nLandmarkStoreCom == 0) {
			Device.syncExec(new Runnable() {
				public void run() {
					 p_nLandmarkStoreCom = nComInit(landexcpDummyStatic);
				}
			  });
			// An initialisation error is reported before Manager is asked for the store.
			if(landexcpDummyStatic!=null && landexcpDummyStatic.currentException!=null)
					{			          
						// The message is copied before the shared slot is cleared, so the next
						// static call starts with an empty slot.
						String message=new String(landexcpDummyStatic.currentException);
						landexcpDummyStatic.currentException=null;
						throwExceptionJNI(message);
					}

		}
				return Manager.LandmarkStoregetInstance(storeName, landexcpDummyStatic);
	}
	
	private void setNativeHandle(int p_nLandmarkStore) {
		this.p_nLandmarkStore = p_nLandmarkStore;
	}


	/**
	 * Needs the management permission; a null name raises NullPointerException before any native
	 * call.
	 */
	public synchronized static void createLandmarkStoreImpl(String storeName) throws IOException, LandmarkException {

		Logger.log(486539535,67108864," Inside LandmarkStore_createLandmarkStoreImpl");		
		
		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.management");
		    }

		// Copied into a static field because the anonymous Runnable inside this static method
		// cannot read the non-final parameter; the null check below tests the copy.
		storeNameDummyStatic = storeName;

		
		if(storeNameDummyStatic == null){
			throw new NullPointerException("Null Name");	
		}
		if (p_nLandmarkStoreCom == 0) {
			Device.syncExec(new Runnable() {
				public void run() {
					 p_nLandmarkStoreCom = nComInit(landexcpDummyStatic);
				}
			  });
			if(landexcpDummyStatic!=null && landexcpDummyStatic.currentException!=null)
					{			          
						String message=new String(landexcpDummyStatic.currentException);
						landexcpDummyStatic.currentException=null;
						throwExceptionJNI(message);
					}
		}
			// Runs only after initialisation succeeded, or after its error was passed to
			// throwExceptionJNI.
			Device.syncExec(new Runnable() {
				public void run() {
					 nCreateLandmarkStore(storeNameDummyStatic, landexcpDummyStatic);
				}
			  });

		if(landexcpDummyStatic!=null && landexcpDummyStatic.currentException!=null)
		{			          
			String message=new String(landexcpDummyStatic.currentException);
			landexcpDummyStatic.currentException=null;
			throwExceptionJNI(message);
		}
	}	
	
	/**
	 * Needs the management permission; unlike create, it does not run nComInit here and leaves the
	 * native work to Manager.
	 */
	public synchronized static void deleteLandmarkStoreImpl(String storeName) throws IOException, LandmarkException  { 
		
		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.management");
		    }		

		if(storeName == null){
			throw new NullPointerException("Null Name");	
		}
				Manager.deleteLandmarkStoreImpl(storeName, landexcpDummyStatic);
	}
	

	/**
	 * Needs the read permission; a null native result is returned as null rather than an empty
	 * array.
	 */
	public synchronized static String[] listLandmarkStoresImpl() throws IOException{

		
		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.read");
		}

			Device.syncExec(new Runnable() {
				public void run() {
					listStores = nListLandmarkStores(landexcpDummyStatic);
				}
			  });
			Logger.log(486539535,67108864, " listLandmarkStoreImpls java check point 1");
			if(landexcpDummyStatic!=null && landexcpDummyStatic.currentException!=null)
			{	
				Logger.log(486539535,67108864, " listLandmarkStoreImpls java check point 2");
						String message=new String(landexcpDummyStatic.currentException);
						landexcpDummyStatic.currentException=null;
						throwExceptionJNI(message);
						
					}
		if (listStores==null)
		  {
		    Logger.log(486539535,67108864, "java_listLandmarkStoreImpls checkpoint 2");
		    return null;
		  }
		
		else{
		Logger.log(486539535,67108864, "java_listLandmarkStoreImpls checkpoint 3");
		for (int i=0;i<listStores.length;i++ )
			Logger.log(486539535,67108864, "name of landmark stores = " + listStores[i]);
		   // The static array itself is returned, so callers of the same call share one array; the
		   // next call only replaces the field.
		   return listStores;
		}
		
	}

	/**
	 * The landmark goes to native with its instance id and the category as given, possibly null,
	 * while the local tables record a null category as "NULL".
	 */
	public void addLandmarkImpl(Landmark landmark, String category) throws IOException {
		synchronized(this)
		{
		this.landmarkDummy=landmark;
		this.categoryDummy=category;
		String storedCategory=null;
		// "NULL" keeps a null category representable in the Vector and lets a second add with a
		// null category be seen as a duplicate.
		if (category==null)
			storedCategory = new String("NULL");
		else
			storedCategory = category;
		
		p_nLandmarkStoreDummy = p_nLandmarkStore;
		if(isDeleted == true){
			throw new IOException("Landmark Store already deleted");
		}
		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.write");
		}	
		if (landmark == null)
		throw new NullPointerException("landmark to be added is null");

		  // Adding a known landmark to a category already in its list returns without a native
		  // call, e.g. a second add to "Food" is a no-op.
		  if(LandmarkInstanceIDtable.containsKey(landmark)==true)
		    {
		      Logger.log(486539535,67108864,"addLandmark check point .......1");
		      Vector landmarkCategories=(Vector)landmarktable.get(landmark);
		      Logger.log(486539535,67108864,"addLandmark check point .......2");
		      if(landmarkCategories !=null)
			{
			  Logger.log(486539535,67108864, "addLandmark check point .......3");
				if(landmarkCategories.contains(storedCategory))
					return;
			}
		      // A known landmark keeps its id, with or without a category list; only a landmark
		      // not yet in the table takes nextInstId, which then advances by one.
		      Integer Inst=(Integer)LandmarkInstanceIDtable.get(landmark);
		      instId=Inst.intValue();
		    }
		  else
		  {
		  instId=nextInstId++;
		  }
		
		  Device.syncExec(new Runnable() {
		  public void run() {
			  Logger.log(486539535,67108864,"check point 5");
			  nAddLandmark(p_nLandmarkStoreDummy,landmarkDummy,categoryDummy,instId,landexcp);
		}
}
);
		  if(landexcp!=null && landexcp.currentException!=null)
		{	
		  Logger.log(486539535,67108864, "chexkoint java 5");
		  String message=new String(landexcp.currentException);
		  landexcp.currentException=null;
		  throwExceptionJNI(message);
		}
				
		{
		  // Local bookkeeping follows the native add: the category is appended, so a list holding
		  // "NULL" after a removal becomes e.g. ["NULL", "Food"].
		  Vector landmarkCategories=null;
		  if(landmarktable.containsKey(landmark)==true)
		  {
		    landmarkCategories=(Vector)landmarktable.get(landmark);	
		  }
		  else
		    {
		      landmarkCategories=new Vector();
		    }
		  landmarkCategories.addElement(storedCategory);
		  landmarktable.put(landmark,landmarkCategories);
		  
		  // Both tables are updated, and the reverse entry now points at this object, replacing
		  // any earlier object with the same id.
		  Integer Inst=new Integer(instId);
		  LandmarkInstanceIDtable.put(landmark,Inst);
		  LandmarkIDinstanceTable.put(Inst,landmark);
		}
		    Logger.log(486539535,67108864, " addLandmark java check point 3");
		}
	}

	/**
	 * Filters by category and name, either of which may be null; returns null when native finds
	 * nothing.
	 */
	public Enumeration getLandmarksImpl(String category, String name) throws IOException {
		
		synchronized(this){
			if(isDeleted == true){
				throw new IOException("Landmark Store already deleted");
			}
			this.categoryDummy=category;
			this.nameDummy=name;
			
			p_nLandmarkStoreDummy = p_nLandmarkStore;
			
			Device.syncExec(new Runnable() {
				public void run() {
					Logger.log(486539535,67108864, "check point 6");
					landmarksImpl = nGetLandmarks1(p_nLandmarkStoreDummy, categoryDummy, nameDummy, landexcp);
				}
			  });
			
			if(landexcp!=null && landexcp.currentException!=null)
			{			          
				Logger.log(486539535,67108864, " getLandmarks java check point 2");
				String message=new String(landexcp.currentException);
				landexcp.currentException=null;
				throwExceptionJNI(message);
			}
			
			if(this.landmarksImpl == null || this.landmarksImpl.isEmpty()){ 
				Logger.log(486539535,67108864," getlandmark (String category, String name) returned empty vector");
				return null;
			}
	
			// Conversion can drop records with unknown ids, so a non-empty native result may still
			// yield an empty enumeration rather than null.
			this.landmarks=landmarkImpltoLandmark(landmarksImpl);
				
			return landmarks.elements();
		}
	}
	
	/**
	 * Same query with both filters null, so native returns every landmark of the store.
	 */
	public Enumeration getLandmarksImpl() throws IOException {
		
		synchronized(this){
			p_nLandmarkStoreDummy = p_nLandmarkStore;
				
			if(isDeleted == true)
				throw new IOException("Landmark Store already deleted");
			
			Device.syncExec(new Runnable() {
						public void run() {
							Logger.log(486539535,67108864, "check point 7");
							landmarksImpl = nGetLandmarks1(p_nLandmarkStoreDummy, null, null, landexcp);
						}
					  });
			if(landexcp!=null && landexcp.currentException!=null)
			{			          
				Logger.log(486539535,67108864, " getLandmarks java check point 2");
				String message=new String(landexcp.currentException);
				landexcp.currentException=null;
				throwExceptionJNI(message);
			}
			
			if(this.landmarksImpl == null || this.landmarksImpl.isEmpty()){ 
				Logger.log(486539535,67108864," getlandmark () returned empty vector");
				return null;
			}
			this.landmarks=landmarkImpltoLandmark(landmarksImpl);
				return this.landmarks.elements();
		}
	}
	
		/**
		 * Native filters by category and by the latitude and longitude bounds, all copied to
		 * fields for the Runnable.
		 */
		public Enumeration getLandmarksImpl(String category, double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) throws IOException { 
			synchronized(this)
			{
			if(isDeleted == true){
				throw new IOException("Landmark Store already deleted");
			}

		this.categoryDummy = category;
		this.minLatitudeDummy = minLatitude;
		this.maxLatitudeDummy = maxLatitude;
		this.minLongitudeDummy = minLongitude;
		this.maxLongitudeDummy = maxLongitude;
		p_nLandmarkStoreDummy = p_nLandmarkStore;
			
			Device.syncExec(new Runnable() {
				public void run() {
					Logger.log(486539535,67108864, "check point 8");
					landmarksImpl = nGetLandmarks2(p_nLandmarkStoreDummy, categoryDummy, minLatitudeDummy, maxLatitudeDummy, minLongitudeDummy, maxLongitudeDummy, landexcp);
				}
			  });
		
			if(landexcp!=null && landexcp.currentException!=null)
			{
				String message=new String(landexcp.currentException);
				landexcp.currentException=null;
				throwExceptionJNI(message);
			}
		
			if(landmarksImpl == null || landmarksImpl.isEmpty()){
				Logger.log(486539535,67108864," getlandmark (String category, double minLatitude,  double maxLatitude, double minLongitude, double maxLongitude) returned empty vector");
				return null;
			}
	
			this.landmarks=landmarkImpltoLandmark(landmarksImpl);
			return this.landmarks.elements();
		}
	}

	/**
	 * Needs the write permission; returns quietly when the landmark is unknown here or its local
	 * list lacks the category.
	 */
	public void removeLandmarkFromCategoryImpl(Landmark landmark, String category) throws IOException {
		synchronized(this)
		{
		if(isDeleted == true)
			throw new IOException("Landmark Store already deleted");

		this.landmarkDummy=landmark;
		this.categoryDummy=category;
		p_nLandmarkStoreDummy = p_nLandmarkStore;

		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.write");
		}	

	 if(landmark == null || category == null)
		{	
				throw new NullPointerException("Null Argument");
		}
		
		
	 //First check if landmark with these details exists in the store!

	 if(LandmarkInstanceIDtable.containsKey(landmark)==false)
	  {
	    return;
	  }
	 
	 // A known landmark with no local list, e.g. one read back by a query, still goes to native.
	 if(landmarktable.containsKey(landmark)==true)
	   {
	     Vector landmarkCategories=(Vector)landmarktable.get(landmark);
	     if(landmarkCategories.contains(category)==false)
	       return;
	   }
	   
	 Integer Inst=(Integer)LandmarkInstanceIDtable.get(landmark);
	 instId=Inst.intValue();
	 Device.syncExec(new Runnable() {
		 public void run() {
			 Logger.log(486539535,67108864, "check point 9");
			 nRemoveLandmarkFromCategory(p_nLandmarkStoreDummy, landmarkDummy, categoryDummy, instId,landexcp);
		 }
	  });

	 if(landexcp!=null && landexcp.currentException!=null)
		{	
				String message=new String(landexcp.currentException);
				landexcp.currentException=null;
				throwExceptionJNI(message);
		}
	 
	 Vector landmarkCategories=(Vector)landmarktable.get(landmark);
	 // A landmark read back by a query may have no local category list; the store keeps its
	 // categories.
	 if (landmarkCategories==null)
		return;
	 // An emptied list gets "NULL", e.g. ["Food"] minus "Food" becomes ["NULL"], matching how a
	 // landmark added without a category is stored.
	 landmarkCategories.removeElement(category);
	 if (landmarkCategories.size()==0)
		landmarkCategories.addElement("NULL");
	 landmarktable.put(landmark,landmarkCategories);
			}
	}
	
	/**
	 * Needs the write permission; only landmarks with an id here can be updated, anything else
	 * gets LandmarkException. Local tables are unchanged.
	 */
	public void updateLandmarkImpl(Landmark landmark) throws IOException, LandmarkException {

		synchronized(this)
		{
				if(isDeleted == true)
						throw new IOException("Landmark Store already deleted");
		this.landmarkDummy = landmark;
		p_nLandmarkStoreDummy = p_nLandmarkStore;
		
				if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
				    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.write");
				}	
				
			if(landmark == null)
				 throw new NullPointerException("Null Landmark");
				
			if(LandmarkInstanceIDtable.containsKey(landmark)==false)
			  {
			    throw new LandmarkException("landmark exception");
			  }
			else 
			  {		   
			    Integer Inst=(Integer)LandmarkInstanceIDtable.get(landmark);
			    if(Inst!=null)
			      {
			      Logger.log(486539535,67108864, "check point::775");
			    
			       instId=Inst.intValue();
				}
			  }
			    
			  Device.syncExec(new Runnable() {
			      public void run() {
				Logger.log(486539535,67108864, "check point 10");
				// The store updates the record by instance id; the 0 argument is passed as is.
				nUpdateLandmark(p_nLandmarkStoreDummy, landmarkDummy,0,instId,landexcp);
			      }
			    }
			     );
			  Logger.log(486539535,67108864, "landmarkstoreimpl 768");
		
				if(landexcp!=null && landexcp.currentException!=null)
					{		
							String message=new String(landexcp.currentException);
							landexcp.currentException=null;
							throwExceptionJNI(message);
					}
		}
	}

	/**
	 * Needs the write permission; after native deletes the record, every local trace of this
	 * object and of other objects sharing its id is dropped.
	 */
	public void deleteLandmarkImpl(Landmark landmark) throws IOException, LandmarkException {
	    synchronized(this)
	    {
				
			if(isDeleted == true)
				throw new IOException("Landmark Store already deleted");
				
		this.landmarkDummy = landmark;
			p_nLandmarkStoreDummy = p_nLandmarkStore;

			if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
			    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.write");
			}	
			
			if(landmark == null)
				throw new NullPointerException("Null Landmark");
			
			//Unknown instance that was never deleted
			if(LandmarkInstanceIDtable.containsKey(landmark)== false && deletedinstances.contains(landmark)==false)
			    throw new LandmarkException("landmark exception");
			//Instance already deleted
			if(LandmarkInstanceIDtable.containsKey(landmark)== false && deletedinstances.contains(landmark)==true)
			return;
			
			
			// Reaching here means the landmark is in the table, so Inst is non-null.
			Integer Inst=(Integer)LandmarkInstanceIDtable.get(landmark);
			instId=Inst.intValue();

			Device.syncExec(new Runnable() {
				public void run() {
					Logger.log(486539535,67108864, "check point 11");
					nDeleteLandmark(p_nLandmarkStoreDummy, landmarkDummy,instId,landexcp);
				}
			  });
			
					if(landexcp!=null && landexcp.currentException!=null)
					{			          
						Logger.log(486539535,67108864, " deleteLandmark java check point 2");
						String message=new String(landexcp.currentException);
						landexcp.currentException=null;
						throwExceptionJNI(message);
					}

					// Local tables change only when native reported no error.
					landmarktable.remove(landmark);
					LandmarkInstanceIDtable.remove(landmark);
					LandmarkIDinstanceTable.remove(Inst);
					deletedinstances.addElement(landmark);
					// Catches copies created by queries that hold the same id; those copies keep
					// their landmarktable entries.
					removeallinstcance(Inst.intValue());
	    }//sync
	}

	/**
	 * Removes every landmark with the given id from the forward table only and records each as
	 * deleted, so deleting a copy later returns quietly.
	 */
	void removeallinstcance(int inst)
	{
	  Enumeration landmarks=LandmarkInstanceIDtable.keys();
	  while(landmarks.hasMoreElements()==true)
	    {
	      Landmark lm=(Landmark)landmarks.nextElement();
	      Integer id=(Integer)LandmarkInstanceIDtable.get(lm);
	      if(id.intValue()==inst)
	     	{
	     	  LandmarkInstanceIDtable.remove(lm);
	     	  deletedinstances.addElement(lm);
	    	}
	    }
	}

	/**
	 * Unlike the other instance methods, it checks neither isDeleted nor a permission.
	 */
	public Enumeration getCategoriesImpl(){
		
		synchronized(this)
		{
			p_nLandmarkStoreDummy=p_nLandmarkStore;
			
			Device.syncExec(new Runnable() {
				public void run() {
					Logger.log(486539535,67108864, "check point 12");
					Categories = nGetCategories(p_nLandmarkStoreDummy,landexcp);
				}
			  });
		
			if(landexcp!=null && landexcp.currentException!=null)
			{
				String message=new String(landexcp.currentException);
				landexcp.currentException=null;
				throwExceptionJNI(message);
			}
				
			// A null native result becomes an empty Vector, so this always ends with an
			// enumeration, unlike the landmark queries that return null.
			if(Categories == null)
				Categories = new Vector();
			else {
				Logger.log(486539535,67108864,"size of vector is" + Categories.size());
			}
			return Categories.elements();
		}
	}

	/**
	 * Needs the category permission; only the native store is changed, not the local category
	 * lists.
	 */
	public void addCategoryImpl(String categoryName) throws LandmarkException, IOException {
	    if(landexcp==null)
	      landexcp=new LandmarkStoreExceptionImpl();
	    
		synchronized(this)
		{
				if(isDeleted == true){
					throw new IOException("Landmark Store already deleted");
				}
			
				this.categoryNameDummy = categoryName;
				
				p_nLandmarkStoreDummy = p_nLandmarkStore;
				
				if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
				    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.category");
				}	
			
				if(categoryName == null)
					throw new NullPointerException("Null CategoryName");
			
				Device.syncExec(new Runnable() {
					public void run() {
						nAddCategory(p_nLandmarkStoreDummy,categoryNameDummy,landexcp);
					}
				  });
				
				if(landexcp!=null && landexcp.currentException!=null)
						{				                              
							String message=new String(landexcp.currentException);
							landexcp.currentException=null;
							throwExceptionJNI(message);
						}
				}
	}

	/**
	 * Needs the category permission; a null name raises NullPointerException before native is
	 * called.
	 */
	public void deleteCategoryImpl(String categoryName) throws LandmarkException, IOException {
		
		synchronized(this)
		{
			if(isDeleted == true){
			throw new IOException("Landmark Store already deleted");
		}
		
		
		this.categoryNameDummy = categoryName;
		p_nLandmarkStoreDummy = p_nLandmarkStore;
		
		if (!VM.callerIsBootstrap()&& PermissionManager.getManager() != null) {
		    PermissionManager.getManager().checkPermission ("javax.microedition.location.LandmarkStore.category");
		}	
		
		if(categoryName == null){
			throw new NullPointerException("Null CategoryName");
		}
		  
		Device.syncExec(new Runnable() {
			public void run() {
			    nDeleteCategory(p_nLandmarkStoreDummy,categoryNameDummy,landexcp);
			}
		  });
		
		if(landexcp!=null && landexcp.currentException!=null)
		{				          
			String message=new String(landexcp.currentException);
			landexcp.currentException=null;
			throwExceptionJNI(message);
		}
		
		// Category names are removed from the local lists only after the native delete reported
		// no error.
		Enumeration landmarks=landmarktable.keys();
		Vector landmarkCategories=null;
		while(landmarks.hasMoreElements()==true)
		  {
		    Landmark lm=(Landmark)landmarks.nextElement();
		    landmarkCategories=(Vector)landmarktable.get(lm);
		    // Unlike removeLandmarkFromCategoryImpl, an emptied list is left empty rather than
		    // filled with "NULL", e.g. ["Food"] becomes [].
		    landmarkCategories.removeElement(categoryName);
		    landmarktable.put(lm,landmarkCategories);
		  }

		}
	}
	
	/**
	 * Makes most later instance calls throw IOException.
	 */
	public void setIsDeleted(){
		this.isDeleted=true;
	}
	
	
	/**
	 * currentException holds an exception class name, which is instantiated reflectively and
	 * mapped to a new, message-less exception of a matching base type.
	 */
	public static void CheckAndThrowException(LandmarkStoreExceptionImpl lsExpDummy)
	throws IOException, LandmarkException{
		
		Exception e = null;
			LandmarkStoreImpl.landexcpDummy = lsExpDummy;
			try
			{
				// If the name is null or the class cannot be loaded or created, the catch below
				// returns without throwing and without clearing the slot.
				e = (Exception)Class.forName(landexcpDummy.currentException).newInstance();
			}
			catch(Exception newex)
			{
			  System.out.println(" CheckAndThrowException java check point 4");
			  return;	
			} 
			landexcpDummy.currentException = null;
			if(e != null)
			{
				// Checked in this order, so e.g. a subclass of IOException comes out as a plain
				// IOException; any type not listed is dropped without a throw.
				if(e instanceof IOException){
					throw new IOException();
				}else if(e instanceof java.lang.NullPointerException){

					throw new java.lang.NullPointerException();
				}
				else if(e instanceof java.lang.IllegalArgumentException){
				Logger.log(486539535,67108864, " CheckAndThrowException java check point 5");
					throw new java.lang.IllegalArgumentException();
				}
				else if (e instanceof LandmarkException) {
					throw new LandmarkException();
				}else {
					e = null;
				}
			}
}

	/**
	 * Linear search of the reverse table; an id whose object was deleted is gone from it, so null
	 * is returned for it.
	 */
	public Landmark getValidInstance(int inst)
	{
	  Enumeration validinstances=LandmarkIDinstanceTable.keys();
	  while(validinstances != null && validinstances.hasMoreElements()==true)
	    {
	      Integer id=(Integer)validinstances.nextElement();
	      if(id.intValue()==inst)
		{
		  Landmark lm=(Landmark)LandmarkIDinstanceTable.get(id);
		  return lm;
		}
	    }
	  return null;
	}
	
	/**
	 * Each record whose id is still in the reverse table gives a fresh Landmark sharing that id
	 * and the category list of the known object; a record with an unknown id below nextInstId,
	 * e.g. 17 when nextInstId is 42, is registered as new, while e.g. 50 is dropped.
	 */
	public Vector landmarkImpltoLandmark(Vector nativeLandmarks){
		
		Enumeration elements=nativeLandmarks.elements();
		Vector result=new Vector();

	while(elements != null && elements.hasMoreElements() == true){
   	 		LandmarkImpl lmimpl = (LandmarkImpl)elements.nextElement();  
            	Landmark exists=getValidInstance(lmimpl.instId);
            	if (exists!=null)
            	{
	          String name=lmimpl.getName(); 						
        	 	String description = lmimpl.getDescription();
        	 	QualifiedCoordinates coord=lmimpl.getQualifiedCoordinates();
        	 	AddressInfo addrinfo = lmimpl.getAddressInfo();
        	 	// A new object is built from the record's name, description, coordinates and
        	 	// address, so callers get Landmark instances rather than LandmarkImpl.
        	 	Landmark landmark=new Landmark(name, description, coord,addrinfo);
        	 	result.addElement(landmark);
			Integer Inst=new Integer(lmimpl.instId);
        	 	// Only the forward table is updated, so the reverse table keeps the first object
        	 	// for this id.
        	 	LandmarkInstanceIDtable.put(landmark,Inst);
			//the new instance shares the categories of the known instance
			Vector landmarkCategories=(Vector)landmarktable.get(exists);	
			if (landmarkCategories!=null)
			  {
			    landmarktable.put(landmark,landmarkCategories);
			  }
            	}
		else			
		  {
		    if(lmimpl.instId<nextInstId) //instance id from an earlier add; register it again
		      {
	          String name=lmimpl.getName();
        	 	String description = lmimpl.getDescription();
        	 	QualifiedCoordinates coord=lmimpl.getQualifiedCoordinates();
        	 	AddressInfo addrinfo = lmimpl.getAddressInfo();
			Landmark  landmark=new Landmark(name, description, coord,addrinfo);
			result.addElement(landmark);
                	Integer Inst=new Integer(lmimpl.instId);
                	LandmarkInstanceIDtable.put(landmark,Inst);
			// Unlike a copy of a known landmark, this object gets both entries but no category
			// list.
			LandmarkIDinstanceTable.put(Inst,landmark);
		      }

		  }
		}
	return result;
	}
}
