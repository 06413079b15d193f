/*
 * Stand-in for the MIDP VM's part of Connector.open: the handler of a scheme is the class
 * com.samsung.connection.<scheme>.Connection, which gets the URL after "scheme:".
 * microemu-cldc's Connector loads this class by name when no other delegate is registered.
 */
package org.microemu.microedition.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import com.ibm.oti.connection.CreateConnection;

public class ConnectorImpl extends ConnectorAdapter {
    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        int colon = name.indexOf(':');
        if (colon < 1)
            throw new IllegalArgumentException("No scheme in " + name);
        String scheme = name.substring(0, colon);
        CreateConnection handler;
        try {
            handler = (CreateConnection) Class.forName(
                    "com.samsung.connection." + scheme + ".Connection").newInstance();
        } catch (Exception e) {
            throw new ConnectionNotFoundException("Unknown scheme " + scheme);
        }
        return handler.setParameters2(name.substring(colon + 1), mode, timeouts);
    }
}
