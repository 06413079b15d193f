/*
 * Client-side L2CAP channel over a native Bluetooth stack. Each operation (open, send, receive,
 * ready, close) posts a native request through Device.syncExec and then waits on a monitor until
 * callbackL2capConnection delivers the matching stack event. Open, ready and close wait on this,
 * receive waits on readerLock and send waits on writerLock. The fields errorCode, rtHandle,
 * isReady and fClosedByRemote carry the outcome from the callback to the waiting thread. A static
 * table maps connection IDs to live instances so that closedByRemoteHost can find and wake them. A
 * client instance opens itself in its constructor, while one built from a notifier copies the
 * notifier's accepted channel and never calls doOpen.
 */
package com.samsung.connection.btl2cap;

import com.ibm.ive.midp.Device;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.samsung.bluetooth.BTConnection;
import com.samsung.bluetooth.BluetoothDevice;
import com.samsung.bluetooth.JSR82Error;
import com.samsung.bluetooth.RemoteDeviceImpl;
import com.samsung.jsr82.Util.BTUrl;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.L2CAPConnection;

public class L2CAPConnectionImpl extends BTConnection implements L2CAPConnection, Resource {

	private String remoteDeviceAddress;
	/**
	 * Packed receive/transmit MTU pair, taken from the URL for a client or copied from the
	 * notifier for a server-side connection.
	 */
	int mtus=-1;
    /**
     * Stays -1 until OPEN_CFM supplies an ID or a notifier provides one; send, receive, ready and
     * both MTU getters treat any value of zero or below as not established.
     */
    private int connectionID = -1;
	private int receiveMTU = 0, transmitMTU = 0, port = -1;
    private boolean isReady=false;

    public static final int EVENT_JSR82_L2CA_OPEN_CFM = 3;
	public static final int EVENT_JSR82_L2CA_RX_DATA_CFM = 5;
	public static final int EVENT_JSR82_L2CA_RX_READY_CFM = 6;
	public static final int EVENT_JSR82_L2CA_GET_CONFIG_CFM = 7;
	public static final int EVENT_JSR82_L2CA_CLOSE_CFM = 8;
	public static final int EVENT_JSR82_L2CA_TX_DATA_CFM = 9;
    
	private static final int SECURITY_FAIL = 17;
    private static final int ERROR_UNSPEC = 15;

	/**
	 * errorCode 0 means no failure; callbacks and exception paths set it, and send clears it back
	 * to 0 before throwing so the next send starts clean.
	 */
	private int sendLength = 0, errorCode = 0;
	private final Object readerLock = new Object();
	private final Object writerLock = new Object();

	/**
	 * Set to 1 by setClose under each lock, then read and cleared by whichever of send or receive
	 * wakes, so that thread can tell a remote close from a normal confirmation.
	 */
	private int fClosedByRemote = 0;

	protected L2CAPConnectionImpl(BTUrl url, int mode) throws IOException {
		this(url, mode, null);
		log("L2CAPConnectionImpl >><< url = " + url + ", mode = " + mode);
	}

	/**
	 * With a notifier, the remote address, connection ID and MTU pair come from the already
	 * accepted channel, and port holds the notifier's reserved native PSM rather than the URL
	 * port.
	 */
	protected L2CAPConnectionImpl(BTUrl url, int mode, L2CAPNotifierImpl notifier) throws IOException {
		super(url, mode);
		log("L2CAPConnectionImpl >> url = " + url + ", mode = " + mode);

		if (notifier == null) {
			remoteDeviceAddress = url.address;
			// Receive MTU goes in the upper 16 bits and transmit MTU in the lower 16. For example,
			// 672 and 0 pack to 0x02A00000, unpacked again below into receiveMTU and transmitMTU.
			mtus = ((url.receiveMTU & 0x0000ffff) << 16) | (url.transmitMTU & 0x0000ffff);
			port = url.port;

			// Connection.checkUrl already limits client PSMs, so this only rejects zero or
			// negative ports for direct callers.
			if (port <= 0)
				throw new java.io.IOException("Invalid PSM value");
			
		} else {
			mtus = notifier.mtus;
			remoteDeviceAddress =notifier.remoteAddress;
			connectionID = notifier.connectionID;
			port = notifier.reservedNativePSM;
		}
		

		receiveMTU = (mtus >> 16) & 0x0000ffff;
		transmitMTU = (mtus & 0x0000ffff);
		remoteDevice = RemoteDeviceImpl.getInstance(remoteDeviceAddress);

		
		// The transmit MTU is capped at the URL value, unless the URL left it unspecified (checkUrl
		// makes that 0).
		if (url.transmitMTU > 0 && transmitMTU > url.transmitMTU)
			transmitMTU = url.transmitMTU;

		// Only the client path opens a channel here; a notifier-built connection is already
		// connected.
		if(notifier == null)
		  doOpen();
		
		log("L2CAPConnectionImpl <<");
	}
	
	/**
	 * Connection ID to live instance; doOpen adds the entry through setConnection, and both close
	 * and closedByRemoteHost remove it.
	 */
	private static Hashtable connectionTable = new Hashtable(20);

	/**
	 * Runs under the class lock; marks the matching connection closed and wakes its blocked reader
	 * and writer. The remove runs even when no entry matched.
	 */
	public synchronized static void closedByRemoteHost(int connectionId) {
		log("closed by remote Host >>>>>>");
		L2CAPConnectionImpl conn = (L2CAPConnectionImpl) connectionTable.get(new Integer(connectionId));
		if(conn != null){
			conn.setClose();
		}
		connectionTable.remove(new Integer(connectionId));
		
		log("closed by remote Host <<<<<<");
	}

	/**
	 * Clears the connection state, then sets the flag while holding each lock before notifying, so
	 * a woken thread reacquiring that lock sees the flag.
	 */
	public void setClose(){
		log("set connection to close >>>>>>");
		connectionID = -1;
		remoteDevice = null;
		isReady = false;
		errorCode = -1;
		synchronized (readerLock){
		  fClosedByRemote = 1;
		  readerLock.notify();
		}
		synchronized (writerLock) {
		  fClosedByRemote = 1;
		  writerLock.notify();
		}
		log("set connection to close <<<<<<");

	}

	public void setConnection(int id) {
		log("put connection " + this);
		connectionID = id;
  	    connectionTable.put(new Integer(id), this);
	}

	/**
	 * Compares the address case-insensitively against every registered connection's remote
	 * address, skipping null entries.
	 */
	public synchronized static boolean isAddressConnected(String address) {
		Enumeration elements = connectionTable.elements();
		while(elements.hasMoreElements()) {
			L2CAPConnectionImpl element = (L2CAPConnectionImpl) elements.nextElement();
			if(element == null) {
				continue;
			}
			
			if (address.equalsIgnoreCase(element.getRemoteDeviceAddress())) {
				return true;
			}
		}
			
		return false;
	}

	public String getRemoteDeviceAddress() {
		String addr = remoteDeviceAddress;
		log("getRemoteDeviceAddress >><< " + addr);
		return addr;
	}

	/**
	 * Throws once the connection is closed or has no valid ID; otherwise returns the unpacked
	 * receive MTU.
	 */
	public final int getReceiveMTU() throws IOException {
		log("getReceiveMTU >>");
		if (isClosed() || connectionID <= 0) {
			throw new IOException("Connection is closed");
		} else {
			log("getReceiveMTU <<" + receiveMTU);
			if (receiveMTU < 0)
				return 672;
			else
			return receiveMTU;
		}
	}

	public final int getTransmitMTU() throws IOException {
		log("getTransmitMTU >>");
		if (isClosed() || connectionID <= 0) {
			throw new IOException("Connection is closed");
		} else {
		log("getTransmitMTU <<" + transmitMTU);
			if (transmitMTU < 0)
				return 672;
			else
				return transmitMTU;
	    }
	}

	/**
	 * Sends one packet. Data longer than transmitMTU is cut, e.g. 1000 bytes with transmitMTU 672
	 * sends only the first 672.
	 */
	public void send(byte[] data) throws IOException {

		log("send >>");
		checkOpen();

		if (connectionID <= 0) {
			throw new IOException("connection is not established");
		}
		
		checkWriteMode();
		
		if (data == null) {
			throw new NullPointerException("The data is null");
		}
    
		if (data.length == 0) {
    			log("There are no data to send !! ");
			return;
		}
    
		// in case the length of data is greater than
        // transmitMTU, truncate the buffer
		int len = (data.length < transmitMTU) ? data.length : transmitMTU;
			
		final int connectionIDParam = connectionID;
    	final byte[] array = data;
		final JSR82Error error = new JSR82Error();

		// The request is posted while writerLock is held, so a TX_DATA_CFM handled on another
		// thread, which needs the same lock, can only arrive after wait releases it.
		synchronized (writerLock) {
			Device.syncExec(new Runnable() {
			  public void run() {
				try {
					nSend(connectionIDParam, array, len, error);
				} catch (Exception e) {
					e.printStackTrace();
					errorCode = -1;
				}
			  }
			});
			  
            try {
				log("[Send]ConnectionID=" + connectionID + " bytes : " + len + " transmitMTU : " + transmitMTU);
				// Bounded wait; if it elapses with no event and errorCode is still 0, send returns
				// normally.
				writerLock.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
				if (fClosedByRemote == 1) {
					fClosedByRemote = 0;
					throw new IOException("connection is closed by remote host");
				}

				
			} catch (InterruptedException ie) {
				log(ie.getMessage()); 
			}
			
			// TX_DATA_CFM with connection ID -1 leaves -1 here; any nonzero value becomes an
			// IOException.
			if (errorCode != 0) {
				errorCode = 0;
				throw new IOException(" BTSTACK can not send message ");
			}
		}
		log("send <<");
	}


	/**
	 * Asks the stack for up to receiveMTU bytes, independent of the caller's buffer length, then
	 * copies the delivered data into buffer with readRTData and returns the count.
	 */
	public int receive(byte[] buffer) throws IOException {

			log("receive >>");
			checkOpen();
			
			// does we need to happen this ??
			// only when we send a writeData request
			// this function can be called, but when the requested
			// state is read-only, it is not needed ????
			if (connectionID <= 0) {
				throw new IOException("connection is not established");
			}
			
			checkReadMode();
			
			if (buffer == null) {
				throw new NullPointerException("The buffer is null");
			}
			
			if (buffer.length == 0) {
				return 0;
			}
			final int len = receiveMTU;
		
			
			synchronized (readerLock) {
				
				final int connectionIDParam = connectionID;
				final JSR82Error error = new JSR82Error();
				
				Device.syncExec(new Runnable() {
					public void run() {
						try {
							nReceive(connectionIDParam, len, error);
						} catch (Exception e) {
							e.printStackTrace();
							error.setCurrentError(e.getClass().getName());
						}
					}
				});
				
				try {
					log("[Recieve] ConnectionID is " + connectionID);
					// rtHandle is cleared before waiting and only RX_DATA_CFM sets it. A zero
					// after wake-up therefore means the wait was ended by close, or skipped,
					// rather than by data.
					rtHandle = 0;
					// This wait has no timeout. Only RX_DATA_CFM, setClose or close end it. A failed
					// request brings no event, so it is not waited for.
					if (error.currentError == null)
						readerLock.wait();
					if (fClosedByRemote == 1) {
						fClosedByRemote = 0;
						throw new IOException("connection is closed by remote host");
					}
				} catch (InterruptedException ie) {
					log(ie.getMessage());
				}

				// No data handle after waking: a closed connection returns 0, an open one throws.
				if (rtHandle == 0) {
					if (isClosed() )
						return 0;
					else
						throw new IOException();
				}
				
				int bytesRead;
				
				synchronized (readerLock) {
					// Copies the data held under the handle into buffer; the handle is reset so
					// the next receive cannot reuse it.
					bytesRead = readRTData(rtHandle, buffer);
					rtHandle = 0;
					log("receive <<");
					return bytesRead;
				}
			}
		}
		

	/**
	 * Native handle to received data, set only by RX_DATA_CFM.
	 */
	private int rtHandle;
	/**
	 * Requests readiness from the stack and waits on this, with a timeout, for RX_READY_CFM to set
	 * isReady; if the timeout elapses first, the previous isReady value is returned.
	 */
	public boolean ready() throws IOException {
		log("ready >>");
		checkOpen();

		if (connectionID <= 0) {
			throw new IOException("Connection is closed.");
		}

		synchronized (this) {
			
			final int connectionIDParam = connectionID;
			final JSR82Error error = new JSR82Error();
			
			Device.syncExec(new Runnable() {
				public void run() {
					try {
						nReady(connectionIDParam, error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			try {
				this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
			} catch (InterruptedException ie) {
				log("Interrupted Exception");
			}
		}
		log("ready << ");
		return isReady;
	}

	/**
	 * Frees the resource, requests a native close, then waits up to the stack timeout for
	 * CLOSE_CFM before resetting state and waking any blocked reader and writer.
	 */
	public void close() throws IOException {
		log("close >>");
		synchronized (this) {

			// A repeated close returns at once, so the resource is freed and the stack asked only
			// once.
			if (isClosed()) return;

			final int connectionIDParam = connectionID;
			ResourceManager.getDefault().freeResource(this, 0);
			final JSR82Error error = new JSR82Error();
			
			Device.syncExec(new Runnable() {
				public void run() {
					try {
						nClose(connectionIDParam,error);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			try {
			 	// Removing the entry before waiting means a closedByRemoteHost for this ID during
			 	// the wait finds nothing to close.
			 	connectionTable.remove(new Integer(connectionID));
				// wait for the close confirmation
		        this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
				isReady = false;
				connectionID = -1;
		        remoteDevice = null;
				errorCode = -1;

				// fClosedByRemote is not set here, so a woken receive sees rtHandle 0 and returns
				// 0 or throws depending on isClosed().
				synchronized(readerLock) {
					readerLock.notify();
				}
				synchronized(writerLock) {
				  writerLock.notify();
				}

				  
			} catch(InterruptedException e) {
				log(e.getMessage());
			}
		}
		log("close <<");
	}

	/**
	 * Dispatches stack events by code; each case updates shared state and notifies the monitor the
	 * matching operation waits on.
	 */
	public void callbackL2capConnection(int event, int connectionID, int param, Object peerAddress) {

		switch (event) {

		// Connection ID -1 signals a failed open with param as the error code. Otherwise param is
		// the peer's transmit MTU, taken when ours is 0 or not smaller, e.g. ours 0 and param 672
		// gives 672, ours 500 and param 672 keeps 500.
		case EVENT_JSR82_L2CA_OPEN_CFM:

			synchronized (this) {
				if (connectionID == -1) {
					this.errorCode = param;
				} else {

					// when client socket creation fails ???
					// if it is failed then we have to notify it to midlet. or wait until timeout....
   				    this.connectionID = connectionID;
					log("[ open result ] : connectionID = " + this.connectionID);
					if ((param <= transmitMTU) || (transmitMTU == 0))
					 transmitMTU = param;
					remoteDeviceAddress = (String)peerAddress; 
				 }
				 this.notifyAll();
			 }
			break;


		// param is the native handle that receive passes to readRTData.
		case EVENT_JSR82_L2CA_RX_DATA_CFM:
			synchronized (readerLock) {
				log("Sucess to receive for CID: " + connectionID);
				rtHandle = param;
				readerLock.notifyAll();
			}
			break;

		case EVENT_JSR82_L2CA_RX_READY_CFM:
            synchronized (this) {
                log("Ready Returns ["+"CID:"+connectionID + ", Ready:"+param+"]");
				if (param == 1)
					isReady = true;
				else
					isReady = false;
                this.notifyAll();
            }
			break;

		case EVENT_JSR82_L2CA_CLOSE_CFM:
			synchronized (this) {
					log("Success to close");
					this.notifyAll();
			}
			break;

		// Connection ID -1 marks a failed send by storing -1 in errorCode, which send turns into
		// an IOException.
		case EVENT_JSR82_L2CA_TX_DATA_CFM:	// send result
			synchronized (writerLock) {
					
					if (connectionID == -1) {
						log(" Transmit data is problem !!! ");
						this.errorCode = connectionID;
					} else {
						log("Success to send for CID : " + connectionID);						   
						log("SENDING RESULT = " + param);
					}
					writerLock.notifyAll();
			}
			break;

		// Any other event only wakes waiters on this, which ends a pending open, ready or close
		// wait.
		default:
			
			synchronized (this) {
				log("default event !!");
				this.notifyAll();
			}
			break;
			
		}
	}

	/**
	 * Builds the security attribute word from the URL flags, requests the native open and blocks
	 * until OPEN_CFM, then maps a failure to an exception or registers the new ID.
	 */
	private void doOpen() throws IOException {
		
		log("[doOpen] doOpen L2CAPConnection");
		
		BluetoothDevice.enableBluetoothDevice();
		// parameter security check
		if (url.authenticate == false) {
			if (url.authorize | url.encrypt){
				 System.out.println("Security option is not valid");
				 log("Security option is not valid");
 				 throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS, "Secuity option is not valid ");
			}
		}

		// Each URL flag ORs in one bit, e.g. authenticate plus encrypt gives 0x0001 | 0x0002 =
		// 0x0003.
		int attr = 0;

		if (url.authorize)
			attr |= Connection.CDI_BT_JSR82_AUTHORIZE;
		if (url.master)
			attr |= Connection.CDI_BT_JSR82_MASTER;
		if (url.authenticate == true)
	        attr |= Connection.CDI_BT_JSR82_AUTHENTICATE;
		if (url.encrypt)
			attr |= Connection.CDI_BT_JSR82_ENCRYPT;

		log("[Open] Address:" + remoteDeviceAddress + " PSM=" + port + " RMTU=" + receiveMTU + " TMTU=" + transmitMTU + " ATTRIB=" + attr);
		
		// The request is posted while holding this, so an OPEN_CFM arriving on another thread
		// cannot notify before the wait begins.
		synchronized (this) {
			
			final String remoteDeviceAddressParam = remoteDeviceAddress;
			final int psmParam = port, receiveMTUParam = receiveMTU, transmitMTUParam = transmitMTU, attribParam = attr;
			final JSR82Error error = new JSR82Error();
			
			Device.syncExec(new Runnable() {
				public void run() {
					try {
						  nCreate(remoteDeviceAddressParam, psmParam, receiveMTUParam, transmitMTUParam, attribParam, error);
					} catch (Exception e) {
						e.printStackTrace();
						errorCode = ERROR_UNSPEC;
					}
				}
			});
			try {
				// This wait has no timeout, so it returns only once OPEN_CFM or another event
				// notifies this. A failed request brings no event, so it is not waited for.
				if (errorCode == 0)
					this.wait();
			} catch (InterruptedException ie) {
				log("Interrupted at listen");
			}
			
		}
		
		// SECURITY_FAIL (17) becomes SECURITY_BLOCK, ERROR_UNSPEC (15) becomes FAILED_NOINFO, and
		// any other error code becomes a plain IOException.
		if (errorCode != 0 && connectionID <= 0) {
			switch(errorCode) {
			
			case SECURITY_FAIL:
				throw new BluetoothConnectionException(BluetoothConnectionException.SECURITY_BLOCK, "Can not make a connection");
			case ERROR_UNSPEC:
				throw new BluetoothConnectionException(BluetoothConnectionException.FAILED_NOINFO, "Can not make a connection");
			default:
			    throw new IOException("can not connect remote device");
			}
		}

        /** Assign connection id to hashtable so that we can do wakeup*/
		setConnection(connectionID); // assign only client handle to callback ....

	}

	public void forceFree(){
		log("forceFree in L2capConnection : >>>> ");
		
		
		log("forceFree in L2capConnection : <<<< ");

	}
	
	/**
	 * Takes the value following "blacklist=" up to the next ';' and matches the address against it
	 * with checkFilter.
	 */
	private boolean remoteDeviceIsValid(String address, String acceptedUrl){
		
		String blacklist = (acceptedUrl.substring(acceptedUrl.indexOf("blacklist=")+10));
		int index;
		 
		if( (index = blacklist.indexOf(';')) > 0){
			blacklist = blacklist.substring(0, index);
		}
		
	    return checkFilter(blacklist, address);
	}
	
	/**
	 * Pattern match where "*" alone matches everything, '?' takes any single character, a trailing
	 * '*' matches the rest, and other characters must match exactly. The match succeeds only if
	 * the whole address is consumed, e.g. "00:1?" against "00:1A" consumes all five characters and
	 * returns true.
	 */
	private static boolean checkFilter(String blacklist, String address){
		// check address pattern

		int i = 0;
		int k = 0;
		char c;
 
		if(blacklist.compareTo("*") == 0){
		  return true;
		}
    
		int filterlen = blacklist.length();
		int addresslen = address.length();
	       
		for(i = 0; i < filterlen; i++){
			if(k >= addresslen)
				return false;

			if((c = blacklist.charAt(i)) == '*'){
				// if '*' is last char: everything
				// over here from k on matches
				if(i >= filterlen - 1)
					return true;

				// A mid-pattern '*' skips address characters until a '.' or the pattern's next
				// character; runs of repeated characters are skipped in both strings together.
				for(; address.charAt(k) != '.'; k++)
				{
				   // we look for a '*' so we look for anything
				   // that is not a '.'

				   // two char lookahead. If we hit the look ahead
				   // letter, but we've hit the same letter twice
				   if((address.charAt(k) == blacklist.charAt(i+1)) && 
					   (address.charAt(k) != address.charAt(k+1))){
					 break;
				   } 
				   else if( (address.charAt(k) == blacklist.charAt(i+1)) && 
								 (address.charAt(k) == address.charAt(k+1))){
						for(;blacklist.charAt(i+1) == blacklist.charAt(i+2); i++){
							;
						}

						for(;address.charAt(k) == address.charAt(k+1); k++){
							;
						}

					   break;
				}
			} // end address for
		}
		else if(blacklist.charAt(i) == '?') {
			k++;
		}
		else if(blacklist.charAt(i) != address.charAt(k)){
			return false;
		}
		else {
			k++;
		}
		
	  }

	  if(k < addresslen)
		 return false;
	  else
		 return true;
	}

	/** get error massage and throw proper  exception */
	private synchronized void throwErrorsFromJNI(JSR82Error jniError) {
		if (jniError.currentError == null) return;
		String errString = jniError.currentError;
		if (errString.equals("java/lang/Error")) throw new Error("caught error in JNI");
		if (errString.equals("java/lang/OutOfMemoryError")) throw new OutOfMemoryError("caught error in jni");
	}

	/**
	 * Each request returns at once; its outcome arrives later as an event to
	 * callbackL2capConnection, and jniError records the class name of a failure.
	 */
	private native boolean nCreate(String address, int psm, int receiveMTU, int transmitMTU, int attr, final JSR82Error jniError) throws IOException;
	private native boolean nReceive(int connectionID, int length, final JSR82Error jniError) throws IOException;
	private native boolean nSend(int connectionID, byte[] data, int dataLength, final JSR82Error jniError) throws IOException;
	private native int readRTData(int rtHandle, byte[] buffer);
	private native boolean nClose(int connectionID, final JSR82Error jniError) throws IOException;

	private static void log(String msg) {
		System.out.println("L2CAPConnectionImpl >>> " + msg);
	}
	
	private native boolean nReady(int connectionId, final JSR82Error jniError) throws IOException;

	
}
