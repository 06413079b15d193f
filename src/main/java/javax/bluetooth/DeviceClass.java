package javax.bluetooth;

/**
 * A class of device: service classes (bits 13-23), major (bits 8-12) and minor (bits 2-7) device
 * class.
 */
public class DeviceClass {
    private int record;

    public DeviceClass(int record) {
        if ((record & 0xFF000000) != 0) {
            throw new IllegalArgumentException("Not a class of device: 0x" + Integer.toHexString(record));
        }
        this.record = record;
    }

    public int getServiceClasses() {
        return record & 0xFFE000;
    }

    public int getMajorDeviceClass() {
        return record & 0x1F00;
    }

    public int getMinorDeviceClass() {
        return record & 0xFC;
    }
}
