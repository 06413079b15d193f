package com.samsung.bluetooth;

import com.samsung.jsr82.Util.BTUrl;

import java.io.IOException;

import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Base of the SPP and L2CAP links, client and accepted. The subclasses set remoteDevice when the
 * link is up and null it on every close path, so a null remoteDevice means closed.
 */
public abstract class BTConnection implements Connection {
    protected BTUrl url;
    protected int mode;
    protected RemoteDevice remoteDevice;

    protected BTConnection(BTUrl url, int mode) {
        this.url = url;
        this.mode = mode;
    }

    /**
     * The peer's address (12 hex digits); RemoteDevice.getRemoteDevice(connection) uses it.
     */
    public abstract String getRemoteDeviceAddress();

    public boolean isClosed() {
        return remoteDevice == null;
    }

    protected void checkOpen() throws IOException {
        if (isClosed())
            throw new IOException("Connection is closed");
    }

    protected void checkReadMode() throws IOException {
        if ((mode & Connector.READ) == 0)
            throw new IOException("Connection is not opened for reading");
    }

    protected void checkWriteMode() throws IOException {
        if ((mode & Connector.WRITE) == 0)
            throw new IOException("Connection is not opened for writing");
    }
}
