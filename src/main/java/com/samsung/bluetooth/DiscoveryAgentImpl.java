/*
 * Connects Bluetooth discovery requests (inquiry, service search, device retrieval and service
 * selection) to native methods, and turns native callbacks into DiscoveryListener events posted to
 * the owning midlet or to Device. Each midlet's progress is a bitmask in the static MEStatus
 * table. The two start methods wait on DiscoveryLock while a search runs, and the completion
 * callbacks notify it. Service transaction IDs sit in the static transChecker table so that a
 * cancel can be refused once it is stale. Device retrieval calls native code and then waits on
 * this object's monitor until retrieveDeviceCallback stores the packed address list or the timeout
 * passes.
 */
package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

public class DiscoveryAgentImpl {
	// callback event definition to get search result
	private static final int EVENT_JSR82_DM_DEVICE_DISCOVERED_IND = 1;
	private static final int EVENT_JSR82_DM_INQUIRY_COMPLETE_CFM = 2;
	private static final int EVENT_JSR82_DM_SERVICE_DISCOVERED_IND = 3;
	private static final int EVENT_JSR82_DM_SERVICE_DISCOVERY_COMPLETE_IND = 4;
	private static final int EVENT_JSR82_DM_SELECT_SERVICE_CFM = 5;
	private static final int EVENT_JSR82_DM_DEVICE_RETRIEVES_CFM = 6;

	// errors are comming from ANX.
	private static final int CDI_BT_STACK_ERROR_INTERNAL = 15;
	/**
	 * Error code that checkServiceSearchResponse maps to SERVICE_SEARCH_NO_RECORDS, but only when
	 * no record was reported during the search.
	 */
	private static final int CDI_BT_STACK_NO_RECORD = 12;

	// ****************************
	// ****************************
	// variables & constants
	// ****************************
	// ****************************
	protected static final int STATUS_DEVICE_START = 1;
	/**
	 * The status values are distinct bits, so one int per midlet holds the device phases (1 to 8)
	 * and the service phases (16 to 128) at once.
	 */
	protected static final int STATUS_DEVICE_SEARCHED = 2;
	protected static final int STATUS_DEVICE_CANCEL = 4;
	protected static final int STATUS_DEVICE_COMPLETED = 8;
	protected static final int STATUS_SERVICE_START = 16;
	protected static final int STATUS_SERVICE_SEARCHED = 32;
	protected static final int STATUS_SERVICE_CANCEL = 64;
	protected static final int STATUS_SERVICE_COMPLETED = 128;

	private static final int DEFAULT_STATUS = 0;

	/**
	 * Maps each MidletEntity to its Integer status mask and is shared by every agent.
	 * assignDiscoveryStatus reads it without a null check, so getStatus must create it first; both
	 * start methods do this through their running checks.
	 */
	private static Hashtable MEStatus = null;
	

	/**
	 * Inquiry request ID from nStartInquiry, where 0 means failure. It also serves as the
	 * transaction ID for device status changes and for nCancelInquiry.
	 */
	private int reqID;
	private int discType;
	/**
	 * This agent's scratch table for duplicate checks; it is cleared before and between uses in
	 * checkSearchServicesParam.
	 */
	private Hashtable dupChecker = null;
	/**
	 * Maps a service transaction ID to a Boolean cancelled flag, shared by all agents. An entry is
	 * added on service start, flagged on the first cancel and removed on completion.
	 */
	private static Hashtable transChecker = null;
	/**
	 * Monitor that the start methods wait on while a search runs; the completion callbacks notify
	 * it.
	 */
	private Object DiscoveryLock = new Object();
	/**
	 * Attribute list built by checkSearchServicesParam and handed to nSearchServices in place of
	 * the caller's array.
	 */
	int[] attrSet;
	/**
	 * Last listener accepted by startInquiryImpl or checkSearchServicesParam; cancelInquiryImpl
	 * acts only for this same listener.
	 */
	private DiscoveryListener listener;
		
	
	// record
	private static Hashtable htListenerEntity = null;

	// devicelist
	private static final int BTADDR_SIZE = 6;
	/**
	 * Packed 6-byte addresses, deviceCount of them, stored by retrieveDeviceCallback under this
	 * object's monitor.
	 */
	private byte[] deviceList;
	private int deviceCount;
	/**
	 * Per-midlet table of remote devices found by inquiry, used for duplicate checks and for
	 * CACHED retrieval.
	 */
	public static Hashtable htEntityRemoteHash = null;
	// ****************************
	// ****************************
	// for selectService
	// ****************************
	// ****************************
	private SelectServiceImpl selectServiceImpl = new SelectServiceImpl(this);

	/**
	 * Enables Bluetooth for each new agent; a failure is only logged, and startInquiryImpl tries
	 * to enable it again before an inquiry.
	 */
	public DiscoveryAgentImpl() {

		boolean rc = BluetoothDevice.enableBluetoothDevice();

		if (htListenerEntity == null) {
			htListenerEntity = new Hashtable();
		}
		
		if (!rc){
			Logger.log(486539343, 67108864, "Failed to Initialize BT");
		}	
	}

	/**
	 * Returns the current midlet's mask, registering 0 for a midlet not seen before, so the
	 * running checks read 0 for it.
	 */
	protected static int getStatus() {

		MidletEntity midEntity = (MidletEntity) Entity.getCurrentEntity();

		if (MEStatus == null) {
			MEStatus = new Hashtable();
			MEStatus.put(midEntity, new Integer(DEFAULT_STATUS));
			return DEFAULT_STATUS;
		} else if (MEStatus.containsKey(midEntity)) {
			return ((Integer) MEStatus.get(midEntity)).intValue();
		} else {
			MEStatus.put(midEntity, new Integer(DEFAULT_STATUS));
			return DEFAULT_STATUS;
		}
	}

	/**
	 * Reads the midlet's mask, applies the rule for the requested phase, ORs in the new bit and
	 * stores the result. It returns false without storing when a cancel is refused. Example: mask
	 * 0x03 plus DEVICE_CANCEL gives 0x07, and a later DEVICE_COMPLETED gives 0x0F.
	 */
	private boolean assignDiscoveryStatus(int status, int transID,
			MidletEntity me) {
		String statusString = "none";

		int tmpStatus;

		if (MEStatus.containsKey(me)) {
			tmpStatus = ((Integer) MEStatus.get(me)).intValue();
		} else {
			tmpStatus = DEFAULT_STATUS;
		}

		switch (status) {

		case STATUS_DEVICE_START:
			// An inquiry start wipes the whole mask, service bits included, before bit 1 is added;
			// 0xFF becomes 0x01.
			tmpStatus = DEFAULT_STATUS;
			statusString = "STATUS_DEVICE_START";
			break;
		case STATUS_DEVICE_SEARCHED:
			statusString = "STATUS_DEVICE_SEARCHED";
			break;
		case STATUS_DEVICE_CANCEL:
			statusString = "STATUS_DEVICE_CANCEL";
			// A cancel that arrives after the inquiry completed is refused, so cancelInquiryImpl
			// returns false without calling native code.
			if ((tmpStatus & STATUS_DEVICE_COMPLETED) != 0) {
				return false;
			}

			break;
		case STATUS_DEVICE_COMPLETED:
			statusString = "STATUS_DEVICE_COMPLETED";
			break;

		case STATUS_SERVICE_START:
			statusString = "STATUS_SERVICE_START";
			// Clears all four service bits so that a new search starts from START alone, keeps the
			// device bits, and registers transID so it can be cancelled later.
			tmpStatus &= ~(STATUS_SERVICE_START | STATUS_SERVICE_SEARCHED
					| STATUS_SERVICE_CANCEL | STATUS_SERVICE_COMPLETED);

			setTransactionID(transID);
			break;
		case STATUS_SERVICE_SEARCHED:

			statusString = "STATUS_SERVICE_SEARCHED";
			break;
		case STATUS_SERVICE_CANCEL:
			statusString = "STATUS_SERVICE_CANCEL";
			// The cancel is refused for an unknown ID, a negative ID or an ID already cancelled,
			// and also when the service search has already completed.
			if (cancelTransactionID(transID) == false) {
				return false;
			}

			if ((tmpStatus & STATUS_SERVICE_COMPLETED) != 0) {
				return false;
			}

			break;
		case STATUS_SERVICE_COMPLETED:
			statusString = "STATUS_SERVICE_COMPLETED";
			// Dropping the entry makes later cancels of this ID fail in cancelTransactionID.
			clearTranstionID(transID);

			break;
		default:
			// not reached
			break;
		}

		// Only the two start cases ever remove bits, so after a cancel and then the completion,
		// both of those bits remain set.
		tmpStatus |= status;
		
		Logger.log(486539343, 67108864,
				statusString
				+ ", id = "
				+ transID
				+ ", status = 0x" + Integer.toHexString(tmpStatus).toUpperCase());

		MEStatus.put(me, new Integer(tmpStatus));

		return true;
	}

	/**
	 * The cancel bit wins over any error, any positive errorType counts as an error, and anything
	 * else is a normal completion.
	 */
	private int checkDeviceSearchResponse(int errorType, MidletEntity me) {
		int tmpStatus = DEFAULT_STATUS;

		if (MEStatus.containsKey(me)) {
			tmpStatus = ((Integer) MEStatus.get(me)).intValue();
		}

		if ((tmpStatus & STATUS_DEVICE_CANCEL) != 0) {
			return DiscoveryListener.INQUIRY_TERMINATED; // cancel inquiry was
			// called.
		}

		if (errorType > 0) {
			return DiscoveryListener.INQUIRY_ERROR;
		}

		return DiscoveryListener.INQUIRY_COMPLETED;
	}

	/**
	 * Checks run in this order: NO_RECORDS (no SEARCHED bit and error 12), then the cancel bit,
	 * then any positive error. Example: mask 0xD0 with error 0 gives TERMINATED, but the same mask
	 * with error 12 gives NO_RECORDS.
	 */
	private int checkServiceSearchResponse(int errorType, MidletEntity me) {
		int tmpStatus = DEFAULT_STATUS;

		if (MEStatus.containsKey(me)) {
			tmpStatus = ((Integer) MEStatus.get(me)).intValue();
		}

		Logger.log(486539343, 67108864,
				"checkServiceSearchResponse :: error value "+ errorType);

		if ((tmpStatus & STATUS_SERVICE_SEARCHED) == 0) {
			// no service was reported and the stack found no record
			if (errorType == CDI_BT_STACK_NO_RECORD) {
				return DiscoveryListener.SERVICE_SEARCH_NO_RECORDS;
			}
		}

		if ((tmpStatus & STATUS_SERVICE_CANCEL) != 0) {

			return DiscoveryListener.SERVICE_SEARCH_TERMINATED;
		}

		if (errorType > 0) {
			return DiscoveryListener.SERVICE_SEARCH_ERROR;
		}

		return DiscoveryListener.SERVICE_SEARCH_COMPLETED;
	}

	/**
	 * Validates the arguments and sets this.attrSet to the union of the requested IDs and 0x0000
	 * to 0x0004, in Hashtable key order. Example: {0x0100, 0x0004} yields six IDs, 0 to 4 and
	 * 0x0100.
	 */
	private void checkSearchServicesParam(int[] attrSet, UUID[] uuidSet,
			RemoteDevice btDev, DiscoveryListener discListener, Object appData) {
		Object present = new Object();

		if (uuidSet == null) {
			throw new NullPointerException("null instance of UUID set");
		}
		if (btDev == null) {
			throw new NullPointerException("null instance of RemoteDevice");
		}
		if (uuidSet.length == 0) {
			throw new IllegalArgumentException("zero UUID set size");
		}
		if (dupChecker == null) {
			dupChecker = new Hashtable();
		} else {
			dupChecker.clear();
		}

		if (attrSet != null) {
			if (attrSet.length == 0) {
				throw new IllegalArgumentException("zero attrSet size");
			}
			for (int i = 0; i < attrSet.length; i++) {
				// Each ID must fit in 16 bits; 0x10000 and every negative value fail.
				if ((attrSet[i] & ~0xffff) != 0) {
					throw new IllegalArgumentException("illegal attrSet");
				}
				// put returns the earlier value, so a non-null result means the ID appears twice
				// in the caller's array.
				if (dupChecker.put(new Integer(attrSet[i]), present) != null) {
					throw new IllegalArgumentException(
							"duplicated attribute ID");
				}
			}
		}
		for (int i = 0; i <= 0x04; i++) {
			// default attributes 0x0000 - 0x0004 are always requested
			dupChecker.put(new Integer(i), present);
		}
		// A requested ID from 0 to 4 merges with its default entry, so the size counts unique IDs
		// only.
		this.attrSet = new int[dupChecker.size()];
		Enumeration e = dupChecker.keys();
		int idx = 0;
		while (e.hasMoreElements()) {
			this.attrSet[idx] = ((Integer) e.nextElement()).intValue();
			idx++;
		}
		// The same table is reused for the UUID duplicate check, which relies on UUID equality.
		dupChecker.clear();

		for (int i = 0; i < uuidSet.length; i++) {
			if (uuidSet[i] == null) {
				throw new NullPointerException("null instance of UUID");
			}
			if (dupChecker.put(uuidSet[i], present) != null) {
				throw new IllegalArgumentException("duplicated UUID");
			}
		}

		// A null listener is accepted only when appData is non-null.
		if (discListener == null && appData == null) {
			throw new NullPointerException("DiscoveryListener is null");
		}

		// The listener is stored only after every check has passed.
		this.listener = discListener;

	}

	/**
	 * Registers the ID as not cancelled; registering the same ID again resets its flag.
	 */
	private void setTransactionID(int transID) {
		Logger.log(486539343, 67108864,"setTransactionID - transID = " + transID);

		if (transChecker == null) {
			transChecker = new Hashtable();
		}

		transChecker.put(new Integer(transID), new Boolean(false));
	}

	/**
	 * Returns false only if the table was never created; removing an ID that is absent still
	 * returns true.
	 */
	private boolean clearTranstionID(int transID) {
		Logger.log(486539343, 67108864,"clearTranstionID - transID = " + transID);
		
		if(transChecker == null)
		{			
			return false;
		}
				
		Integer transIDInteger = new Integer(transID);
		if(transChecker.containsKey(transIDInteger ))
		{
			transChecker.remove(transIDInteger);
		}
		
		return true;
	}
	/**
	 * Returns true only for the first cancel of a registered, non-negative ID. The flag becomes
	 * true through put, and put's return value shows whether it was already true.
	 */
	private boolean cancelTransactionID(int transID) {
		Boolean wasCancelled;
		Integer transIDInteger;

		if (transChecker == null) {
			return false;
		}

		debug("cancelTransactionID - transID ="+transID);

		if (transID < 0) {
			return false;
		}
		
		transIDInteger = new Integer(transID);
		
		if ( transChecker.containsKey(transIDInteger) == true )
		
		{
			// key is integer(transID) value is Boolean
			wasCancelled = (Boolean) transChecker.put(transIDInteger, new Boolean(true));
					
			if( wasCancelled != null && wasCancelled.booleanValue() == true )
			{				
				Logger.log(486539343, 67108864,"\tthis transaction ID is aleady canceled");
				return false;
			}
			
		}
		else
		{
			Logger.log(486539343, 67108864,"\tthis transaction ID is null");
			return false;
		}
		return true;

	}

	/**
	 * For CACHED, tries this midlet's inquiry results first. If none are found, both options ask
	 * native code and wait up to BTSTACK_CB_TIMEOUT for retrieveDeviceCallback, then decode
	 * deviceList.
	 */
	public RemoteDevice[] retrieveDeviceImpl(int option) {
		Logger.log(486539343, 67108864,"retrieveDeviceImpl");

		int optionValue = option;
		final JSR82Error error = new JSR82Error();
		Runnable nativeRunnable;      
		
		switch (option) {

		case DiscoveryAgent.CACHED:
		case DiscoveryAgent.PREKNOWN:
			
			if (option == DiscoveryAgent.CACHED) {
				Entity entity = Entity.getCurrentEntity();
				MidletEntity me = null;

				if (entity instanceof MidletEntity) {

					me = (MidletEntity) entity;
				}

				if (htEntityRemoteHash != null
						&& htEntityRemoteHash.containsKey(me)) {
					RemoteDevice[] rDevice = RemoteDeviceImpl.getCachedDevice(
							(Hashtable)htEntityRemoteHash.get(me));
					// A null result from the cached table falls through to the native retrieval.
					if (rDevice != null) {				
						return rDevice;
					}
				}
			}

			nativeRunnable = new Runnable() {
				public void run() 
				{					
					nRetrieveDevices(optionValue, error);
				}
			};
			
			
			synchronized (this) {
				// Asked while holding the monitor, so the reply cannot notify before the wait.
				Device.syncExec(nativeRunnable); 
				// Native errors recorded in error are rethrown before the wait starts.
				throwErrorsFromJNI(error);
				try {
					// A timeout or an interrupt ends the wait just as the callback does, so
					// getRetrievedDevices may read the list from an earlier callback.
					this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);

				} 
				catch (InterruptedException e) {					
				}
					
			}
										
			return getRetrievedDevices();
		}
		// Any option other than CACHED or PREKNOWN is rejected.
		throw new IllegalArgumentException("Invalid option value: " + option);
	}

	/**
	 * Called only from retrieveDeviceCallback, under this object's monitor.
	 */
	private void setRetrievedDeviceList(byte[] deviceList, int deviceCount) {
		
		this.deviceList = deviceList;
		this.deviceCount = deviceCount;
	}

	/**
	 * Copies the 6 bytes that start at offset; the list must hold at least offset + 6 bytes.
	 */
	private String extractDeviceAddress(int offset, byte[] addrList) {
		byte[] addr = new byte[BTADDR_SIZE];
		System.arraycopy(addrList, offset, addr, 0, BTADDR_SIZE);		
		return getAddressString(addr);
	}

	/**
	 * Turns each byte into two uppercase hex digits, first byte first;
	 * {0x00,0x1A,0x2B,0x3C,0x4D,0x5E} gives "001A2B3C4D5E".
	 */
	private String getAddressString(byte[] addr) throws IllegalArgumentException {
		int size;
		StringBuffer strBuf;

		size = addr.length;

		if (size != BTADDR_SIZE) {
			throw new IllegalArgumentException("Incorrect address size");
		}

		strBuf = new StringBuffer(size * 2);
		for (int i = 0; i < size; i++) {
			// Masking with 0xf undoes sign extension: (byte)0xFF >> 4 is -1, and -1 & 0xf is 15.
			int highNibble = (addr[i] >> 4) & 0xf;
			int lowNibble = addr[i] & 0xf;
			strBuf.append(Integer.toHexString(highNibble).toUpperCase());
			strBuf.append(Integer.toHexString(lowNibble).toUpperCase());
		}
		return strBuf.toString();
	}

	/**
	 * Returns null, not an empty array, when the count is 0. Entry i is read from offset 6 * i.
	 */
	private RemoteDevice[] getRetrievedDevices() {
		String addr;

		if (deviceCount == 0) {
			Logger.log(486539343, 67108864,"getRetrievedDevices deviceCount is 0");
			return null;
		}

		int offSet = 0;

		RemoteDevice[] btDev = new RemoteDevice[deviceCount];
		for (int i = 0; i < deviceCount; i++, offSet += BTADDR_SIZE) {
			addr = this.extractDeviceAddress(offSet, deviceList);			
			debug("\taddr = " + addr);
			btDev[i] = RemoteDeviceImpl.getInstance(addr);
		}
		return btDev;
	}

	// ****************************
	// ****************************
	// callback from ANX
	// ****************************
	// ****************************
	public void serviceSearchCallback(	int evenCode, 
										int transID, 
										byte[] record, 
										String addr, 
										Object conn, 
										int errorCode) {
		
		// conn is the listener; the midlet mapped to it decides whether listener calls are posted
		// to that midlet or to Device.
		Logger.log(486539343, 67108864,"[JAVA] ServiceSearchCallback: " + evenCode);

		final int fTransID = transID;
		final byte[] baRecord = record;
		final DiscoveryListener discListener = (DiscoveryListener) conn;
		final String serverAddr=addr;
		
		MidletEntity me = (MidletEntity) htListenerEntity.get(conn);

		switch (evenCode) {
		case EVENT_JSR82_DM_SERVICE_DISCOVERED_IND:

			// Marking SEARCHED keeps the completion from reporting NO_RECORDS. Each indication
			// carries one record, delivered as a one-element array.
			assignDiscoveryStatus(STATUS_SERVICE_SEARCHED, transID, me);
					
			if (me != null) {
				me.postRunnable(new Runnable() {
					public void run() {
						ServiceRecord[] sRecord = new ServiceRecord[1];

						sRecord[0] = RecordController.toServiceRecord(
								baRecord,RemoteDeviceImpl.getInstance(serverAddr));
						
						discListener.servicesDiscovered(fTransID, sRecord);				
					}
				});

			} else {

				Device.postRunnable(new Runnable() {
					public void run() {
						ServiceRecord[] sRecord = new ServiceRecord[1];

						sRecord[0] = RecordController.toServiceRecord( baRecord,RemoteDeviceImpl.getInstance(serverAddr));
						discListener.servicesDiscovered(fTransID, sRecord);
					}
				});
			}

			break;// detect a devices
		case EVENT_JSR82_DM_SERVICE_DISCOVERY_COMPLETE_IND:
			// The status is updated before the result is computed, so the result sees the final
			// mask. The listener mapping is then dropped, one waiting starter is woken, and the
			// listener call is posted.
			assignDiscoveryStatus(STATUS_SERVICE_COMPLETED, transID, me);

			final int result = checkServiceSearchResponse(errorCode, me);

			
			htListenerEntity.remove(conn);
			
			synchronized (this.DiscoveryLock) {
				this.DiscoveryLock.notify();			
			}

			if (me != null) {
				me.postRunnable(new Runnable() {
					public void run() {

						discListener.serviceSearchCompleted(fTransID, result);

					}
				});

			} else {

				Device.postRunnable(new Runnable() {
					public void run() {
						discListener.serviceSearchCompleted(fTransID, result);
					}
				});
			}

			break;

		default:
			Logger.log(486539343, 67108864,"Default event value is in JAVA : " + evenCode);
			break;
		}

	}

	/**
	 * Makes sure this midlet's device table exists before handling the event; status changes use
	 * the agent's reqID.
	 */
	public void deviceSearchCallback(int evenCode, String hexAddr, int deviceClass, Object targetObj, int errorCode) {
		
		Logger.log(486539343, 67108864,"[JAVA] callback type: " + evenCode);

		final DiscoveryListener discListener = (DiscoveryListener) targetObj;
		final RemoteDeviceImpl remoteDevice;
		MidletEntity me = (MidletEntity) htListenerEntity.get(targetObj);

		if (htEntityRemoteHash == null) {
			htEntityRemoteHash = new Hashtable();
			Hashtable h = new Hashtable();
			htEntityRemoteHash.put(me, h);
		} else if (htEntityRemoteHash.containsKey(me) == false) {
			Hashtable h = new Hashtable();
			htEntityRemoteHash.put(me, h);
		}

		switch (evenCode) {
		case EVENT_JSR82_DM_DEVICE_DISCOVERED_IND:
			
			assignDiscoveryStatus(STATUS_DEVICE_SEARCHED, reqID, me);

			// A null result from dupCheck means no event is posted for this indication, although
			// SEARCHED is already set.
			remoteDevice = RemoteDeviceImpl.dupCheck(hexAddr,(Hashtable) htEntityRemoteHash.get(me));
			
			if (remoteDevice == null) {
				//no device
				return;
			}

			final DeviceClassImpl DeviceClass = DeviceClassImpl	.getInstance(deviceClass);

			if (me != null) {
				me.postRunnable(new Runnable() {
					public void run() {

						discListener.deviceDiscovered(remoteDevice, DeviceClass);

					}
				});

			} else {
				Device.postRunnable(new Runnable() {
					public void run() {
						discListener.deviceDiscovered(remoteDevice, DeviceClass);
					}
				});
			}

			break;// detect a devices

		case EVENT_JSR82_DM_INQUIRY_COMPLETE_CFM:

			// The completion updates the status, computes the result, removes the listener
			// mapping, wakes every waiter on the RemoteDeviceImpl lock, and then wakes one
			// DiscoveryLock waiter before posting inquiryCompleted.
			assignDiscoveryStatus(STATUS_DEVICE_COMPLETED, reqID, me);
			
			final int result = checkDeviceSearchResponse(errorCode, me);

			Object lock = RemoteDeviceImpl.getLock();
			
			htListenerEntity.remove(targetObj);
			
			synchronized (lock) {
				lock.notifyAll();
			}

			// inquiry Completed
			synchronized (this.DiscoveryLock) {

				// notify wakes only one thread; any other thread waiting on this agent's lock
				// stays blocked until the next completion.
				this.DiscoveryLock.notify();			
				
			}
			if (me != null) {
				me.postRunnable(new Runnable() {
					public void run() {

						discListener.inquiryCompleted(result);

					}
				});

			} else {

				Device.postRunnable(new Runnable() {
					public void run() {
						discListener.inquiryCompleted(result);
					}
				});
			}
			break;

		}

	}

	/**
	 * Stores the list and wakes the wait in retrieveDeviceImpl; both happen under the same monitor
	 * that the caller holds while it starts its request.
	 */
	public void retrieveDeviceCallback(final byte[] devList, final int devCount) {
		Logger.log(486539343, 67108864,"[JAVA] RetrieveDeviceCallback");

		synchronized (this) {
			setRetrievedDeviceList(devList, devCount);							
			this.notifyAll();			
		}			
	}

	// ****************************
	// ****************************
	// inteface to connect ANX
	// ****************************
	// ****************************
	public boolean startInquiryImpl(int accessCode, DiscoveryListener discListener)
			throws BluetoothStateException {
	   
		// Enables Bluetooth if needed, waits for a running search, records the listener and
		// midlet, runs nStartInquiry through Device.syncExec and marks DEVICE_START.
		Runnable nativeRunnable;  
		MidletEntity me = null;
		JSR82Error error ;
		final int capturedAccessCode = accessCode;
		final DiscoveryListener capturedListener = discListener;
		
		if (!BluetoothDevice.isEnabled()) {

			if (!BluetoothDevice.enableBluetoothDevice()) {

				throw new BluetoothStateException("Device is not ready");
			}
		}
		
		// Waits once for a running search to finish, with no loop; after an interrupt it continues
		// anyway.
		// Checked under DiscoveryLock, so the completion cannot notify between check and wait.
		synchronized (this.DiscoveryLock) 
		{
			//device or service request is running.
			if (deviceSearchIsRunning() || searchServiceIsRunning())
			{
				try {					
					this.DiscoveryLock.wait();
		
				} catch (InterruptedException e) {	
				
					e.printStackTrace();
					
				}			
			}				
		}
		// The listener is recorded before the native call, so cancelInquiryImpl can match it once
		// the inquiry starts.
		this.listener = discListener;
		
		Entity entity = Entity.getCurrentEntity();

		if (entity instanceof MidletEntity) {

			me = (MidletEntity) entity;
			htListenerEntity.put(discListener, me);  			
		} 
		
		if (htEntityRemoteHash != null && htEntityRemoteHash.containsKey(me)) {
												
			 RemoteDeviceImpl.cleanDB((Hashtable)htEntityRemoteHash.get(me));
		}
		
		error = new JSR82Error();
		nativeRunnable = new Runnable() {

			public void run() {
				reqID = nStartInquiry(capturedAccessCode,capturedListener,error);
			}
		};

		Device.syncExec(nativeRunnable);
		throwErrorsFromJNI(error);
		
		// reqID is set inside the runnable and read here after syncExec returns; 0 means the
		// inquiry did not start.
		if (reqID == 0) {
			throw new BluetoothStateException("Internal error");
		}
		
		// DEVICE_START resets the midlet's whole mask, including any finished service bits.
		assignDiscoveryStatus(STATUS_DEVICE_START, reqID, me);
		
		return true;
	}

	/**
	 * Returns false for a listener that differs from the stored one, for a listener with no midlet
	 * mapping (the mapping is removed at completion) or for an inquiry that already completed;
	 * otherwise it asks native code.
	 */
	public boolean cancelInquiryImpl(DiscoveryListener listener) {
		MidletEntity me = null;

		if (listener == null) {
			throw new NullPointerException("null listener");
		}
		if (this.listener == null) {
			return false;
		}
		if (this.listener != listener) {
			return false;
		}

		if (htListenerEntity.containsKey(listener) == true) {
			me = (MidletEntity) htListenerEntity.get(listener);

			if (!assignDiscoveryStatus(STATUS_DEVICE_CANCEL, reqID, me)) {
				return false;
			}

			return nCancelInquiry( reqID);
		}
		return false;
	}

	/**
	 * Waits like startInquiryImpl, maps the listener to the midlet, validates the arguments, calls
	 * nSearchServices directly and marks SERVICE_START with the returned ID.
	 */
	public int searchServicesImpl(	int[] attrSet, 
									UUID[] uuidSet,
									final RemoteDevice btDev, 
									final DiscoveryListener discListener,
									Object appData) throws BluetoothStateException {

		Logger.log(486539343, 67108864,"searchServiceImple");
		
		// Checked under DiscoveryLock, so the completion cannot notify between check and wait.
		synchronized (this.DiscoveryLock) 
		{
			//device or service request is running.
			if (deviceSearchIsRunning() || searchServiceIsRunning())
			{
				try {					
					this.DiscoveryLock.wait();
		
				} catch (InterruptedException e) {	
				
					e.printStackTrace();
					
				}			
			}				
		}
				
		Entity entity = Entity.getCurrentEntity();

		MidletEntity me = null;

		if (entity instanceof MidletEntity) {

			me = (MidletEntity) entity;
		}
		
		if(discListener != null)
		{
			htListenerEntity.put(discListener, me);
		}
		
		
		debug("DiscoveryAgentImpl, searchServiceImple" + btDev.getBluetoothAddress());
		
		this.checkSearchServicesParam(attrSet, uuidSet, btDev, discListener, appData);
		// Passes the merged attribute list that checkSearchServicesParam built, not the caller's
		// array.
		int transID = nSearchServices(this.attrSet, uuidSet, btDev, discListener, appData);
		
		// A transaction ID of 0 means the native search did not start.
		if (transID == 0) {
			throw new BluetoothStateException("Internal error");
		}
		
		assignDiscoveryStatus(STATUS_SERVICE_START, transID, me);
	
		return transID;

	}

	/**
	 * Delegates to the SelectServiceImpl built with this agent.
	 */
	public String selectServiceImpl(UUID uuid, int security, boolean master)
			throws BluetoothStateException {
		
		Logger.log(486539343, 67108864,"selectServiceImple");
		
		return selectServiceImpl.selectService(uuid, security, master);
	}

	/**
	 * The status step refuses an unknown ID, an ID already cancelled or a completed search, and
	 * only then is native code asked.
	 */
	public boolean cancelServiceSearchImpl(int transID) {

		Logger.log(486539343, 67108864,"cancelServiceImple");
		
		MidletEntity me = null;
		
		Entity entity = Entity.getCurrentEntity();

		if (entity instanceof MidletEntity) {
			
			me = (MidletEntity) entity;
		}
		
		if (assignDiscoveryStatus(STATUS_SERVICE_CANCEL, transID, me) == false) {
			return false;
		}
		return nCancelServiceSearch( transID);
		
	}

	/**
	 * Running means START or SEARCHED is set and COMPLETED is not. A cancelled search still runs
	 * until its completion comes. Example: 0x07 is true, 0x0B false.
	 */
	protected boolean deviceSearchIsRunning() {
		int status = getStatus();

		if ((status & STATUS_DEVICE_COMPLETED) != 0) {
			
			return false;
		}
		
		if ((status & STATUS_DEVICE_START) != 0
				|| (status & STATUS_DEVICE_SEARCHED) != 0) {
			
			return true;
		}
		
		return false;
	}

	/**
	 * Same rule as deviceSearchIsRunning, applied to the service bits: 0x30 is true and 0xB0 is
	 * false.
	 */
	protected boolean searchServiceIsRunning() {
		int status = getStatus();

		if ((status & STATUS_SERVICE_COMPLETED) != 0) {
			return false;
		}

		if ((status & STATUS_SERVICE_START) != 0
				|| (status & STATUS_SERVICE_SEARCHED) != 0) {
			return true;
		}
		return false;
	}

	// ****************************
	// ****************************
	// utility function defintion
	// ****************************
	// ****************************

	private void debug(String str) 
	{
		{
			Logger.log(486539343, 67108864,str);	
		}
		
	}

	/**
	 * Maps the class-name string set by native code to a thrown Error or OutOfMemoryError; any
	 * other string is ignored.
	 */
	private void throwErrorsFromJNI(JSR82Error e) {
		if (e.currentError == null) {
			return;
		}

		String error = e.currentError;

		if (error.equals("java/lang/Error")) {
			throw new Error("caught error in JNI");
			
		} else if (error.equals("java/lang/OutOfMemoryError")) {
			throw new OutOfMemoryError("caught error in jni");
			
		}
			
	}
		
	/**
	 * Returns the request ID, or 0 on failure; the events then arrive through
	 * deviceSearchCallback.
	 */
	public native int nStartInquiry(int accessCode, DiscoveryListener listener,JSR82Error error);
	
	/**
	 * retrieveDeviceImpl waits for retrieveDeviceCallback after this call.
	 */
	public native void nRetrieveDevices(int option, JSR82Error error);
	
	public native int nSearchServices( int[] attrSet, UUID[] uuidSet,
								RemoteDevice btDev, 
								DiscoveryListener discListener,
								Object appData);

	public native boolean nCancelInquiry(int reqID);

	public native boolean nCancelServiceSearch(int transID);

	/**
	 * Disables Bluetooth through BluetoothDevice; startInquiryImpl enables it again when needed.
	 */
	public void destory() {

		BluetoothDevice.disableBluetoothDevice();
	
	}
	
}
