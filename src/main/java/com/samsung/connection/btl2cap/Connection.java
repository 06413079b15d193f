package com.samsung.connection.btl2cap;

import com.ibm.ive.logging.Logger;
import com.ibm.oti.connection.CreateConnection;
import com.ibm.oti.multimidlet.ResourceManager;
import com.ibm.oti.security.midp.PermissionManager;
import com.samsung.jsr82.Util.BTUrl;

import java.io.IOException;

import javax.bluetooth.BluetoothConnectionException;

/**
 * Resolves btl2cap URLs into either a client L2CAPConnectionImpl or a server L2CAPNotifierImpl.
 * The CDI_BT_JSR82_* values are single bits that doOpen and doListen OR into one attribute word.
 */
public class Connection implements CreateConnection {

	public static final int CDI_BT_JSR82_AUTHENTICATE = 0x0001;
	public static final int CDI_BT_JSR82_ENCRYPT = 0x0002;
	public static final int CDI_BT_JSR82_AUTHORIZE = 0x0004;
	public static final int CDI_BT_JSR82_MASTER = 0x0008;
	
	public final static int PORT_MINIMUM = 4096;
	public final static int PORT_MAXIMUM = 65535;
	// max MTU given to BTStack
	static final int MAX_STACK_MTU;
	static { // try to read bluetooth.l2cap.receiveMTU.max from system property
		      // set static variable
		     int parsed = 672;
		     // When the property is absent, getProperty yields null and parseInt throws
		     // NumberFormatException, so the 672 default stays in force.
		     try {
		         parsed = Integer.parseInt(
		             System.getProperty("bluetooth.l2cap.receiveMTU.max"));
		     } catch (NumberFormatException e) { /* ignore */ }
		     MAX_STACK_MTU = parsed;
		 }
  
	private BTUrl url;
	
	/**
	 * Parses the url and creates either a notifier (server) or an
	 * L2CAPConnection (client) after the matching permission check.
	 */
	public javax.microedition.io.Connection setParameters2(String params, int mode, boolean timeouts) throws IOException {
		PermissionManager pm = PermissionManager.getManager();
		Logger.log(486539343, 67108864, "[setParameter2] URL is "+params);
		// The parsed URL is kept in a field because clientConnection and serverConnection read it,
		// so it must be assigned before either is called.
		url = new BTUrl(0, params);
		
		// Runs before the permission check. It also replaces unspecified (-1) MTUs, which the
		// connection constructors later pack into 16-bit fields.
		checkUrl(url);
		
		if (url.isServer){
			// verify the the bluetooth.server permission
			if (pm != null) pm.checkPermission("javax.microedition.io.Connector.bluetooth.server");
			return serverConnection(mode);
		}
		
		// verify the the bluetooth.client permission
		if (pm != null) pm.checkPermission("javax.microedition.io.Connector.bluetooth.client");
		return clientConnection(mode);
	}
	
	/**
	 * This method is called when a Connection/InputStream/OutputStream
	 * object associated with this connection object is closed
	 */
	public void forceFree() {
	}

    /**
     * check attributes in url or string
     * 
     * @param url BTUrl object
     */
	protected void checkUrl(BTUrl url) throws IllegalArgumentException, BluetoothConnectionException {		
		// if not Specified then set default MTU values
		if (url.receiveMTU == -1) 
		   url.receiveMTU = 672;
		if (url.transmitMTU == -1) 
		  url.transmitMTU = 0;      //for just use remote device's transmit MTU   
      //This is only supported for pairing with security
      if (((url.encrypt == true) || (url.authorize == true)) && 
           (url.authenticate == false))
		   throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS, "Invalid Authenticate parameter");
		
		// A client PSM must lie strictly between 4096 and 65535, be odd, and have bit 8 clear. For
		// example, 4097 (0x1001) passes, while 4353 (0x1101) is rejected.
		if(!url.isServer) {
			// validate PSM for client connection.
			if (url.port >= PORT_MAXIMUM  || url.port <= PORT_MINIMUM || ((url.port & 256) != 0) || ((url.port & 1) != 1) )
				throw new IllegalArgumentException("Invalid PSM: " + url.port);
		}
		
		// check MTU
		if (url.receiveMTU > MAX_STACK_MTU)
			throw new IllegalArgumentException("Receive MTU is too large [psm:" + url.receiveMTU + "]");
		// Together with the check above, the receive MTU must lie within 48..MAX_STACK_MTU
		// inclusive.
		if (url.receiveMTU < 48)
			throw new IllegalArgumentException("Receive MTU is too small [psm:" + url.receiveMTU + "]");
		// A transmit MTU of 0 skips the upper bound.
		if (url.transmitMTU != 0 && url.transmitMTU > MAX_STACK_MTU) 
			throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS, "Transmit MTU is too large");
	}
	
	/**
	 * Create a L2CAPConnection Object and register it with the resource manager.
	 */
	protected javax.microedition.io.Connection clientConnection(int mode)throws IOException {
		Logger.log(486539343, 67108864, "add connection object to resourceManager");
		// The creation check comes first because the client constructor opens the link. The
		// resource is registered only once construction has succeeded.
		ResourceManager.getDefault().checkCreation(0);
		L2CAPConnectionImpl connection = new L2CAPConnectionImpl(url, mode);
		ResourceManager.getDefault().registerResource(connection, 0);
		return connection;
	}
	
	protected javax.microedition.io.Connection serverConnection(int mode)throws IOException {
		Logger.log(486539343, 67108864, "add connection object to resourceManager");
		ResourceManager.getDefault().checkCreation(0);				
		L2CAPNotifierImpl notifier = new L2CAPNotifierImpl(url, mode);
		ResourceManager.getDefault().registerResource(notifier, 0);
		return  notifier;
	}

}
