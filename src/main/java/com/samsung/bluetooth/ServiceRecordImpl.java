package com.samsung.bluetooth;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.ServiceRegistrationException;
import javax.bluetooth.UUID;

/**
 * A service record: attribute ID to DataElement. A remote record comes from a service search and
 * knows its host device; a local record belongs to a notifier and has an SDDB handle once it is
 * registered (-1 before).
 */
public class ServiceRecordImpl implements ServiceRecord {
	private static final UUID L2CAP_UUID = new UUID(0x0100);
	private static final UUID RFCOMM_UUID = new UUID(0x0003);

	private RemoteDevice host = null;
	private BluetoothNotifier notifier = null;
	private Hashtable attributes = new Hashtable();
	private int handle = -1;

	public ServiceRecordImpl(RemoteDevice host, int[] attrIDs, DataElement[] values) {
		this.host = host;
		setAttributes(attrIDs, values);
	}

	public ServiceRecordImpl(BluetoothNotifier notifier, int[] attrIDs, DataElement[] values) {
		this.notifier = notifier;
		setAttributes(attrIDs, values);
	}

	/**
	 * Both arrays are null for an empty record.
	 */
	private void setAttributes(int[] attrIDs, DataElement[] values) {
		for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
			attributes.put(new Integer(attrIDs[i]), values[i]);
		}
	}

	public BluetoothNotifier getNotifier() {
		return notifier;
	}

	public int getHandle() {
		return handle;
	}

	/**
	 * The attribute ID as the U_INT_2 data element that precedes its value in the record bytes.
	 */
	public byte[] getIDHeader(int attrID) {
		return new byte[] {0x09, (byte)(attrID >> 8), (byte)attrID};
	}

	/**
	 * In ascending order, the order of the attributes in the record bytes.
	 */
	public int[] getAttributeIDs() {
		int[] ids = new int[attributes.size()];
		int n = 0;
		for (Enumeration e = attributes.keys(); e.hasMoreElements(); ) {
			int id = ((Integer)e.nextElement()).intValue();
			int i = n++;
			for (; i > 0 && ids[i - 1] > id; i--) {
				ids[i] = ids[i - 1];
			}
			ids[i] = id;
		}
		return ids;
	}

	public DataElement getAttributeValue(int attrID) {
		return (DataElement)attributes.get(new Integer(attrID));
	}

	/**
	 * A null value removes the attribute.
	 */
	public boolean setAttributeValue(int attrID, DataElement attrValue) {
		if (attrValue == null) {
			return attributes.remove(new Integer(attrID)) != null;
		}
		attributes.put(new Integer(attrID), attrValue);
		return true;
	}

	/**
	 * Built from the ProtocolDescriptorList (0x0004): RFCOMM and its channel give a btspp URL,
	 * otherwise L2CAP and its PSM give a btl2cap URL. Null when the record has neither. A local
	 * record's URL names this device.
	 */
	public String getConnectionURL(int requiredSecurity, boolean mustBeMaster) {
		String params;
		switch (requiredSecurity) {
		case NOAUTHENTICATE_NOENCRYPT: params = ";authenticate=false;encrypt=false"; break;
		case AUTHENTICATE_NOENCRYPT: params = ";authenticate=true;encrypt=false"; break;
		case AUTHENTICATE_ENCRYPT: params = ";authenticate=true;encrypt=true"; break;
		default: throw new IllegalArgumentException("Invalid security: " + requiredSecurity);
		}
		params += ";master=" + mustBeMaster;

		DataElement protocolList = getAttributeValue(0x0004);
		if (protocolList == null || protocolList.getDataType() != DataElement.DATSEQ) {
			return null;
		}
		String address = host != null ? host.getBluetoothAddress() : localDevice().getBluetoothAddressImpl();
		String url = null;
		for (Enumeration e = (Enumeration)protocolList.getValue(); e.hasMoreElements(); ) {
			DataElement protocol = (DataElement)e.nextElement();
			if (protocol.getDataType() != DataElement.DATSEQ || protocol.getSize() < 2) {
				continue;
			}
			Enumeration p = (Enumeration)protocol.getValue();
			Object uuid = ((DataElement)p.nextElement()).getValue();
			long port = ((DataElement)p.nextElement()).getLong();
			if (RFCOMM_UUID.equals(uuid)) {
				return "btspp://" + address + ":" + port + params;
			}
			if (L2CAP_UUID.equals(uuid)) {
				url = "btl2cap://" + address + ":" + Long.toHexString(port).toUpperCase() + params;
			}
		}
		return url;
	}

	/**
	 * Sets the service class bits of this device's class.
	 */
	public void setDeviceServiceClasses(int classes) {
		localDevice().setDeviceClassImpl(classes);
	}

	private static LocalDeviceImpl localDevice() {
		try {
			return LocalDeviceImpl.getInstance();
		} catch (BluetoothStateException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * Adds the record to the SDDB and keeps the handle it gets there.
	 */
	public void registerThis() throws ServiceRegistrationException {
		int added = nAddRecord(RecordController.toBytesArray(this));
		if (added == -1) {
			throw new ServiceRegistrationException("The service record could not be added");
		}
		handle = added;
	}

	/**
	 * Replaces the SDDB record under the handle with this record.
	 */
	public void updateThis(int handle) throws ServiceRegistrationException {
		if (!nUpdateRecord(handle, RecordController.toBytesArray(this))) {
			throw new ServiceRegistrationException("The service record could not be updated");
		}
	}

	public String toString() {
		int[] ids = getAttributeIDs();
		StringBuffer buf = new StringBuffer("ServiceRecord[handle=" + handle + ", attributes=");
		for (int i = 0; i < ids.length; i++) {
			buf.append(i == 0 ? "0x" : ",0x").append(Integer.toHexString(ids[i]));
		}
		return buf.append("]").toString();
	}

	private static native int nAddRecord(byte[] record);
	private static native boolean nUpdateRecord(int handle, byte[] record);
}
