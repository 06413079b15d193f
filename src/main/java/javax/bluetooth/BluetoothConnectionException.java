package javax.bluetooth;

import java.io.IOException;

/**
 * Thrown when a Bluetooth link cannot be opened; the status tells why.
 */
public class BluetoothConnectionException extends IOException {
    public static final int SECURITY_BLOCK = 0x0002;
    public static final int FAILED_NOINFO = 0x0004;
    public static final int UNACCEPTABLE_PARAMS = 0x0006;

    private int status;

    public BluetoothConnectionException(int error, String msg) {
        super(msg);
        status = error;
    }

    public int getStatus() {
        return status;
    }
}
