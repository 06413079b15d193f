/*
 * Gives a single shared object for querying and changing the local Bluetooth adapter, and tracks
 * JSR-82 resources per entity. Each native request follows one pattern: the caller takes this
 * object's monitor, starts the native call through Device.syncExec, then blocks in waitPerform
 * until cbLocalDevice hands the reply to notifyPerform, which stores it in a field and wakes the
 * caller, who returns that field. The address, the friendly name and a fixed list of system
 * properties are cached in static hashtables once, when the singleton is built. Resource lists are
 * keyed by Entity.getCurrentEntity(), so initResourceTable must run for an entity before add,
 * remove or freeAllResource.
 */
package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.oti.lang.Entity;
import com.samsung.jsr82.Util.Jsr82Resource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.ServiceRegistrationException;
import javax.microedition.io.Connection;

public final class LocalDeviceImpl {
	private static final boolean DEBUG = true;
	/**
	 * Set only by getInstance; if the constructor throws, it stays null and the next getInstance
	 * call tries again.
	 */
	private static LocalDeviceImpl instance = null;
	
	/**
	 * Maps each entity to its own Hashtable holding three Vectors under the keys "connection",
	 * "record" and "serviceClass".
	 */
	private static Hashtable jsr82ResourceTable = null;
	

	/**
	 * Event types delivered to cbLocalDevice.
	 */
	private static final int EVENT_JSR82_DM_GET_LOCAL_BD_ADDRESS_CFM		= 1;
	/**
	 * Each event code is also a bit position in preemptionStatus (1 << type), so codes must stay
	 * within 0 to 31; for example SET_DEVICE_CLASS_CFM (10) uses mask 0x400.
	 */
	private static final int EVENT_JSR82_DM_GET_LOCAL_FRIENDLY_NAME_CFM		= 2;
	private static final int EVENT_JSR82_DM_DISCOVERABLE_STATUS_CFM			= 3;
	private static final int EVENT_JSR82_DM_GET_PROPERTY_CFM				= 4;
	private static final int EVENT_JSR82_DM_GET_DEVICE_CLASS_CFM			= 5;
	private static final int EVENT_JSR82_DM_SET_DISCOVERABLE_CFM			= 6;
	private static final int EVENT_JSR82_DM_IS_MASTER_CFM				= 7;
	private static final int EVENT_JSR82_DM_UPDATE_SD_RECORD_CFM			= 8;
	private static final int EVENT_JSR82_DM_SECURITY_LEVEL_CFM			= 9;
	private static final int EVENT_JSR82_DM_SET_DEVICE_CLASS_CFM			= 10;
	
	/**
	 * The type of the resource
	 */
	private static final int JSR82_RESOURCE_SERVICE_RECORD	= 0;
	/**
	 * The resource types select the Vector keys: 0 selects "record", 1 selects "connection" and 2
	 * selects "serviceClass".
	 */
	private static final int JSR82_RESOURCE_CONNECTION		= 1;
	private static final int JSR82_RESOURCE_SERVICE_CLASS	= 2;
	
	/**
	 * Reply slots written by notifyPerform; each holds the last reply of its type, and the
	 * matching getter returns it after waitPerform.
	 */
	private int	setDiscoverableResult = 0;
	private String friendlyName = null;
	private int deviceClass = 0;
	private int discoverableMode = 0;
	private String bluetoothAddress = null;
	private String propertyValue = null;
	private int recordHandle = 0;
	/**
	 * Bit mask of outstanding requests: bit n is set while a caller waits in waitPerform for event
	 * type n.
	 */
	private int preemptionStatus;
	
	/**
	 * hInfo caches the address and friendly name, and hInfoProp caches property values; preLoaded
	 * keeps preLoadLocalDeviceInfo from filling them more than once.
	 */
	private static Hashtable hInfo = new Hashtable();
	private static Hashtable hInfoProp = new Hashtable();
	private static boolean preLoaded = false;
	private static final String hKeyBluetoothAddr = "bluetooth.address";
	private static final String hKeyFriendlyName = "friendly.name";
	private static final String hKeyDiscoverable = "discoverable.mode";
	private static final String hKeyDeviceClasss = "device.class";
	private static final String[] hKeyProperty = {
		"bluetooth.api.version",
		"bluetooth.master.switch",
		"bluetooth.sd.attr.retrievable.max",
		"bluetooth.connected.devices.max",
		"bluetooth.l2cap.receiveMTU.max",
		"bluetooth.sd.trans.max",
		"bluetooth.connected.inquiry.scan",
		"bluetooth.connected.page.scan",
		"bluetooth.connected.inquiry",
		"bluetooth.connected.page"
	};
	
	/*****************************************************************************
	 * 		CONSTRUCTOR  & GET INSTANCE
	 *****************************************************************************/
	
	/**
	 * Constructor for LocalDeviceImpl
	 * 
	 */
	private LocalDeviceImpl() throws BluetoothStateException {
		jsr82ResourceTable = new Hashtable();
		// Bluetooth must be enabled before preloading, because the preload issues native queries
		// for the address and the name.
		if(BluetoothDevice.enableBluetoothDevice()) {
			preLoadLocalDeviceInfo();
		}else {
			Logger.log(486539343,67108864,"Bluetooth system could not be initialized");
			throw new BluetoothStateException("Bluetooth system could not be initialized");
		}
	}
	
	/**
	 * Synchronized on the class, so two first callers cannot build two instances; a
	 * BluetoothStateException from the constructor reaches the caller.
	 */
	public static synchronized LocalDeviceImpl getInstance() throws BluetoothStateException {
		if (instance == null) {
			instance = new LocalDeviceImpl();
		}
		return instance;
	}
	
	/*****************************************************************************
	 * 		RESOURCE HANDLING WITH ENTITY
	 *****************************************************************************/
	/**
	 * 
	 * @param type	JSR82_RESOURCE_SERVICE_RECORD/
	 * 				JSR82_RESOURCE_CONNECTION/
	 * 				JSR82_RESOURCE_SERVICE_CLASS
	 */
	public void addResourceToCurrentEntity(int type, Object resource) {
		// Requires initResourceTable for the current entity first; otherwise entityResource is
		// null and the next get throws NullPointerException.
		Hashtable entityResource = (Hashtable)jsr82ResourceTable.get(Entity.getCurrentEntity());
		Vector vElement = null;
		
		// A type outside 0 to 2 leaves vElement null, so the addElement below throws
		// NullPointerException.
		switch(type) {
		case JSR82_RESOURCE_SERVICE_RECORD:
			vElement = (Vector)entityResource.get("record");
			break;			
		case JSR82_RESOURCE_CONNECTION:
			vElement = (Vector)entityResource.get("connection");
			break;	
		case JSR82_RESOURCE_SERVICE_CLASS:
			vElement = (Vector)entityResource.get("serviceClass");
			break;			
		}

		// Vector keeps duplicates, so adding the same resource twice records it twice.
		vElement.addElement(resource);
	}
	
	/**
	 * 
	 * @param type	JSR82_RESOURCE_SERVICE_RECORD/
	 * 				JSR82_RESOURCE_CONNECTION/
	 * 				JSR82_RESOURCE_SERVICE_CLASS
	 */
	public void removeResourceOfCurrentEntity(int type, Object resource) {
		Hashtable entityResource = (Hashtable)jsr82ResourceTable.get(Entity.getCurrentEntity());
		Vector vElement = null;
		
		switch(type) {
		case JSR82_RESOURCE_SERVICE_RECORD:
			vElement = (Vector)entityResource.get("record");
			break;			
		case JSR82_RESOURCE_CONNECTION:
			vElement = (Vector)entityResource.get("connection");
			break;	
		case JSR82_RESOURCE_SERVICE_CLASS:
			vElement = (Vector)entityResource.get("serviceClass");
			break;			
		}
		
		// removeElement drops only the first equal entry; a resource that is not in the list is
		// ignored.
		vElement.removeElement(resource);
	}
	
	/**
	 * Init jsr82 resource table
	 *
	 */
	public void initResourceTable() {
		// Calling this again for the same entity replaces its lists, and resources in the old
		// lists are not freed.
		Hashtable entityResource = new Hashtable();
	
		entityResource.put("connection", new Vector());
		entityResource.put("record", new Vector());
		entityResource.put("serviceClass", new Vector());

		jsr82ResourceTable.put(Entity.getCurrentEntity(), entityResource);
	}
	/**
	 * Free all jsr82 resource of current entity
	 * 
	 */
	public void freeAllResource() {
		Hashtable entityResource = (Hashtable)jsr82ResourceTable.get(Entity.getCurrentEntity());
		Vector vElement = null;
		
		// Every stored element must be a Jsr82Resource or the cast fails; each one is freed in
		// insertion order, then its Vector is emptied.
		for(Enumeration e = entityResource.elements() ; e.hasMoreElements() ;) {
			vElement = (Vector)e.nextElement();

			for(Enumeration f = vElement.elements() ; f.hasMoreElements() ;) {
				((Jsr82Resource)f.nextElement()).free();
			}
			vElement.removeAllElements();
		}

		entityResource.remove("record");
		entityResource.remove("connection");
		entityResource.remove("serviceClass");
		
		// After this, the entity has no entry, so it needs initResourceTable again before adding
		// resources.
		jsr82ResourceTable.remove(Entity.getCurrentEntity());
	}
	
	private void addPreLoadedInfo(Hashtable hTable, String key, String value) {
		putHashtable(hTable, key, value);
	}
	
	/**
	 * The int is boxed in an Integer because Hashtable stores objects; both overloads go through
	 * putHashtable, which drops null values.
	 */
	private void addPreLoadedInfo(Hashtable hTable, String key, int value) {
		putHashtable(hTable, key, new Integer(value));
	}
	
	/**
	 * A missing key gives null, which the address and name getters take as a sign to ask the
	 * native stack.
	 */
	private Object getPreLoadedInfo(Hashtable hTable, String key) {
		return hTable.containsKey(key) ? hTable.get(key) : null;
	}
	
	/**
	 * Called from the constructor. On the first run the caches are empty, so each getter below
	 * sends a native query and may block for up to the callback timeout before returning.
	 */
	private void preLoadLocalDeviceInfo() {
		if(preLoaded) {
			return;
		}
		Logger.log(486539343,67108864,"preLoadLocalDeviceInfo");
		// getBluetoothAddressImpl finds no cached value here and queries the native stack; a null
		// reply, such as after a timeout, is not cached.
		addPreLoadedInfo(hInfo, hKeyBluetoothAddr, getBluetoothAddressImpl());
		Logger.log(486539343,67108864,"preload bluetooth addr: " + getPreLoadedInfo(hInfo, hKeyBluetoothAddr));
		
		addPreLoadedInfo(hInfo, hKeyFriendlyName, getFriendlyNameImpl());
		Logger.log(486539343,67108864,"preload friendly name: " + getPreLoadedInfo(hInfo, hKeyFriendlyName));
		
		// Properties come from System.getProperty rather than the native stack, and keys with no
		// value are left out of hInfoProp.
		for(int i=0; i<hKeyProperty.length; i++) {
			addPreLoadedInfo(hInfoProp, hKeyProperty[i], getPropertyImpl(hKeyProperty[i]));
		}
		
		if(DEBUG) {
			for(int i=0; i<hKeyProperty.length; i++) {
				debug(hKeyProperty[i] + "= " + getPreLoadedInfo(hInfoProp, hKeyProperty[i]));
			}
		}
		
		preLoaded = true;
	}
	
	/**
	 * Hashtable.put throws NullPointerException on a null value, so a value that is not set, or
	 * whose native request timed out, is left out and the getters ask for it again.
	 */
	private void putHashtable(Hashtable hTable, Object key, Object data) {
		if (data != null) {
			hTable.put(key, data);
		}
	}

	private void debug(String str) {
		if(DEBUG) {
			Logger.log(486539343,67108864,"[LocalDeviceImpl] " + str);
		}
	}
	
	/**
	 * Callers already hold this monitor, and wait releases it so the callback can enter
	 * notifyPerform. It waits for the reply of the given type, whose bit in preemptionStatus
	 * notifyPerform clears, so a reply to another request does not end the wait. It gives up after
	 * 20000 ms (20 s) or on interrupt. The caller then reads whatever the field holds.
	 */
	private void waitPerform(int type) {
		synchronized(this) {
			try {
					debug("waitPerform WAIT");
					preemptionStatus |= 1 << type;
					// end is fixed once and left is recomputed after each wakeup, so wakeups for
					// other types do not lengthen the total wait; for example, a wakeup at 5000 ms
					// leaves 15000 ms.
					long end = System.currentTimeMillis() + BluetoothDevice.BTSTACK_CB_TIMEOUT;
					long left = BluetoothDevice.BTSTACK_CB_TIMEOUT;
					// On timeout or interrupt the bit stays set; a late reply still stores its
					// value and clears the bit.
					while ((preemptionStatus & 1 << type) != 0 && left > 0) {
						wait(left);
						left = end - System.currentTimeMillis();
					}
			} catch(InterruptedException ie) {
				
			}
		}
	}
	
	/**
	 * Stores the result, then wakes waiters only if preemptionStatus shows one is waiting for this
	 * type. Clearing its bit gives one notify per wait. With no waiter the value is still stored.
	 */
	private void notifyPerform(int type, String str) {
		synchronized(this) {
			switch(type) {
			case EVENT_JSR82_DM_GET_LOCAL_BD_ADDRESS_CFM:
				this.bluetoothAddress = str;
				break;
			case EVENT_JSR82_DM_GET_PROPERTY_CFM:
				this.propertyValue = str;
				break;
			case EVENT_JSR82_DM_GET_LOCAL_FRIENDLY_NAME_CFM:
				this.friendlyName = str;
				break;
			}
			
			if((preemptionStatus & 1 << type) != 0) {
				debug("[JAVA] notifyPerform str NOTIFY");
				preemptionStatus &= ~(1 << type);
				notifyAll();
			}
		}
	}
	
	/**
	 * Integer replies: SET_DEVICE_CLASS_CFM has no case, so its value is dropped, but its bit is
	 * still cleared below, which ends the wait in setDeviceClassImpl.
	 */
	private void notifyPerform(int type, int data) {
		synchronized(this) {
			switch(type) {
			case EVENT_JSR82_DM_DISCOVERABLE_STATUS_CFM:
				this.discoverableMode = data;
				break;
				
			case EVENT_JSR82_DM_GET_DEVICE_CLASS_CFM:
				this.deviceClass = data;
				break;
				
			case EVENT_JSR82_DM_SET_DISCOVERABLE_CFM:
				debug("[JAVA] notifyPerform : setDiscoverable 2");
				this.setDiscoverableResult = data;
				break;
			}
			if((preemptionStatus & 1 << type) != 0) {
				debug("[JAVA] notifyPerform int NOTIFY");
				preemptionStatus &= ~(1 << type);
				notifyAll();
			}
		}
	}

	/**
	 * 
	 * @param type	event type
	 * @param str	bluetooth address and friendly name, property value.
	 * @param num	discoverable mode and device class
	 */
	public void cbLocalDevice(int type, String str, int num) {
		
		debug("[JAVA] cbLocalDevice");
		debug("\ttype: " + type);
		debug("\tstr: " + str);
		debug("\tnum: " + num);
		
		// String replies go to one notifyPerform and integer replies to the other. Unknown types
		// wake every waiter without clearing any bit, so those waiters go back to waiting until
		// their time runs out.
		switch(type) {
		case EVENT_JSR82_DM_GET_LOCAL_BD_ADDRESS_CFM:
		case EVENT_JSR82_DM_GET_LOCAL_FRIENDLY_NAME_CFM:
		case EVENT_JSR82_DM_GET_PROPERTY_CFM:
			notifyPerform(type, str);
			break;
			
		case EVENT_JSR82_DM_DISCOVERABLE_STATUS_CFM:
		case EVENT_JSR82_DM_GET_DEVICE_CLASS_CFM:
		case EVENT_JSR82_DM_SET_DISCOVERABLE_CFM:
		case EVENT_JSR82_DM_SET_DEVICE_CLASS_CFM:
			debug("[JAVA] notifyPerform : setDiscoverable 1");
			notifyPerform(type, num);
			break;
			
		default:
			synchronized(this) {
				notifyAll();
			}
			break;
		}
	}
	
	private void thorwErrorsFromJNI(JSR82Error error){
		
		if(error.currentError == null){
			return;
		}
		
		String errClass = error.currentError;
		
		if(errClass.equals("java/lang/Error"))
			throw new Error("caught error in JNI");
		
		if(errClass.equals("java/lang/OutOfMemoryError"))
			throw new OutOfMemoryError("caught error in jni");		

	}
	
////////////////////////////////////////////////////////////////////////////////////////
//		JSR-82 APIs in MIDP
////////////////////////////////////////////////////////////	
	/*****************************************************************************************
	 * 						PUBLIC JSR-82 INTERFACE FUNCTIONS
	 * 
	 *	LocalDevice abstract class provide abstraction of the Bluetooth device on the local side
	 *****************************************************************************************/
	/**
	 *  In case of null value, call this function and save the value
	 * 
	 */
	public String getFriendlyNameImpl() {
		debug("getFriendlyNameImpl");
		
		// A cached name wins, and the native stack is asked only when there is none. A reply
		// fetched here is not added to the cache.
		friendlyName = (String)getPreLoadedInfo(hInfo, hKeyFriendlyName);
		
		final JSR82Error error = new JSR82Error();
		
		if(friendlyName == null) {
			// Holding the monitor across syncExec and waitPerform lets only one thread at a time
			// make a request on this object; wait releases the monitor only while blocked.
			synchronized(this) {
				//cbLocalDevice
				Device.syncExec(new Runnable() {
					public void run()
					{
						nGetFriendlyName(error); 
					}
				});
				try {
					waitPerform(EVENT_JSR82_DM_GET_LOCAL_FRIENDLY_NAME_CFM);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} 
		// If the request timed out, this is still null from the cache lookup, unless a reply for
		// this type arrived earlier.
		return friendlyName;
	}
	
	public void setDeviceClassImpl(int deviceClass) {
		debug("setDeviceClassImpl = " + deviceClass);
		
		//cbLocalDevice
		final int value = deviceClass;
		final JSR82Error error = new JSR82Error();
		synchronized(this) {
			Device.syncExec(new Runnable() {
				public void run()
				{
					nSetDeviceClass(value, error); 
				}
			});
			try {
				// No value is stored for this reply; the method waits only for the confirmation.
				waitPerform(EVENT_JSR82_DM_SET_DEVICE_CLASS_CFM);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public DeviceClass getDeviceClassImpl()
	{
		debug("getDeviceClassImpl");

		synchronized(this) {
			final JSR82Error error = new JSR82Error();
			//cbLocalDevice
			Device.syncExec(new Runnable() {
				public void run()
				{
					nGetDeviceClass(error); 
				}
			});
			try {
				waitPerform(EVENT_JSR82_DM_GET_DEVICE_CLASS_CFM);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// After a timeout, deviceClass still holds the previous reply (0 before any reply), so
		// DeviceClass(0) would be returned.
		debug("deviceClass= " + Integer.toHexString(deviceClass).toUpperCase());
		return new DeviceClass(deviceClass);
	}
	public String getPropertyImpl(String property)
	{
		debug("getPropertyImpl");
			// Returns null for a property that is not set.
			return System.getProperty(property);
	}
	
	public int getDiscoverableImpl()
	{
		debug("getDiscoverableImpl");
		synchronized(this) {
			final JSR82Error error = new JSR82Error();
			//cbLocalDevice
			Device.syncExec(new Runnable() {
				public void run()
				{
					nGetDiscoverable(error); 
				}
			});
			try {
				waitPerform(EVENT_JSR82_DM_DISCOVERABLE_STATUS_CFM);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// After a timeout, this is the last mode reported, or 0 if none was.
		return discoverableMode;
	}
	
	public String getBluetoothAddressImpl()
    {
		debug("getBluetoothAddressImpl");
		
		// Same cache-then-native order as getFriendlyNameImpl; after a timeout it returns null.
		bluetoothAddress = (String)getPreLoadedInfo(hInfo, hKeyBluetoothAddr);
		
		if(bluetoothAddress == null) {
			synchronized(this) {
				final JSR82Error error = new JSR82Error();
				//cbLocalDevice
				Device.syncExec(new Runnable() {
					public void run()
					{
						nGetBluetoothAddress(error); 
					}
				});
				try {
					waitPerform(EVENT_JSR82_DM_GET_LOCAL_BD_ADDRESS_CFM);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		} 
		return bluetoothAddress;
    }
	
	/**
	 * 
	 * @throws IllegalArgumentException if the mode argument is invalid
	 * 
	 */
	public boolean setDiscoverableImpl(final int mode) throws BluetoothStateException
	{
        debug("setDiscoverableImpl");
 
		// Only GIAC, LIAC and NOT_DISCOVERABLE are accepted.
		if ( mode != DiscoveryAgent.GIAC && mode != DiscoveryAgent.LIAC && mode != DiscoveryAgent.NOT_DISCOVERABLE ) {
            // For example, mode 74565 gives the message "Access code is out of range: 0x12345".
            throw new IllegalArgumentException("Access code is out of range: " + "0x" + Integer.toHexString(mode).toUpperCase());
		}
		
		synchronized(this) {
			final JSR82Error error = new JSR82Error();
			//cbLocalDevice
			Device.syncExec(new Runnable() {
				public void run()
				{
					nSetDiscoverable(mode, error); 
				}
			});
			try {
				waitPerform(EVENT_JSR82_DM_SET_DISCOVERABLE_CFM);
			} catch(Exception e) {
				e.printStackTrace();
			}
			// A positive reply means failure; zero or negative means success. After a timeout the
			// field keeps the previous reply, which is 0 at start, so the method returns true.
			if ( setDiscoverableResult > 0) {
				return false;
			} else return true;
		}
    }
	
	/**
	 * 
	 * @return the service record of the given notifier.
	 */
	public ServiceRecord getRecordImpl(final Connection notifier) {
    	debug("getRecordImpl");
    	
    	// Checks run in order: null, then notifier type, then closed state; only then is the
    	// record read.
    	if (notifier == null) {
    		throw new NullPointerException("Null notifier specified.");
    	}
    	
 		if (!(notifier instanceof BluetoothNotifier)) {
    		throw new IllegalArgumentException("The notifier class is not implemented.");
		}
 		
 		if (((BluetoothNotifier)notifier).isClosed) {
 			throw new IllegalArgumentException("The notifier is closed");
 		}
 		
		
		synchronized (this) {
			// Reads the record kept by the notifier, with no native round trip.
			return ((BluetoothNotifier)notifier).getServiceRecord();
		}
	}
	
	
	/**
	 * Updates a local service record through its notifier.
	 */
	public void updateRecordImpl(ServiceRecord srvRecord) throws ServiceRegistrationException {
    	debug("updateRecordImpl");
    	if (srvRecord == null) {
    		throw new NullPointerException("Null record specified.");
    	}
		
 		if (!(srvRecord instanceof ServiceRecordImpl)) {
    		throw new IllegalArgumentException("Invalid service record class.");
		}
 		
 		
 		synchronized (this) {
 			ServiceRecordImpl serviceRecordImpl = (ServiceRecordImpl)srvRecord;
 			// Only records tied to a notifier belong to the local service database; a record
 			// without one is rejected.
 			BluetoothNotifier notifier = serviceRecordImpl.getNotifier();
 			if (notifier == null) {
 				throw new IllegalArgumentException("Service record is not from local SDDB.");
 			}
 			
 			notifier.updateServiceRecord(serviceRecordImpl);
		}
    }
	
	/**
	 * Updates service record in bluetooth stack.
	 * @param serviceRecord to update
	 * @throws NullPointerException if the parameter is <code>null</code>
	 * @throws ServiceRegistrationException if implementation cannot save record in bluetooth stack
	 */
	public void updateServiceRecordImpl(ServiceRecordImpl serviceRecord) throws ServiceRegistrationException
    {
		debug("updateServiceRecordImpl");
		// Any handle other than -1 is passed back to updateThis to update that existing entry.
		int handle = serviceRecord.getHandle();
		
		// -1 means the record is not registered yet
		if (handle == -1) {
			serviceRecord.registerThis();
		} else {
			serviceRecord.updateThis(handle);
		}
    }
	
	public boolean isPowerOnImpl()
	{
		debug("isPowerOnImpl");
		
		// Reports BluetoothDevice's activation state, with no native request or callback wait.
		return BluetoothDevice.isActivated();
	}
	
////////////////////////////////////////////////////////////////////////////////////////
//		JSR-82 APIs in JNI
////////////////////////////////////////////////////////////
	
	private native void nGetFriendlyName(JSR82Error error);
	/**
	 * Each request is started inside Device.syncExec with a fresh JSR82Error; its result arrives
	 * later through cbLocalDevice, not as a return value.
	 */
	private native void nGetDeviceClass(JSR82Error error);
	private native void nSetDeviceClass(int deviceClass, JSR82Error error);
	private native void nGetDiscoverable(JSR82Error error);
	private native void nGetBluetoothAddress(JSR82Error error);
	private native boolean nSetDiscoverable(int discoverableMode, JSR82Error error);
	private native void nGetProperty(String pKey, JSR82Error error);
}
