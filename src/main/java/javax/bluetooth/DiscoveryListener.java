/*
 * Receives the callbacks a DiscoveryAgent makes: results arrive through deviceDiscovered or
 * servicesDiscovered, and inquiryCompleted or serviceSearchCompleted then ends the job with one of
 * the codes below.
 */
package javax.bluetooth;

/**
 * Receives the devices and services found by a DiscoveryAgent.
 */
public interface DiscoveryListener {
    public static final int INQUIRY_COMPLETED = 0x00;
    public static final int INQUIRY_TERMINATED = 0x05;
    public static final int INQUIRY_ERROR = 0x07;
    /**
     * Service search codes come with their transaction ID as respCode, and none of them equals an
     * inquiry code.
     */
    public static final int SERVICE_SEARCH_COMPLETED = 0x01;
    public static final int SERVICE_SEARCH_TERMINATED = 0x02;
    public static final int SERVICE_SEARCH_ERROR = 0x03;
    public static final int SERVICE_SEARCH_NO_RECORDS = 0x04;

    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod);

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord);

    public void serviceSearchCompleted(int transID, int respCode);

    public void inquiryCompleted(int discType);
}
