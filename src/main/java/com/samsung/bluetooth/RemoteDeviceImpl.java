/*
 * Gives a JSR-82 RemoteDevice its native-backed queries: friendly name, trust, authentication,
 * encryption and connection state. Each query method sends a native request and then blocks in
 * waitPerform. The answer comes back through cbRemoteDevice, which passes it to a notifyPerform
 * overload. That overload stores the value in a field and wakes the waiter by clearing the event
 * type's bit in preemptionStatus. The request and the wait share one synchronized block, and
 * notifyPerform needs the same monitor, so a reply is handled only after wait has released it.
 * getInstance also keeps one instance per address for each calling MIDlet, in
 * DiscoveryAgentImpl.htEntityRemoteHash.
 */
package com.samsung.bluetooth;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;
import com.samsung.connection.btl2cap.L2CAPConnectionImpl;
import com.samsung.connection.btspp.BTSPPConnectionImpl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.RemoteDevice;

public class RemoteDeviceImpl extends RemoteDevice {

	private static final boolean DEBUG = true;

	/**
	 * Each event code also acts as a bit position in preemptionStatus; for example, IS_TRUSTED_CFM
	 * (4) uses bit 1 << 4 = 16.
	 */
	private static final int EVENT_JSR82_RD_GET_FRIENDLY_NAME_CFM    = 1;
	private static final int EVENT_JSR82_RD_IS_AUTHENTICATED_CFM     = 2;
	private static final int EVENT_JSR82_RD_IS_ENCRYPTED_CFM         = 3;
	private static final int EVENT_JSR82_RD_IS_TRUSTED_CFM           = 4;
	private static final int EVENT_JSR82_RD_IS_CONNECTED_CFM         = 5;
	private static final int EVENT_JSR82_RD_AUTHENTICATE_CFM         = 6;
	private static final int EVENT_JSR82_RD_ENCRYPT_CFM              = 7;

	/**
	 * A single monitor shared by all instances and handed out by getLock; isAllowed makes its
	 * timed wait on it.
	 */
	private static final Object lock = new Object();


	/**
	 * Holds the last value delivered for each query type; a field keeps that value until the next
	 * reply of its type overwrites it.
	 */
	private String  friendlyName     = null;
	private boolean isTrustedDevice  = false;
	private boolean isAuthenticated  = false;
	private boolean isEncrypted      = false;
	private boolean isConnected      = false;
	/**
	 * A bit mask of the event types that have a thread waiting on them; trusted and connected
	 * queries pending together give 16 | 32 = 48.
	 */
	private int     preemptionStatus = 0;
	/**
	 * Results of authenticate and encrypt actions, kept apart from the isAuthenticated and
	 * isEncrypted query results.
	 */
	private boolean authenticated    = false;
	private boolean encrypted        = false;


	protected RemoteDeviceImpl(String address) {
		super(address);
	}

	public static Object getLock() {
		return lock;
	}

	/**
	 * A null table is accepted and ignored.
	 */
	public static void cleanDB(Hashtable htDevice) {
		if (htDevice != null) {
			htDevice.clear();
		}
	}


	/**
	 * Returns null, not an empty array, for a null or empty table; the element order follows the
	 * Hashtable's enumeration.
	 */
	public static RemoteDevice[] getCachedDevice(Hashtable htDevice) {
		if (htDevice == null) return null;

		int size = htDevice.size();
		if (size == 0) return null;

		RemoteDevice[] remoteDeviceList = new RemoteDevice[size];
		Enumeration enumRemoteDevice = htDevice.elements();
		int k = 0;

		while (enumRemoteDevice.hasMoreElements()) {
			remoteDeviceList[k++] = (RemoteDevice)enumRemoteDevice.nextElement();
		}
		return remoteDeviceList;
	}


	/**
	 * Returns a new instance only when the address is not yet in the table, so a non-null result
	 * means a first sighting; a null table throws NullPointerException.
	 */
	public static RemoteDeviceImpl dupCheck(String address, Hashtable htDevice) {
		RemoteDeviceImpl rd = (RemoteDeviceImpl)htDevice.get(address);
		if (rd == null) {
			rd = new RemoteDeviceImpl(address);
			htDevice.put(address, rd);
			return rd;
		} else {
			return null;
		}
	}


	/**
	 * Outside a MidletEntity, each call returns a new instance that is not cached. Inside one, the
	 * same address gives the same instance within a MIDlet, while different MIDlets get separate
	 * instances. The outer and per-MIDlet tables are created on first use.
	 */
	public synchronized static RemoteDeviceImpl getInstance(String address) {
		RemoteDeviceImpl remote = null;
		MidletEntity caller = null;
		Entity currentEntity = Entity.getCurrentEntity();
		if (currentEntity instanceof MidletEntity) caller = (MidletEntity)currentEntity;

		if (caller == null) {
			return new RemoteDeviceImpl(address);
		} else {
			Hashtable htDevice = null;
			if (DiscoveryAgentImpl.htEntityRemoteHash != null) {
				if (DiscoveryAgentImpl.htEntityRemoteHash.containsKey(caller)) {
					htDevice = (Hashtable)DiscoveryAgentImpl.htEntityRemoteHash.get(caller);
					remote = (RemoteDeviceImpl)htDevice.get(address);
					if (remote == null) {
						remote = new RemoteDeviceImpl(address);
						htDevice.put(address, remote);
					}

				} else {
					htDevice = new Hashtable();
					remote = new RemoteDeviceImpl(address);
					htDevice.put(address, remote);
					DiscoveryAgentImpl.htEntityRemoteHash.put(caller, htDevice);
				}

			} else {
				DiscoveryAgentImpl.htEntityRemoteHash = new Hashtable();
				htDevice = new Hashtable();
				remote = new RemoteDeviceImpl(address);
				htDevice.put(address, remote);
				DiscoveryAgentImpl.htEntityRemoteHash.put(caller, htDevice);
			}
			return remote;
		}
	}



	private void debug(String msg) {
		// Always logs, because DEBUG is a constant true.
		if (DEBUG) Logger.log(486539343, 67108864, "[RemoteDevice] "+msg);

	}

	/**
	 * The caller must hold this object's monitor. It waits until the reply of the given type has
	 * come: the type's bit tells notifyPerform that a thread waits for it, and a reply to another
	 * query on this device leaves that bit set. A reply whose bit is clear still stores its value
	 * but wakes nobody. An interrupt ends the wait silently, and the caller then reads whatever the
	 * field already held.
	 */
	private void waitPerform(int type) {
		try {
			debug("waitPerform...");
			// The bit is set before the first wait, so a reply handled while this thread waits
			// finds the bit and wakes it.
			preemptionStatus |= 1 << type;
			// The loop re-checks its own bit after every wakeup, since notifyAll also wakes
			// threads waiting for other types.
			while ((preemptionStatus & 1 << type) != 0) {
				wait();
			}
		}
		catch(InterruptedException e) {
		}
	}

	/**
	 * Stores a value only for the friendly-name reply; for any other type it just clears the bit
	 * and wakes waiters.
	 */
	private void notifyPerform(int type, String sParam) {
		synchronized(this) {
			switch (type) {
				case EVENT_JSR82_RD_GET_FRIENDLY_NAME_CFM:     friendlyName     = sParam;  break;
			}

			if((preemptionStatus & 1 << type) != 0) {
				debug("notifyPerform - string");
				preemptionStatus &= ~(1 << type);
				notifyAll();
			}
		}
	}

	/**
	 * Each of the six boolean reply types has its own field, so concurrent queries of different
	 * types do not overwrite each other's results.
	 */
	private void notifyPerform(int type, boolean bParam) {
		synchronized(this) {
			switch (type) {
				case EVENT_JSR82_RD_IS_AUTHENTICATED_CFM:      isAuthenticated  = bParam;  break;
				case EVENT_JSR82_RD_IS_ENCRYPTED_CFM:          isEncrypted      = bParam;  break;
				case EVENT_JSR82_RD_IS_TRUSTED_CFM:            isTrustedDevice  = bParam;  break;
				case EVENT_JSR82_RD_IS_CONNECTED_CFM:          isConnected      = bParam;  break;
				case EVENT_JSR82_RD_AUTHENTICATE_CFM:          authenticated    = bParam;  break;
				case EVENT_JSR82_RD_ENCRYPT_CFM:               encrypted        = bParam;  break;
			}

			if((preemptionStatus & 1 << type) != 0) {
				debug("notifyPerform - boolean");
				preemptionStatus &= ~(1 << type);
				notifyAll();
			}
		}
	}


	/**
	 * Type 1 uses sParam and types 2 to 7 use bParam; the other parameter is ignored, and any
	 * other type is dropped without waking anyone.
	 */
	public void cbRemoteDevice(int type, String sParam, boolean bParam){
		debug("cbRemoteDevice");
		debug("\ttype: "+type);
		debug("\tsParam: "+sParam);
		debug("\tbParam: "+bParam);

		switch (type) {
			case EVENT_JSR82_RD_GET_FRIENDLY_NAME_CFM:
				notifyPerform(type, sParam);
				break;

			case EVENT_JSR82_RD_IS_AUTHENTICATED_CFM:
			case EVENT_JSR82_RD_IS_ENCRYPTED_CFM:
			case EVENT_JSR82_RD_IS_TRUSTED_CFM:
			case EVENT_JSR82_RD_IS_CONNECTED_CFM:
			case EVENT_JSR82_RD_AUTHENTICATE_CFM:
			case EVENT_JSR82_RD_ENCRYPT_CFM:
				notifyPerform(type, bParam);
				break;
		}
	}


	/**
	 * Issues the request and waits in one monitor hold, then returns the field after the monitor
	 * is released.
	 */
	public boolean isTrustedDeviceImpl(String address) {
		synchronized(this) {
			nIsTrustedDevice(address);
			waitPerform(EVENT_JSR82_RD_IS_TRUSTED_CFM);
		}
		debug("isTrustedDeviceImpl - isTrustedDevice: "+isTrustedDevice);
		return isTrustedDevice;
	}


	private boolean isConnected(String address) {
		synchronized(this) {
			nIsConnected(address);
			waitPerform(EVENT_JSR82_RD_IS_CONNECTED_CFM);
		}
		debug("isConnected - isConnected: "+isConnected);
		return isConnected;
	}


	/**
	 * May first block for up to BTSTACK_DISCOVERY_TIMEOUT while a search runs; a null name is
	 * returned as "".
	 */
	public String getFriendlyNameImpl(String address) throws IOException {
		isAllowed();

		synchronized(this) {
			nGetFriendlyName(address);
			waitPerform(EVENT_JSR82_RD_GET_FRIENDLY_NAME_CFM);
		}
		debug("getFriendlyNameImpl - friendlyName: "+friendlyName);
		return (null == friendlyName) ? "" : friendlyName;
	}


	public boolean authenticateImpl(String address) throws IOException {

		// An open SPP or L2CAP link to this address is a precondition; without one the call fails
		// before any native request is made.
		if(!(BTSPPConnectionImpl.isAddressConnected(address) ||
			  L2CAPConnectionImpl.isAddressConnected(address))) {
			throw new IOException("There are no open connections between the local device and this RemoteDevice.");
		}

		// This makes a full native round trip of its own; when it reports true, no authenticate
		// request is sent.
		if(isAuthenticatedImpl(address)) {
			return true;
		}


		synchronized(this) {
			// The boolean return value is not read; the result comes from the AUTHENTICATE_CFM
			// callback.
			nAauthenticate(address);
			waitPerform(EVENT_JSR82_RD_AUTHENTICATE_CFM);
		}
		debug("authenticateImpl - authenticated: "+authenticated);
		return authenticated;
	}


	public boolean isAuthenticatedImpl(String address) {

		if(!(BTSPPConnectionImpl.isAddressConnected(address) ||
			  L2CAPConnectionImpl.isAddressConnected(address))) {
			// With no open link this reports false without asking the native layer.
			return false;
		}


		synchronized(this) {
			nIsAuthenticated(address);
			waitPerform(EVENT_JSR82_RD_IS_AUTHENTICATED_CFM);
		}

		debug("isAuthenticatedImpl - isAuthenticated: "+isAuthenticated);
		return isAuthenticated;
	}


	/**
	 * There is no early return here: even when the encryption state already matches on, the
	 * request is still sent and the callback's value is returned.
	 */
	public boolean encryptImpl(String address, boolean on)throws IOException{

		debug("encryptImpl - encrypted call ");

		if(!(BTSPPConnectionImpl.isAddressConnected(address) ||
			  L2CAPConnectionImpl.isAddressConnected(address))) {
			throw new IOException("There are no open connections between the local device and this RemoteDevice.");
		}


		synchronized(this){
			nEncrypt(address,on);
			waitPerform(EVENT_JSR82_RD_ENCRYPT_CFM);
		}

		debug("encryptImpl - encrypted: "+encrypted);
		return encrypted;

	}


	public boolean isEncryptedImpl(String address){

		debug("IsEncryptImpl - isencrypted call ");

		if(!(BTSPPConnectionImpl.isAddressConnected(address) ||
			  L2CAPConnectionImpl.isAddressConnected(address))) {
			// As with isAuthenticatedImpl, no open link means false with no native call.
			return false;
		}

		synchronized(this){
			nIsEncrypted(address);
			waitPerform(EVENT_JSR82_RD_IS_ENCRYPTED_CFM);
		}

		debug("isEncryptedImpl - isEncrypted: "+isEncrypted);
		return isEncrypted;
	}


	// While a discovery or service search is running, wait (bounded) for it to finish.
	private void isAllowed() {
		synchronized(lock) {
			try {
				int status = DiscoveryAgentImpl.getStatus();
				debug(" Search status = "+status);
				// Accepts each start and searched flag for device or service search, alone or
				// combined; any other status returns at once. The timed wait ends on a notify of
				// lock or on timeout, and the status is not checked again afterwards.
				switch (status) {
					case DiscoveryAgentImpl.STATUS_DEVICE_START:
					case DiscoveryAgentImpl.STATUS_DEVICE_SEARCHED:
					case DiscoveryAgentImpl.STATUS_DEVICE_START | DiscoveryAgentImpl.STATUS_DEVICE_SEARCHED:
					case DiscoveryAgentImpl.STATUS_SERVICE_START:
					case DiscoveryAgentImpl.STATUS_SERVICE_SEARCHED:
					case DiscoveryAgentImpl.STATUS_SERVICE_START | DiscoveryAgentImpl.STATUS_SERVICE_SEARCHED:
						lock.wait(BluetoothDevice.BTSTACK_DISCOVERY_TIMEOUT);
						break;
				}
			}
			catch(InterruptedException e) {
				// An interrupt is printed and swallowed, so the caller goes on to make its query.
				System.out.println(e);
			}
		}
	}


	/**
	 * Each method is paired with waitPerform for its matching event type. Results arrive through
	 * cbRemoteDevice, and the boolean returns of nAauthenticate and nEncrypt are not used.
	 */
	private native void nIsTrustedDevice(String address);
	private native void nGetFriendlyName(String address);
	private native boolean  nAauthenticate(String address);
	private native void nIsAuthenticated(String address);
	public native boolean nEncrypt(String address,boolean on);
	private native void nIsEncrypted(String address);
	private native void nIsConnected(String address);

}
