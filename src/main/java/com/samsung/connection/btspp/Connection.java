/*
 * Opens Bluetooth serial-port connections from a connection string. The string is parsed into a
 * BTUrl and checked by checkUrl, and a server or client permission check runs when a permission
 * manager exists. Server URLs yield a BTSPPNotifierImpl and client URLs a BTSPPConnectionImpl.
 * Each passes the resource manager's creation check first and is registered with it afterwards.
 * The parsed URL is kept in the public url field, which both factory methods read.
 */
package com.samsung.connection.btspp;

import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.samsung.jsr82.Util.BTUrl;

import java.io.IOException;

import javax.bluetooth.BluetoothConnectionException;

public class Connection implements CreateConnection {
    /**
     * These are bit flags, OR-ed together in BTSPPNotifierImpl.doListen() and
     * BTSPPConnectionImpl.doOpen() before being passed to nListen or nConnect.
     */
    public static final int CDI_BT_JSR82_AUTHENTICATE    = 0x01;
    public static final int CDI_BT_JSR82_ENCRYPT         = 0x02;
    public static final int CDI_BT_JSR82_AUTHORIZE       = 0x04;
    public static final int CDI_BT_JSR82_MASTER          = 0x08;
    public BTUrl url;

    public javax.microedition.io.Connection setParameters2
                (String connectionString, int mode, boolean timeouts)
                throws IOException  {
        url = new BTUrl(1, connectionString);
        checkUrl(url);
        PermissionManager manager = PermissionManager.getManager();
        // Permission is checked only when a manager is available; without one, the connection is
        // created with no check.
        if (url.isServer)  {
            if (manager != null)
                manager.checkPermission("javax.microedition.io.Connector.bluetooth.server");
            return serverConnection(mode);
        } else  {
            if (manager != null)
                manager.checkPermission("javax.microedition.io.Connector.bluetooth.client");
            return clientConnection(mode);
        }
    }

    protected void checkUrl(BTUrl url) 
        throws IllegalArgumentException, BluetoothConnectionException
    {
        // Encryption or authorization without authentication is refused for both kinds. The
        // channel range 1 to 30 applies only to clients, so port 0 or 31 fails a client URL, while
        // a server URL's port is not checked.
        if (((url.encrypt || url.authorize) && !url.authenticate)) {
            throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS, "Invalid Authenticate parameter");
        } else 
        if (!url.isServer && (url.port < 1 || url.port > 30)) {
            throw new IllegalArgumentException("Invalid channel: " +
                                               url.port);
        }
    }

    public void close() throws IOException {
    }

    public void forceFree() {
    }

    protected javax.microedition.io.Connection clientConnection(int mode)   
        throws IOException {
        // Creation is approved before construction, and the object is registered only after its
        // constructor returns, so a failing constructor leaves nothing registered.
        ResourceManager.getDefault().checkCreation(0);
        BTSPPConnectionImpl bCon = new BTSPPConnectionImpl(url, mode);
        ResourceManager.getDefault().registerResource(bCon, 0);
        return bCon;
    }

    protected javax.microedition.io.Connection serverConnection(int mode)   
        throws IOException {
        // The resource limit is checked before the constructor obtains a server channel and
        // builds the service record.
        ResourceManager.getDefault().checkCreation(0);
        BTSPPNotifierImpl bNotifier = new BTSPPNotifierImpl(url, mode);
        ResourceManager.getDefault().registerResource(bNotifier, 0);
        return bNotifier;

    }
}
