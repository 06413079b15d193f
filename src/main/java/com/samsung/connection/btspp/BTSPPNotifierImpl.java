/*
 * Serves incoming RFCOMM serial-port connections over Bluetooth. Construction asks the native
 * stack for a server channel, waiting on this object's monitor until the get-channel event arrives
 * or a timeout passes, and then builds a service record that advertises that channel.
 * acceptAndOpen refreshes the record, and doListen then starts a native listen and waits on the
 * same monitor until rfcommNotifierCallback reports an accept, a disconnect or another event. An
 * accepted handle is wrapped in a BTSPPConnectionImpl. close issues a native disconnect, marks the
 * notifier closed and removes the record. Because each event ends in notifyAll on this monitor, an
 * event wakes any channel request, listen or close that is waiting.
 */
package com.samsung.connection.btspp;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.samsung.bluetooth.BluetoothDevice;
import com.samsung.bluetooth.BluetoothNotifier;
import com.samsung.bluetooth.JSR82Error;
import com.samsung.bluetooth.ServiceRecordImpl;
import com.samsung.jsr82.Util.BTUrl;
import com.samsung.jsr82.Util.Jsr82Resource;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
import javax.bluetooth.ServiceRegistrationException;
import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The <code>BTSPPNotifierImpl</code> is used to implement
 * StreamConnectionNotifier.
 */
public class BTSPPNotifierImpl extends BluetoothNotifier implements
        StreamConnectionNotifier, Resource, Jsr82Resource {
    private int handle = -1;

    int peerHandle = -1;

    private int reservedPeerHandle = -1;

    /**
     * bluetooth device address, six bytes.
     */
    byte[] peerAddress = new byte[6];

    // set while a listen is in progress
    private boolean isListenMode = false;

    /**
     * Channel number element that createServiceRec places in the record; checkSrvRecord compares
     * the record's RFCOMM entry against this same element to detect a changed channel.
     */
    private DataElement CHANNEL_ID;

    /**
     * Short UUIDs for L2CAP, RFCOMM and the serial port service class, used both to build the
     * service record and to check it.
     */
    static final DataElement L2CAP_UUID =
        new DataElement(
            DataElement.UUID,
            new UUID(0x0100L));

    static final DataElement RFCOMM_UUID =
        new DataElement(
            DataElement.UUID,
            new UUID(0x0003L));

    static final DataElement SPP_UUID =
        new DataElement(
            DataElement.UUID,
            new UUID(0x1101L));

    private int pushHandle = 0;

    /**
     * Handle of the accepted connection. It is reset to -1 before each listen and set by the
     * accept event; doListen treats any value of 0 or below as no connection.
     */
    protected int connectionID = -1;

    // This is the Server Channel
    protected int nativeServerChannel;

    /**
     * The same channel as a two-byte unsigned element, set by getServerChannel only when a channel
     * was obtained.
     */
    private DataElement serverChannel;

    protected String remoteAddress = null;

    private BTUrl url;

    private int mode;
    
    // flag to distinguish canceled listen() is called by diconnect() or lower stack.
    private boolean isDisconnectCalled = false;
      
    /**
     * Event type codes handled by rfcommNotifierCallback; any other type falls to its default
     * branch, which only wakes waiters.
     */
    public static final int EVENT_JSR82_RFC_GET_SERVER_CHANNEL_CFM = 1;

    public static final int EVENT_JSR82_RFC_ACCEPT_AND_OPEN_CFM = 2;
    
    public static final int EVENT_JSR82_RFC_DISCONNECT_CFM = 5;
    
    public static final int CONNECTION_TERM_BY_LOCAL_HOST = 15;

    public static final int CONNECTION_TERM_BY_REMOTE_HOST = 16;
    
    public static final int NO_CONNECTION_TO_DEVICE = 28;

    public static final int CONNECTION_ATTEMPT_FAILED = 7;
    
    public static final int COMMAND_DISALLOWED = 20;

	/**
	 * Error code from the last accept event. Any nonzero value makes doListen fail even when a
	 * handle arrived.
	 */
	private int errorResult = 0;
    
    /**
     * package-private constructor.
     * @param url - BT URL
     * @param mode - access mode.
     * @exception IOException 
     *                   if any I/O error occurs
     */
	BTSPPNotifierImpl(final BTUrl url, final int mode) throws IOException  {
		super(url, mode);
        this.url = url;
        this.mode = mode;

        if( BluetoothDevice.enableBluetoothDevice() == true) {
    		// The channel must be known before the record is built, because createServiceRec
    		// writes it into the RFCOMM protocol entry. A timeout leaves -1, and construction then
    		// fails with IOException.
    		int serverChannel = getServerChannel();
    		if( serverChannel == -1 ) {
    			throw new IOException("there is no available server channel");
    		}
    			
        	serviceRec = createServiceRec(this, 
    				                      this.url, 
    				                      serverChannel);
        } else {
        	throw new IOException("Device is not activated");
        }
    }

    private void ensureConnectable() throws IOException{
        if (!BluetoothDevice.enableBluetoothDevice()) {
            throw new IOException("Device is not activated");
        }
    }
    
    /**
     * @see javax.microedition.io.StreamConnectionNotifier#acceptAndOpen().
     * @return the StreamConnection for communication with the remote peer 
     * @exception IOException if any I/O error occurs
     */
    public StreamConnection acceptAndOpen() throws IOException {
        ensureConnectable();

        StreamConnection streamCon = null;
        // Checked after the device check, so a disabled device reports "Device is not activated"
        // even when the notifier is closed.
        if( isClosed ) {
            throw new IOException("Server is closed");
        } 

        // The record is refreshed before every listen; an IllegalArgumentException from the update
        // is rethrown as ServiceRegistrationException with the same message.
        try {
            updateServiceRecord(serviceRec);
        } catch ( IllegalArgumentException ill ) {
            throw new ServiceRegistrationException(ill.getMessage());
        }
        streamCon = doListen();
        // doListen returns null when a listen is already in progress, and that null reaches the
        // caller unchanged.
        if (streamCon != null) {
            isClosed = false;
        }
        
        return streamCon;
    }

    private StreamConnection doListen() throws IOException  {
        BTSPPConnectionImpl btCon = null;

        // Only one listen runs at a time: a caller that arrives while isListenMode is set skips
        // everything and gets null.
        if( isListenMode == false) {
            // Authorization or encryption without authentication is rejected, the same rule
            // Connection.checkUrl applies.
            if( url.authenticate == false && (url.authorize | url.encrypt)) {
                throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS, "Secuity option is not valid ");
            }

            
            int flags = 0;
            if (url.authorize == true) {
                flags |= Connection.CDI_BT_JSR82_AUTHORIZE;
            }
            if (url.master == true) {
                flags |= Connection.CDI_BT_JSR82_MASTER;
            } 
            // Authenticate and encrypt are added on every listen whatever the URL says, so only
            // authorize and master vary; for example, authorize=true and master=false give
            // 0x04|0x01|0x02 = 0x07.
            flags |= Connection.CDI_BT_JSR82_AUTHENTICATE;
            flags |= Connection.CDI_BT_JSR82_ENCRYPT;
   
            log("[RFComm server connection string ] "+ url.UrlToString());

            synchronized (this) {
            	// Resetting to -1 means a handle left over from an earlier accept cannot be taken
            	// for this listen's result.
            	connectionID = -1;           
				isListenMode = true;
                log("[JAVA] RFCOMM Listening ...");
                final int channel = nativeServerChannel;
                final int listenFlags = flags;
                Device.syncExec(new Runnable() { public void run() { nListen(channel, listenFlags); } });                
                try {
                    // This wait has no timeout. It ends on a notifyAll from an event or from
                    // close, or on an interrupt, which is logged and then handled like any other
                    // wake-up.
                    this.wait();
                } catch (InterruptedException e) {
					log("Interrupted at listen");
				}
                isListenMode = false;
            }

            // A wake-up caused by close() with no accepted connection ends as
            // InterruptedIOException. The flag is cleared so that a later listen is not
            // misreported.
            if( isDisconnectCalled == true
            	&& connectionID <= 0) {
            	isDisconnectCalled = false;
            	throw new InterruptedIOException("[JAVA] Interrupted at listen");
            }

            // Any other wake-up without an accepted connection, or an accept that reports an
            // error, gives no connection.
            if (connectionID <= 0 || errorResult != 0) {
                throw new IOException("[JAVA] Connection Failed or Closed : " + connectionID);
            }
            
            // If got incoming connection handle it.
            btCon = new BTSPPConnectionImpl(url, mode, this);
            // The new connection receives the accepted handle and a reference back to this
            // notifier.
            btCon.setConnection(connectionID);
        }

        return btCon;
    }

    /**
     * Handles each stack event under this monitor and ends with notifyAll, so every thread waiting
     * in getServerChannel, doListen or close wakes, whichever one the event concerns. The channel
     * and accept events store their results before notifying, so a woken waiter reads them once it
     * holds the monitor again.
     */
    private void rfcommNotifierCallback(int type, int handle, int errorResponse, String bdAddress) {
        log("RFComm Callback method(type) = " + type);
        switch (type) {
            case EVENT_JSR82_RFC_GET_SERVER_CHANNEL_CFM:
            	synchronized (this) {
	                nativeServerChannel = handle;
		            log("get Server Channel is " + handle);
                    notifyAll();
                }

                break;

            case EVENT_JSR82_RFC_ACCEPT_AND_OPEN_CFM :
                synchronized (this) {
                    connectionID = handle;
                    // errorResult is overwritten on every accept event, so an earlier error does
                    // not carry over to the next listen.
                    remoteAddress = bdAddress;
                    errorResult = errorResponse;
                    notifyAll();
                }

                break;

            case EVENT_JSR82_RFC_DISCONNECT_CFM :
                synchronized (this) {
	                log("disconnect : call notifyAll start");
                    notifyAll();
	                log("disconnect : call notifyAll end");
                }

                break;
                
            default :
                log("default callback event !! : wake all wating thread !!");

                synchronized (this) {
                    notifyAll();
                }

        }
    }

    /**
     * Asks the stack for a free server channel and waits up to BTSTACK_CB_TIMEOUT for the
     * get-channel event. It returns that channel, or -1 on a timeout, on an interrupt with no
     * event, or when the event itself carries -1.
     */
    private int getServerChannel() {
        int spserver_channel = -1;
        synchronized (this) {
            // Reset first, because a timed-out wait() returns normally; a timeout then reads as -1
            // rather than as an older value.
            nativeServerChannel = -1;
            final JSR82Error error = new JSR82Error();
            Device.syncExec(new Runnable() { public void run() { nGetServerChannel(error); } });                

            try {
                this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
            } catch (InterruptedException e) {
				log("Interrunpted");
            }
        }
        
        spserver_channel = nativeServerChannel;

        if( spserver_channel != -1 ) {
    	    log("[JAVA] Server Channel = " + spserver_channel);
	        serverChannel = new DataElement(DataElement.U_INT_2, spserver_channel);
        }
        
		return spserver_channel;
	}

	/**
	 * Verifies that the record still describes this notifier: ServiceClassIDList must be present,
	 * and ProtocolDescriptorList must hold L2CAP and RFCOMM, with the element right after RFCOMM
	 * equal to CHANNEL_ID. For the record built by createServiceRec, [[L2CAP],[RFCOMM, ch]], the
	 * first entry sets found_L2CAP, the second sets found_RFCOMM once the channel matches, and the
	 * method returns. Reaching the end without finding both throws.
	 */
	protected void checkSrvRecord() throws IllegalArgumentException {
        Enumeration eList, eListSecond;
        DataElement element;
        boolean found_L2CAP = false;
        boolean found_RFCOMM = false;
        DataElement protocolList;

        log("checkServiceRecord >>");
        synchronized (serviceRec) {
            // 0x0001: ServiceClassIDList
            if (serviceRec.getAttributeValue(0x0001) == null) {
                throw new IllegalArgumentException("ServiceClassIDList is missing.");
            } else {
                // 0x0004: ProtocolDescriptorList
                protocolList = serviceRec.getAttributeValue(0x0004);
            }

            if (protocolList == null) {
                    throw new IllegalArgumentException("ProtocolDescriptorList is missing.");
            } 

            // Each entry of the protocol list is itself a sequence, so two nested enumerations
            // walk the entries and then each entry's elements.
            eListSecond = (Enumeration) protocolList.getValue();

            while (eListSecond.hasMoreElements()) {
                eList = (Enumeration) ((DataElement)eListSecond.nextElement()).getValue();

                while (eList.hasMoreElements()) {
                    element = (DataElement) eList.nextElement();

                    if (BTSPPNotifierImpl.compareDataElements(element, BTSPPNotifierImpl.L2CAP_UUID)) {
                        found_L2CAP = true;
                    }

                    if (BTSPPNotifierImpl.compareDataElements(element, BTSPPNotifierImpl.RFCOMM_UUID)) {
                        found_RFCOMM = true;

                        if (eList.hasMoreElements() == false) {
                            throw new IllegalArgumentException("Channel value has changed.");
                        } else {
                            // Advance the channel number
                            element = (DataElement) eList.nextElement();

                            if (!compareDataElements(element, CHANNEL_ID)) {
                                throw new IllegalArgumentException("Channel value has changed.");
                            }
                        }
                    }

                    // Tested after every element, so the method returns as soon as both protocols
                    // have been seen, without looking at later entries.
                    if (found_L2CAP && found_RFCOMM) {
                        log("checkServiceRecord <<");
                        return;
                    }
                }
            }
        }

        throw new IllegalArgumentException("BTSPP UUID is missing.");
    }

     /**
      * Builds a record with ServiceClassIDList [the URL's UUID read as a 128-bit string, serial
      * port UUID], ProtocolDescriptorList [[L2CAP],[RFCOMM, channel]] and, when the URL has a
      * name, a ServiceName. The method is static and synchronized, so calls are serialized on the
      * class lock.
      */
     public synchronized static ServiceRecordImpl createServiceRec(BTSPPNotifierImpl sppNotifier, BTUrl url, int serverChannel) {
        log("createServiceRecord >>");
         
        ServiceRecordImpl serviceRec;
        
        DataElement protocolList, protocol, uuid, svcClassList;
        DataElement nameElement;

        int [] attrIDs = null;
        DataElement [] attrIDVals = null;
        uuid = new DataElement(DataElement.UUID, new UUID(url.uuid, false));

        // Register the Service Class ID List 
        svcClassList= new DataElement(DataElement.DATSEQ);
        svcClassList.addElement(uuid);
        svcClassList.addElement(SPP_UUID);
         
        // Register the Protocol Descriptor List 
        protocolList = new DataElement(DataElement.DATSEQ);
         
        protocol = new DataElement(DataElement.DATSEQ);
        protocol.addElement(L2CAP_UUID);
        protocolList.addElement(protocol);
 
        protocol = new DataElement(DataElement.DATSEQ);
        protocol.addElement(RFCOMM_UUID);
         
        // With a notifier, the channel element is kept in CHANNEL_ID, the same object
        // checkSrvRecord compares against later; without one it is only placed in the record.
        if( sppNotifier == null) { 
	        protocol.addElement(new DataElement(DataElement.U_INT_1, serverChannel));
        } else {
        	sppNotifier.CHANNEL_ID = new DataElement(DataElement.U_INT_1, serverChannel);
        	protocol.addElement(sppNotifier.CHANNEL_ID);
        }

        protocolList.addElement(protocol);

        // attribute ids: 0x0001 ServiceClassIDList, 0x0004 ProtocolDescriptorList, 0x0100 ServiceName
        if( url.name != null) {
            nameElement = new DataElement(DataElement.STRING, url.name);
            attrIDs = new int[] {0x0001,
                                     0x0004,
                                     0x0100};

	        attrIDVals = new DataElement[] {svcClassList, 
	                                            protocolList,
	                                            nameElement};
        } else {
            attrIDs = new int[] {0x0001,
                                 0x0004};
            attrIDVals = new DataElement[] {svcClassList, 
                                            protocolList};
        }
        
        serviceRec = new ServiceRecordImpl(sppNotifier, attrIDs, attrIDVals);
        log("createServiceRecord << " + serviceRec);
        return serviceRec;
    }

    /**
     * @see javax.microedition.io.StreamConnectionNotifier#close().
     */

    public void close() {
        log("close >> ");


        // A second close only logs; the disconnect and the record removal happen only on the first
        // call.
        if (this.isClosed) {
            log("close <<");    
		} else {
    	    ResourceManager.getDefault().freeResource(this, 0);

        	synchronized (this) {
        		final int channel = nativeServerChannel;
        		// Set under the monitor before the native disconnect, so a listen woken by the
        		// disconnect sees the flag and throws InterruptedIOException.
        		isDisconnectCalled = true;
        		final JSR82Error error = new JSR82Error();
        		Device.syncExec(new Runnable() { public void run() { nDisconnect(channel, error); } });
        		try {
        			// wait(20000) returns normally on timeout too. The notifier is marked closed
        			// even without a disconnect confirm, and after an interrupt.
        			this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
        			log("close : awake thread ");
        		} catch (InterruptedException e) {
        			log(e.toString());
        		}
        		isListenMode = false;
        		isClosed = true;
        	}
        	
        	// The record is removed after the wait, whether or not the disconnect was confirmed.
        	if( serviceRec != null) {
        		removeRecord(serviceRec);
        	} 
            
            log("close << ");
		}
    }

	private static void log( String s) {
		Logger.log(486539343, 67108864, "BTSPPNotifierImpl: " + s);
	}

	/**
	 * Only writes entry and exit log lines; it releases nothing itself.
	 */
	public void forceFree() {
			log("btsppNotifier forceFree is called >>>>>>>>>>>> "); 
			
			log("btsppNotifier forceFree is called <<<<<<<<<<< "); 
		
	}

	/**
	 * Takes the text after "blacklist=" in the URL up to the next ';' and matches the target
	 * address against it with checkFilter.
	 */
	private boolean remoteDeviceIsValid(String targetAddress, String acceptedUrl) {
        int index;

        acceptedUrl = acceptedUrl.substring(acceptedUrl.indexOf("blacklist=")
                                  + 10);

        if ((index = acceptedUrl.indexOf(';')) > 0) {
            acceptedUrl = acceptedUrl.substring(0, index);
        }

        return checkFilter(acceptedUrl, targetAddress);
    }

    /**
     * Wildcard match of url against filter. A lone "*" matches anything, '?' consumes one
     * character, a trailing '*' matches the rest, and other characters must be equal. A '*' inside
     * the filter skips url characters up to a '.' or up to the next filter character, collapsing
     * runs of repeated characters. Example: filter "12?4" against "1234" matches 1, 2, any, 4 and
     * ends with j=4=urlLen, so true; filter "12" against "123" ends with j=2<3, so false.
     */
    private static boolean checkFilter(String filter, String url) {
        int i, filterLen, j, urlLen;
        
        if (filter.compareTo ("*") == 0) {
            return true;
        } else { 
            for (i = j = 0, filterLen = filter.length(), urlLen = url.length();
                 i < filterLen; i++) {
                // The url is used up while filter characters remain, so there is no match.
                if (j >= urlLen) {
                    return false;
                }
    
                if (filter.charAt(i) == '*') {
                    if (i >= filterLen - 1) {
                        return true;
                    }
    
                    while (url.charAt(j) != '.') {
                        if (url.charAt(j) == filter.charAt(i + 1)
                            && url.charAt(j) != url.charAt (j + 1)) {
                            break;
                        } else {
                            if (url.charAt(j) == filter.charAt(i + 1)
                                && url.charAt(j) == url.charAt (j + 1)) {
                                while (filter.charAt(i + 1) == filter.charAt (i + 2)) {
                                    i++;
                                }
    
                                while (url.charAt(j) == url.charAt (j + 1)) {
                                    j++;
                                }
    
                                break;
                            }
                        }
    
                        j++;
                    }
                } else {
                    if (filter.charAt(i) == '?') {
    
                        j++;
                    } else {
                        if (filter.charAt(i) != url.charAt(j)) {
                            return false;
                        }
    
                        j++;
                    }
                }
            }
    
            // Leftover url characters also fail the match.
            if (j < urlLen) {
                return false;
            }
    
            return true;
        }
    } 

	/**
	 * Resource hook that closes the notifier, printing any exception instead of passing it on.
	 */
	public void free() {
		try {
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Turns an error class name recorded by native code into a thrown Error or OutOfMemoryError; a
     * null name or any other name returns without throwing.
     */
    private synchronized void throwErrorsFromJNI(JSR82Error error) {
    	// do nothing if no error was reported from JNI 
    	if (error.currentError == null) { return; }
		String name = error.currentError;
    	if (name.equals("java/lang/Error")) {
			throw new Error("caught error in JNI");
    	} else if (name.equals("java/lang/OutOfMemoryError")) {
			throw new OutOfMemoryError("caught error in jni");    		
    	}
	}
    
	/**
     * native method to make socket.
     * @param ch   The server channel of the native socket.
     * @param flags The flag of the BTSPP.
     */
	private native void nListen(int ch, int flags);

	private native void nGetServerChannel(JSR82Error error);
	
	private native void nDisconnect(int ch, JSR82Error error);
	
}
