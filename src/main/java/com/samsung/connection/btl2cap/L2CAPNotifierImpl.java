/*
 * Implements an L2CAP server notifier. The constructor reserves a PSM and builds an SDP service
 * record around it. acceptAndOpen registers that record and blocks until a peer connects, and
 * close asks for a disconnect. Each native request runs through Device.syncExec, and the caller
 * then waits on this object's monitor. l2capCallback stores the result in fields shared under that
 * monitor (reservedNativePSM, connectionID, errorCode, mtus, remoteAddress) and calls notifyAll. A
 * PSM must be reserved before listening or disconnecting, because both pass reservedNativePSM to
 * native code. A static wildcard matcher checks Bluetooth addresses against a blacklist pattern.
 */
package com.samsung.connection.btl2cap;

import com.ibm.ive.logging.Logger;
import com.ibm.ive.midp.Device;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.samsung.bluetooth.BluetoothDevice;
import com.samsung.bluetooth.BluetoothNotifier;
import com.samsung.bluetooth.JSR82Error;
import com.samsung.bluetooth.ServiceRecordImpl;
import com.samsung.jsr82.Util.BTUrl;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.ServiceRegistrationException;
import javax.bluetooth.UUID;

public class L2CAPNotifierImpl  extends BluetoothNotifier  implements L2CAPConnectionNotifier, com.ibm.oti.multimidlet.Resource  {


	/**
	 * Stays -1 until an accept confirmation sets it; doListen treats any value of 0 or less as no
	 * connection.
	 */
	protected int connectionID = -1;
	/**
	 * Set by the GET_PSM confirmation; it stays -1 when no confirmation arrives within the timed
	 * wait.
	 */
	protected int reservedNativePSM = -1;
	protected String remoteAddress = null;
	private boolean isListenMode = false;
	/**
	 * Packs the URL's receive MTU into the upper 16 bits and the peer's MTU into the lower 16;
	 * receiveMTU 672 and rcvdMtu 48 give 0x02A00030.
	 */
	int mtus = 0;
	/**
	 * The same element placed in the record's protocol descriptor; checkSrvRecord compares a
	 * registered record against it to detect a changed PSM.
	 */
	private DataElement PSM;
	/**
	 * Set by close so that a listener woken by the disconnect throws InterruptedIOException
	 * instead of a generic failure.
	 */
	private boolean isDisconnectCalled = false;

	
	
	/**
	 * 0x0100 is the Bluetooth-assigned L2CAP protocol UUID, which checkSrvRecord searches for in
	 * each protocol descriptor.
	 */
	static final DataElement L2CAP_UUID = new DataElement(DataElement.UUID, new UUID(0x0100));

	/**
	 * When true, acceptAndOpen skips updating the service record before listening.
	 */
	private boolean fPushMIDlet = false;
	
	/**
	 * Values of methodType passed to l2capCallback, one for each kind of confirmation.
	 */
	protected static final int EVENT_JSR82_L2CA_GET_PSM_CFM	= 1;
	protected static final int EVENT_JSR82_L2CA_ACCEPT_CFM = 2;
	protected static final int EVENT_JSR82_L2CA_DISCONNECT_CFM = 4;	
	
	/**
	 * Holds 0 after a successful accept, otherwise the code from a failed one; doListen maps three
	 * known values to specific exceptions.
	 */
	private int errorCode=0;

	private static final int SECURITY_FAIL = 17;
	private static final int CONNECT_ATTEMPT_FAILED	= 31;
	private static final int COMMAND_DISALLOWED = 15;

	private static int isPushMidlet = 1;



	
	/**
	 * Fails with IOException if Bluetooth cannot be enabled. Any PSM not strictly between
	 * Connection.PORT_MINIMUM and PORT_MAXIMUM is rejected, and reservePSM yields -1 when its
	 * confirmation times out.
	 */
	L2CAPNotifierImpl(BTUrl fullUrl, int mode) throws IOException {
		super(fullUrl, mode);

		if(!BluetoothDevice.enableBluetoothDevice())
				throw new IOException("Device is not activated");

		int psm = reservePSM();
		if (psm <= Connection.PORT_MINIMUM || psm >= Connection.PORT_MAXIMUM)
		{
			throw new IllegalArgumentException("PSM value is out of range : " + psm);
		}
		serviceRec = createServiceRec(this, fullUrl, psm);
	}

	public String getRemoteDeviceAddress() {
		return remoteAddress;
	}

	/**
	 * Builds attribute 0x0001 (ServiceClassIDList) from the URL's UUID and 0x0004
	 * (ProtocolDescriptorList) with one L2CAP descriptor holding the PSM as U_INT_2. Attribute
	 * 0x0100 (ServiceName) is added only when the URL has a name. With a notifier, the PSM element
	 * is kept on it for later comparison.
	 */
	private static synchronized ServiceRecordImpl createServiceRec(L2CAPNotifierImpl notifier, BTUrl fullUrl, int psm)
	{
		DataElement protocolDescriptorList = new DataElement(DataElement.DATSEQ);
		DataElement protocolDescriptor = new DataElement(DataElement.DATSEQ);
		protocolDescriptor.addElement(L2CAP_UUID);

		DataElement serviceClassList = new DataElement(DataElement.DATSEQ);
		// The false flag makes the URL's UUID string be parsed as a 128-bit UUID rather than a
		// short one.
		UUID serviceClassUUID = new UUID(fullUrl.uuid, false);
		serviceClassList.addElement(new DataElement(DataElement.UUID, serviceClassUUID));
		
		if(notifier == null)
		{
			DataElement PSM = new DataElement(DataElement.U_INT_2, psm);
			protocolDescriptor.addElement(PSM);
		}
		else
		{
			notifier.PSM = new DataElement(DataElement.U_INT_2, psm);
			protocolDescriptor.addElement(notifier.PSM);
		}
		
		protocolDescriptorList.addElement(protocolDescriptor);

		int[] id;
		DataElement[] value;
		
		if(fullUrl.name == null)
		{
			id = new int[] {0x0001, 0x0004};
			value = new DataElement[] {serviceClassList, protocolDescriptorList};
		}
		else
		{
			DataElement serviceNameElement= new DataElement(DataElement.STRING, fullUrl.name);
			id = new int[] {0x0001, 0x0004, 0x0100};
			value = new DataElement[] {serviceClassList, protocolDescriptorList, serviceNameElement};
		}

		return new ServiceRecordImpl(notifier, id, value);
	}


	/**
	 * Accepts the first descriptor that begins with the L2CAP UUID and requires a PSM after it.
	 * That PSM is adopted if none is held yet, otherwise it must equal the held one. Later
	 * descriptors are never examined.
	 */
	protected void checkSrvRecord() throws IllegalArgumentException {
		synchronized (serviceRec) {
			// 0x0004: ProtocolDescriptorList
			DataElement protocolDescriptorList = serviceRec.getAttributeValue(0x0004);

			if (protocolDescriptorList == null) {
				throw new IllegalArgumentException("ProtocolDescriptorList is missing.");
			}

			// 0x0001: ServiceClassIDList
			if (serviceRec.getAttributeValue(0x0001) == null) {
				throw new IllegalArgumentException("ServiceClassIDList is missing.");
			}

			Enumeration e = (Enumeration)protocolDescriptorList.getValue();
			while (e.hasMoreElements()) {
				Enumeration desc = (Enumeration)((DataElement)e.nextElement()).getValue();
				if (desc.hasMoreElements()) {
					if (compareDataElements((DataElement)desc.nextElement(), L2CAP_UUID)) {
						if (!desc.hasMoreElements()) {
							throw new IllegalArgumentException("PSM value is missing.");
						}
						if(this.PSM == null) {
							this.PSM = new DataElement(DataElement.U_INT_2, ((DataElement)desc.nextElement()).getLong());
						} else {
							if (!compareDataElements((DataElement)desc.nextElement(), this.PSM)){
								throw new IllegalArgumentException("PSM value has changed.");
							}
						}
						return;
					}
				}
			}
			throw new IllegalArgumentException("L2CAP UUID is missing.");
		}
	}

	private void ensureConnectable() throws IOException
	{
		if(!BluetoothDevice.enableBluetoothDevice())
			throw new IOException("Device is not activated");

	}

	/**
	 * The order matters: the device must be enabled, a closed notifier is refused, and the record
	 * is registered before blocking. An invalid record is reported as
	 * ServiceRegistrationException.
	 */
	public L2CAPConnection acceptAndOpen() throws IOException {

		ensureConnectable();

		if (isClosed) {
			throw new IOException("notifier is closed before acceptAndOpen is called ");
		}


		if(fPushMIDlet == false)
		{
			try {
				updateServiceRecord(serviceRec);
			} catch (IllegalArgumentException iae) {
				throw new ServiceRegistrationException(iae.getMessage());
			}
		}
		return doListen();
	}


	/**
	 * Builds a record not tied to any notifier, with PSM 0, so the PSM element is not kept
	 * anywhere.
	 */
	public static ServiceRecordImpl createServiceRecord(String url)
	{
		BTUrl fullUrl = new BTUrl(url);
		return createServiceRec(null, fullUrl, 0);
	}

	/**
	 * A second call only logs. The wait releases the monitor, which lets the disconnect
	 * confirmation run and also wakes a doListen blocked on the same monitor.
	 */
	public void close() throws IOException {
		synchronized (this) {
			if (isClosed) {
				log("server Connection is alreay closed");
				return;
			}

			// Copied into a final local so that the anonymous Runnable can read it.
			final int psm = reservedNativePSM;

			com.ibm.oti.multimidlet.ResourceManager.getDefault().freeResource(this, 0);

			log("[Disconnect] psm = " + psm);
			isDisconnectCalled = true;

			final JSR82Error error = new JSR82Error();

			Device.syncExec(new Runnable() {
				public void run() {
					try {
						nDisconnect(psm, error);
						} catch(Exception e) { e.printStackTrace();}
				}
			});

			try {
				// Waits at most 20 s for the disconnect confirmation. The notifier is marked
				// closed and its record removed even if no confirmation arrived, or the wait
				// was interrupted.
				wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
			} catch (InterruptedException ex) {
				log(ex.getMessage());
			}

			isClosed = true;

			log("[Disconnect] Request Complete");
			if (serviceRec != null) {
				removeRecord(serviceRec);
			}
		}
	}

	/**
	 * Rejects invalid security options, builds the native option flags, and starts a native
	 * listen. It then waits without a timeout until an accept or disconnect confirmation arrives,
	 * and turns the result into a connection or an exception.
	 */
	private L2CAPConnection doListen() throws IOException {

		L2CAPConnectionImpl conn = null;
		if (isListenMode == false) {
			int mOption = 0;
			// For example, authenticate=false with encrypt=true throws UNACCEPTABLE_PARAMS; any
			// accepted URL gets both the encrypt and authenticate flags.
			if (url.authenticate == false && (url.authorize | url.encrypt) == true) {
				throw new BluetoothConnectionException(BluetoothConnectionException.UNACCEPTABLE_PARAMS,
						"Secuity option is not valid ");
			} else {
				// native listen option flags
				mOption = Connection.CDI_BT_JSR82_ENCRYPT | Connection.CDI_BT_JSR82_AUTHENTICATE;
			}

			if (url.authorize == true) {
				mOption |= Connection.CDI_BT_JSR82_AUTHORIZE;
			}

			if (url.master == true) {
				mOption |= Connection.CDI_BT_JSR82_MASTER;
			}

			log("[L2CAP server connection string ] " + url.UrlToString());

			{

				synchronized(this)
				{
					// Cleared so that an id from an earlier accept cannot be taken for a new
					// connection.
					connectionID = -1;

			     	final int reservedNativePSMParam = this.reservedNativePSM;
			     	final int receiveMTUParam = this.url.receiveMTU;
			     	final int transmitMTUParam = this.url.transmitMTU;
			     	final int attribParam = mOption;
			     	final JSR82Error error = new JSR82Error();

				    Device.syncExec(new Runnable() {
						public void run() {
					 		nListen(reservedNativePSMParam, receiveMTUParam, transmitMTUParam, attribParam, error);
						}
				   });


					try {
						isListenMode = true;
						log("[JAVA] L2CAP Listening ...");
						wait();
					} catch (InterruptedException ex) {
						log("Interrupted at wait");
					}
					isListenMode = false;

					log("[JAVA] Listening ... result = " + errorCode);

					// The flag is reset here so that a later listen on the same notifier is not
					// misreported as interrupted.
					if (isDisconnectCalled == true && connectionID <= 0) {
						log("[JAVA] Listening is interrupted by disconnect call ");
						isDisconnectCalled = false;
						throw new InterruptedIOException("Listening is interrupted by disconnect call");
					}

					// 17 becomes SecurityException, 31 becomes IOException, 15 becomes
					// InterruptedIOException, and any other nonzero code becomes a plain
					// IOException.
					if (errorCode != 0) {
						switch (errorCode) {
						case SECURITY_FAIL:
							log("SecurityException");
							throw new SecurityException("Security fail");
						case CONNECT_ATTEMPT_FAILED:
							log("IOException");
							throw new IOException("Connection attempt failed");							
						case COMMAND_DISALLOWED:
							log("InterruptedIOException");
							throw new InterruptedIOException("Listening is failed");
						default:
							throw new IOException();
						}
					}
				}
			}

			// Reached with errorCode 0 but no id when the wait ended through an interrupt or a
			// disconnect confirmation without close.
			if (connectionID <= 0) {
				throw new IOException("[JAVA] Connection Failed or Closed : " + connectionID);
			} else {
	   			conn = new L2CAPConnectionImpl(url, mode, this);

				conn.setConnection(connectionID);

				isClosed = false;
			}

		}
		return conn;
	}


	/**
	 * Resets the PSM, asks for one, and waits a bounded time for the GET_PSM confirmation. On
	 * success it also replaces the PSM element.
	 */
	private int reservePSM() {
		synchronized (this) {
			reservedNativePSM = -1;
			
			final JSR82Error error = new JSR82Error();
			Device.syncExec(new Runnable() {
				public void run() {
					nGetPSM(error);
				}
			});

			try {
				wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
			} catch (InterruptedException ex) {
				log("Interrupted");
			}

		}
		if(reservedNativePSM == -1)
		{
			return reservedNativePSM;
		}

		log("[JAVA] PSM="+reservedNativePSM);

		PSM = new DataElement(DataElement.U_INT_2, reservedNativePSM);

		return reservedNativePSM;
	}



	/**
	 * Takes the text after "blacklist=" up to the next ';' and matches the address against it;
	 * ";blacklist=0012*;master=false" yields "0012*".
	 */
	private boolean remoteDeviceIsValid(String btAddress, String btURL)
	{
	    	int blacklistKeyLength = 10;

		String blackList = btURL.substring( btURL.indexOf("blacklist=") + blacklistKeyLength );
		if ( blackList.indexOf(';') > 0 )
			blackList = blackList.substring( 0, blackList.indexOf(';') );

		return checkFilter(blackList, btAddress);
	}
	
	/**
	 * "*" alone matches everything, '?' consumes one address character, and other pattern
	 * characters must match literally. A trailing '*' accepts the rest. A '*' in the middle skips
	 * address characters up to a '.' or the next pattern character. The match succeeds only if the
	 * whole address is consumed: "00??AB" matches "0012AB", while "0012" fails on "0012AB" with
	 * j=4<6.
	 */
	private static boolean checkFilter(String blackList, String btAddress) 
	{
		int i, j=0;
		int blackLength = blackList.length();
		int btLength = btAddress.length();

		if(blackList.compareTo("*")==0)
		{
			return true;
		}
		
		for (i=0; i<blackLength; i++)
		{
			if (j >= btLength)
			{
				return false;
			}
			
			if (blackList.charAt(i) == '*')
			{
				if(i >= blackLength -1)
				{
					return true;
				}
				while( (btAddress.charAt(j) != '.') && 
						(btAddress.charAt(j) != blackList.charAt(i+1) || btAddress.charAt(j) == btAddress.charAt(j+1)) ) 
				{
					if ( btAddress.charAt(j) == blackList.charAt(i+1) 
							&& btAddress.charAt(j) == btAddress.charAt(j+1) )
					{
						while (blackList.charAt(i+1) == blackList.charAt(i+2))
						{
							i++;
						}
						while (btAddress.charAt(j) == btAddress.charAt(j+1))
						{
							j++;
						}
						break;
					}
					j++;
				}
			}
			else if (blackList.charAt(i) == '?')
			{
				j++;
			}
			else
			{
				if (blackList.charAt(i) == btAddress.charAt(j))
				{
					j++;
				}
				else
				{
					return false;
				}
			}
		}
		
		// the whole address must have been consumed by the filter
		if(j<btLength)
		{
			return false;
		}
		else
		{
			return true;
		}
	}


	/**
	 * Each case updates the shared fields under this object's monitor and wakes every thread
	 * waiting in reservePSM, doListen or close.
	 */
	private void l2capCallback(int methodType, int psmOrConnId, int rcvdMtu, int payload, String peerAddress) 
	{


		log("L2Cap Callback method(type) =" + methodType);

		switch (methodType) {
		case EVENT_JSR82_L2CA_GET_PSM_CFM:
			synchronized (this) {
				reservedNativePSM = psmOrConnId;

				notifyAll();
			}
			break;

		case EVENT_JSR82_L2CA_ACCEPT_CFM:
			synchronized (this) {
				// payload 0 means the accept failed and rcvdMtu carries the error code
				if(payload == 0)
				{
					errorCode = rcvdMtu;
				}
				else
				{
					connectionID = psmOrConnId;
					mtus = ((url.receiveMTU << 16) & 0xffff0000) | (rcvdMtu & 0xffff);
					remoteAddress = peerAddress;
					errorCode = 0;
				}

				notifyAll();
			}
			break;
		case EVENT_JSR82_L2CA_DISCONNECT_CFM:
			synchronized (this) {

                log("Disconnect Callback - [Notify]");
                // Marking the notifier closed here, with connectionID unchanged, makes a woken
                // doListen fail instead of returning a connection.
                isClosed = true;
                isListenMode = false;
                notifyAll();
			}
			break;
		default:
			log("Not Implemented");
		}
	}
	




	   
     /**
      * Only logs; it releases nothing.
      */
     public void forceFree()
     {
           log("L2capNotifier forceFree is called >>>>>>> ");
           log("L2capNotifier forceFree is called <<<<<<< ");
     }
          
     /**
      * Rethrows the Error or OutOfMemoryError named in error.currentError; a null or any other
      * name is ignored.
      */
     private synchronized void throwErrorsFromJNI(JSR82Error error)
     {
          if(error.currentError == null) return;
          String err = error.currentError;
          if(err.equals("java/lang/Error"))
          {  
                throw new java.lang.Error("caught error in JNI");
          }
          if(err.equals("java/lang/OutOfMemoryError"))
          {
                throw new java.lang.OutOfMemoryError("caught error in jni");
          }
     }	
	     
	/**
	 * Prefixes every message so notifier output can be told apart in the shared log.
	 */
	private static void log(String pLogStatement)
	{
		Logger.log( 0x1D00004F, 67108864, "L2CAPNotifier: " + pLogStatement);
	}

	public void finalize()
	{
	}	
	
	/**
	 * Native requests; their callers wait for the matching EVENT_ confirmation rather than using
	 * these return values.
	 */
	private native boolean nGetPSM(JSR82Error error);
	private native boolean nListen(int reservedPSM,int rcvdMTU, int transMTU, int mOption, JSR82Error error);
	private native boolean nDisconnect(int psm, JSR82Error error) throws IOException;
}
