/*
 * Stand-in for the MIDP VM's interface of protocol handlers that Connector.open loads by scheme.
 */
package com.ibm.oti.connection;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface CreateConnection {
    Connection setParameters2(String spec, int mode, boolean timeouts) throws IOException;

    void forceFree();
}
