package com.samsung.bluetooth;

import com.samsung.jsr82.Util.BTUrl;

import java.util.Enumeration;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.ServiceRegistrationException;
import javax.microedition.io.Connection;

/**
 * Base of the SPP and L2CAP notifiers. It holds the notifier's local service record and puts it
 * in the SDDB: registered on the first update (acceptAndOpen), replaced on later ones
 * (LocalDevice.updateRecord) and removed when the notifier closes.
 */
public abstract class BluetoothNotifier implements Connection {
    protected BTUrl url;
    protected int mode;
    protected boolean isClosed = false;
    protected ServiceRecordImpl serviceRec;

    protected BluetoothNotifier(BTUrl url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    public ServiceRecord getServiceRecord() {
        return serviceRec;
    }

    /**
     * Checks the record (IllegalArgumentException when it no longer fits the notifier), then
     * registers or updates it in the SDDB. Under the record's lock, so that acceptAndOpen and
     * LocalDevice.updateRecord do not both register it.
     */
    public void updateServiceRecord(ServiceRecordImpl record) throws ServiceRegistrationException {
        synchronized (record) {
            checkSrvRecord();
            try {
                LocalDeviceImpl.getInstance().updateServiceRecordImpl(record);
            } catch (BluetoothStateException e) {
                throw new ServiceRegistrationException(e.getMessage());
            }
        }
    }

    public void removeRecord(ServiceRecordImpl record) {
        if (record.getHandle() != -1)
            nRemoveRecord(record.getHandle());
    }

    protected abstract void checkSrvRecord() throws IllegalArgumentException;

    /**
     * Equal type and value; sequences and alternatives element by element.
     */
    protected static boolean compareDataElements(DataElement a, DataElement b) {
        int type = a.getDataType();
        if (type != b.getDataType())
            return false;
        switch (type) {
        case DataElement.NULL:
            return true;
        case DataElement.BOOL:
            return a.getBoolean() == b.getBoolean();
        case DataElement.U_INT_1:
        case DataElement.U_INT_2:
        case DataElement.U_INT_4:
        case DataElement.INT_1:
        case DataElement.INT_2:
        case DataElement.INT_4:
        case DataElement.INT_8:
            return a.getLong() == b.getLong();
        case DataElement.DATSEQ:
        case DataElement.DATALT:
            Enumeration ea = (Enumeration) a.getValue();
            Enumeration eb = (Enumeration) b.getValue();
            while (ea.hasMoreElements() && eb.hasMoreElements()) {
                if (!compareDataElements((DataElement) ea.nextElement(), (DataElement) eb.nextElement()))
                    return false;
            }
            return !ea.hasMoreElements() && !eb.hasMoreElements();
        default:
            Object va = a.getValue();
            Object vb = b.getValue();
            if (va instanceof byte[] && vb instanceof byte[]) {
                byte[] ba = (byte[]) va;
                byte[] bb = (byte[]) vb;
                if (ba.length != bb.length)
                    return false;
                for (int i = 0; i < ba.length; i++) {
                    if (ba[i] != bb[i])
                        return false;
                }
                return true;
            }
            return va.equals(vb);
        }
    }

    /** Takes the record with this handle out of the SDDB. */
    private static native void nRemoveRecord(int handle);
}
