/*
 * Finds a connection URL for a service UUID by acting as its own DiscoveryListener. It tries
 * preknown devices first, then cached ones, then a fresh GIAC inquiry. For each device it starts a
 * service search and waits on its own monitor, for up to 20 s, until serviceSearchCompleted. The
 * first record found gives the URL. The flags selectServiceStarted and selectDevDisStarted decide
 * whether the listener callbacks act on their events. htCachedDevice stops a device from being
 * searched twice within one list.
 */
package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;

import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

final class SelectServiceImpl implements DiscoveryListener {

	private static final boolean DEBUG = true;

	/**
	 * True from the start of a service search until its wait ends; while it is false,
	 * serviceSearchCompleted wakes nobody.
	 */
	private boolean selectServiceStarted;

	/**
	 * Set for one inquiry at a time; a second inquiry started while it is set is rejected with
	 * BluetoothStateException.
	 */
	private boolean selectDevDisStarted;

	/**
	 * Reset to null before each device's search, so a non-null value belongs to the current
	 * device.
	 */
	private ServiceRecordImpl servRecord;

	private Vector btDevs;

	/**
	 * Used as a set that maps each device to itself; put returns null only on the first insertion.
	 */
	private Hashtable htCachedDevice = new Hashtable();

	private DiscoveryAgentImpl discoveryAgent;


	SelectServiceImpl(DiscoveryAgentImpl da) {
		discoveryAgent = da;
	}

	public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {
		if (DEBUG) debug("deviceDiscovered btDevice= "+btDevice.getBluetoothAddress());
		// Devices reported after selectFromSearchDeivces stopped waiting have no list to go to.
		if (!selectDevDisStarted)
			return;
		// A device reported twice is added to btDevs only once.
		if (htCachedDevice.put(btDevice, btDevice) == null)
			btDevs.addElement(btDevice);
	}

	public void inquiryCompleted(int discType) {
		if (DEBUG) debug("inquiryCompleted discType= "+discType);

		if (!selectDevDisStarted)
			return;

		synchronized (this) {
			// Wakes selectFromSearchDeivces before its 20 s timeout runs out.
			notifyAll();
		}

	}

	public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
		if (servRecord == null)
			throw new RuntimeException("servRecord is null");

		if (DEBUG) debug("servicesDiscovered respCode");
		// Only element 0 is kept, and each later call overwrites it.
		this.servRecord = (ServiceRecordImpl)servRecord[0];

	}

	public void serviceSearchCompleted(int transID, int respCode) {
		if (DEBUG) debug("serviceSearchCompleted respCode = "+respCode);

		if (!selectServiceStarted)
			return;
		synchronized (this) {
			notifyAll();
		}
	}

	String selectService(UUID uuid, int security, boolean master)
		throws BluetoothStateException {
		if (DEBUG) debug("selectService(UUID) =" + uuid.toString());

		if (uuid == null)
			throw new NullPointerException("uuid is null");

		// Only the three standard security levels are accepted; any other value is rejected before
		// a search begins.
		switch (security) {
		case ServiceRecord.NOAUTHENTICATE_NOENCRYPT:
		case ServiceRecord.AUTHENTICATE_NOENCRYPT:
		case ServiceRecord.AUTHENTICATE_ENCRYPT: break;

		default: throw new IllegalArgumentException("Security is not NOAUTHENTICATE_NOENCRYPT");
		}

		if (DEBUG) debug("select from PREKNOWN DevicesList");
		// Duplicates are tracked per list: each list clears the set again on both exits, so a
		// device found in both PREKNOWN and CACHED is searched twice.
		htCachedDevice.clear();
		String url = null;
		url = selectFromRetrievedDevices(DiscoveryAgent.PREKNOWN, uuid, security, master);

		if (url != null)
			return url;

		if (DEBUG) debug("select from CACHED DevicesList");
		url = selectFromRetrievedDevices(DiscoveryAgent.CACHED, uuid, security, master);

		if (url != null)
			return url;

		url = selectFromSearchDeivces(uuid, security, master);

		return url;

	}

	private String selectFromRetrievedDevices(
		int deviceType,
		UUID uuid,
		int security,
		boolean master) throws BluetoothStateException
	{
		if (DEBUG) debug("selectFromRetrievedDevices");
		RemoteDevice[] btDevList = discoveryAgent.retrieveDeviceImpl(deviceType);
		if (btDevList == null)
			return null;

		for (int i = 0; i < btDevList.length; i++) {
			// Runs a search only for a device seen for the first time in this list, and returns
			// the first URL found.
			if (htCachedDevice.put(btDevList[i], btDevList[i]) == null) {
				String url = selectService(btDevList[i], uuid, security, master);

				if (url != null) {
					if (DEBUG) debug( "selectFromDevicesList result url = "+url);
					htCachedDevice.clear();
					return url;
				}
			}
		}

		htCachedDevice.clear();
		return null;
	}

	private String selectFromSearchDeivces(
		UUID uuid,
		int security,
		boolean master) throws BluetoothStateException
	{
		Vector btDevListTmp = null;

		// Held from the start to the wait, so inquiryCompleted cannot notify before the wait.
		synchronized (this) {
			if (selectDevDisStarted)
				throw new BluetoothStateException("The previous device discovery is running...");

			selectDevDisStarted = true;
			btDevs = new Vector();

			try {
				if (DEBUG) debug("selectService(UUID) call startInquiry");
				discoveryAgent.startInquiryImpl(
					DiscoveryAgent.GIAC,
					this);
			} catch (BluetoothStateException bse) {
				selectDevDisStarted = false;
				htCachedDevice.clear();

				throw bse;
			}

			if (selectDevDisStarted) {
				try {
					// The wait ends on inquiryCompleted or after 20 s; a timeout cannot be told
					// apart from a normal finish.
					wait(20000L);
					// Clearing the flag makes deviceDiscovered and inquiryCompleted ignore any
					// later callbacks.
					selectDevDisStarted = false;
				}
				catch(InterruptedException e) {
					selectDevDisStarted = false;
					// continue
				}
				//get the list
				btDevListTmp = btDevs;
				btDevs = null;
				htCachedDevice.clear();
			}
		}

		// Searches run one device at a time outside the monitor, and each may wait 20 s; three
		// devices with no match can take up to 20 + 3 × 20 = 80 s.
		for (int i = 0; i < btDevListTmp.size(); i++) {
			RemoteDevice currentRemoteDevice = (RemoteDevice)btDevListTmp.elementAt(i);

			String url = selectService(currentRemoteDevice, uuid, security, master);
			if (url != null) {
				return url;
			}
		}

		return null;
	}

	private String selectService(
		RemoteDevice btDevice,
		UUID uuid,
		int security,
		boolean master) throws BluetoothStateException
	{
		if (DEBUG) debug("selectService(btDEV) addr: "+btDevice.getBluetoothAddress());
		if (DEBUG) debug("\tUUID = \t\""+uuid.toString()+"\"");

		servRecord = null;
		searchServiceRecord(new UUID[]{uuid}, btDevice);
		if (servRecord == null) {
			if (DEBUG) debug("selectService record is NULL");
			return null;
		} else {
			// The URL is built from the first record, using the requested security level and
			// master flag.
			return servRecord.getConnectionURL(security,master);
		}
	}

	private void searchServiceRecord(UUID[] uuidSet, RemoteDevice btDevice) throws BluetoothStateException {
		if (DEBUG) debug("searchServiceRecord");
		// Requests the five attribute IDs 0x0000 to 0x0004.
		int[] attr_set={0x0000,0x0001,0x0002,0x0003,0x0004};
		// Held from the search to the wait, so serviceSearchCompleted cannot notify before the wait.
		synchronized (this) {
			try {
				selectServiceStarted = true;
				discoveryAgent.searchServicesImpl(
					attr_set,
					uuidSet,
					btDevice,
					this,
					null);
			} catch (BluetoothStateException bse) {
				// Passed on, so selectService callers see the declared BluetoothStateException.
				throw bse;
			}

			try {
				if (DEBUG) debug("requestServiceRecord >> WAIT");
				// After the wait, the caller reads servRecord; a search that has not reported by
				// 20 s leaves it null.
				wait(20000L);
				selectServiceStarted = false;
			}
			catch(InterruptedException e) {
				// continue
			}
		}
	}

	private void debug(String msg) {
		if (DEBUG) Logger.log(486539343, 67108864, "[SelectServiceImpl] "+msg);
	}
}
