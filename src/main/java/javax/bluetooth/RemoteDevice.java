/*
 * Identifies a remote device by its 12-hex-digit address, stored upper-case so that equals and
 * hashCode treat case variants as one device. Queries about names, trust, authentication and
 * encryption go, together with the address, to a RemoteDeviceImpl: the object itself when it is
 * one, otherwise the one RemoteDeviceImpl.getInstance returns for that address. getRemoteDevice
 * maps an open BTConnection back to its device.
 */
package javax.bluetooth;

import com.samsung.bluetooth.BTConnection;
import com.samsung.bluetooth.RemoteDeviceImpl;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A remote Bluetooth device. Its queries go to RemoteDeviceImpl, the runtime's class for it.
 */
public class RemoteDevice {
    private String address;

    protected RemoteDevice(String address) {
        if (address == null) {
            throw new NullPointerException("null address");
        }
        if (address.length() != 12) {
            throw new IllegalArgumentException("Invalid address: " + address);
        }
        // The parse only rejects non-hex text with a NumberFormatException, and its result is
        // dropped. Twelve hex digits are 48 bits and always fit in a long, so overflow cannot
        // happen; "00000000000b" passes and is stored as "00000000000B".
        Long.parseLong(address, 16);
        this.address = address.toUpperCase();
    }

    private RemoteDeviceImpl impl() {
        return this instanceof RemoteDeviceImpl ? (RemoteDeviceImpl) this : RemoteDeviceImpl.getInstance(address);
    }

    public final String getBluetoothAddress() {
        return address;
    }

    public boolean equals(Object obj) {
        return obj instanceof RemoteDevice && ((RemoteDevice) obj).address.equals(address);
    }

    public int hashCode() {
        return address.hashCode();
    }

    /**
     * The device is always asked.
     */
    public String getFriendlyName(boolean alwaysAsk) throws IOException {
        return impl().getFriendlyNameImpl(address);
    }

    public boolean isTrustedDevice() {
        return impl().isTrustedDeviceImpl(address);
    }

    public boolean authenticate() throws IOException {
        return impl().authenticateImpl(address);
    }

    public boolean isAuthenticated() {
        return impl().isAuthenticatedImpl(address);
    }

    public boolean encrypt(Connection conn, boolean on) throws IOException {
        return impl().encryptImpl(address, on);
    }

    public boolean isEncrypted() {
        return impl().isEncryptedImpl(address);
    }

    /**
     * The device at the other end of an SPP or L2CAP link.
     */
    public static RemoteDevice getRemoteDevice(Connection conn) throws IOException {
        if (conn == null) {
            throw new NullPointerException("null connection");
        }
        if (!(conn instanceof BTConnection)) {
            throw new IllegalArgumentException("Not a Bluetooth connection");
        }
        BTConnection link = (BTConnection) conn;
        if (link.isClosed()) {
            throw new IOException("Connection is closed");
        }
        // The address is upper-cased so it matches the form the constructor stores and equals
        // compares.
        return RemoteDeviceImpl.getInstance(link.getRemoteDeviceAddress().toUpperCase());
    }
}
