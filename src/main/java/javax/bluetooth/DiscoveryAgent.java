/*
 * Gives a single object for device inquiry, service search and service selection. Each public
 * method passes its arguments unchanged to the DiscoveryAgentImpl given at construction and
 * returns its result, so listeners, transaction IDs and job state all live in that object. The
 * constructor is package-private, and LocalDevice.getDiscoveryAgent creates instances, one per
 * current entity.
 */
package javax.bluetooth;

import com.samsung.bluetooth.DiscoveryAgentImpl;

/**
 * Finds devices and services. Each call goes to the MIDlet's DiscoveryAgentImpl.
 */
public class DiscoveryAgent {
    public static final int NOT_DISCOVERABLE = 0;
    public static final int GIAC = 0x9E8B33;
    public static final int LIAC = 0x9E8B00;
    public static final int CACHED = 0x00;
    public static final int PREKNOWN = 0x01;

    private DiscoveryAgentImpl impl;

    DiscoveryAgent(DiscoveryAgentImpl impl) {
        this.impl = impl;
    }

    public RemoteDevice[] retrieveDevices(int option) {
        return impl.retrieveDeviceImpl(option);
    }

    public boolean startInquiry(int accessCode, DiscoveryListener listener) throws BluetoothStateException {
        return impl.startInquiryImpl(accessCode, listener);
    }

    public boolean cancelInquiry(DiscoveryListener listener) {
        return impl.cancelInquiryImpl(listener);
    }

    public int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice btDev, DiscoveryListener discListener)
            throws BluetoothStateException {
        // searchServicesImpl takes a fifth parameter that this API does not expose, and it is
        // always passed null here.
        return impl.searchServicesImpl(attrSet, uuidSet, btDev, discListener, null);
    }

    public boolean cancelServiceSearch(int transID) {
        return impl.cancelServiceSearchImpl(transID);
    }

    public String selectService(UUID uuid, int security, boolean master) throws BluetoothStateException {
        return impl.selectServiceImpl(uuid, security, master);
    }
}
