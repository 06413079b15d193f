/*
 * Wraps the local radio: getLocalDevice builds a single LocalDevice around
 * LocalDeviceImpl.getInstance(), and the instance methods forward to that impl. DiscoveryAgents
 * are kept in a shared table keyed by the current Entity, so each running entity gets its own
 * agent and DiscoveryAgentImpl. The static isPowerOn and getProperty skip the cached instance, ask
 * LocalDeviceImpl.getInstance() on every call, and turn a BluetoothStateException into false or
 * null.
 */
package javax.bluetooth;

import com.ibm.oti.lang.Entity;
import com.samsung.bluetooth.DiscoveryAgentImpl;
import com.samsung.bluetooth.LocalDeviceImpl;

import java.util.Hashtable;

import javax.microedition.io.Connection;

/**
 * The local Bluetooth device. Each call goes to LocalDeviceImpl; each MIDlet keeps one
 * DiscoveryAgent.
 */
public class LocalDevice {
    /**
     * It is set once under the class lock in getLocalDevice and never replaced.
     */
    private static LocalDevice device = null;
    /** Entity to its DiscoveryAgent. */
    private static Hashtable agents = new Hashtable();

    private LocalDeviceImpl impl;

    private LocalDevice(LocalDeviceImpl impl) {
        this.impl = impl;
    }

    public static synchronized LocalDevice getLocalDevice() throws BluetoothStateException {
        // getInstance runs on every call, before the null check, so a BluetoothStateException it
        // throws still reaches the caller after the singleton exists.
        LocalDeviceImpl impl = LocalDeviceImpl.getInstance();
        if (device == null) {
            device = new LocalDevice(impl);
        }
        return device;
    }

    public DiscoveryAgent getDiscoveryAgent() {
        // The lookup and the insert happen under one lock, so two threads of the same entity
        // cannot each create an agent.
        synchronized (agents) {
            DiscoveryAgent agent = (DiscoveryAgent) agents.get(Entity.getCurrentEntity());
            if (agent == null) {
                agent = new DiscoveryAgent(new DiscoveryAgentImpl());
                agents.put(Entity.getCurrentEntity(), agent);
            }
            return agent;
        }
    }

    public String getFriendlyName() {
        return impl.getFriendlyNameImpl();
    }

    public DeviceClass getDeviceClass() {
        return impl.getDeviceClassImpl();
    }

    public boolean setDiscoverable(int mode) throws BluetoothStateException {
        return impl.setDiscoverableImpl(mode);
    }

    public static boolean isPowerOn() {
        try {
            return LocalDeviceImpl.getInstance().isPowerOnImpl();
        } catch (BluetoothStateException e) {
            return false;
        }
    }

    public static String getProperty(String property) {
        try {
            return LocalDeviceImpl.getInstance().getPropertyImpl(property);
        } catch (BluetoothStateException e) {
            return null;
        }
    }

    public int getDiscoverable() {
        return impl.getDiscoverableImpl();
    }

    public String getBluetoothAddress() {
        return impl.getBluetoothAddressImpl();
    }

    public ServiceRecord getRecord(Connection notifier) {
        return impl.getRecordImpl(notifier);
    }

    public void updateRecord(ServiceRecord srvRecord) throws ServiceRegistrationException {
        impl.updateRecordImpl(srvRecord);
    }
}
