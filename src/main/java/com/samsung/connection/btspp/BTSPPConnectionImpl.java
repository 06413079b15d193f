/*
 * Implements a Bluetooth serial-port (RFCOMM) stream connection on top of native calls, for both
 * outgoing (client) connections and connections handed over by a server notifier. Each operation
 * issues its native request through Device.syncExec and then waits on a monitor until
 * rfcommConnectionCallback receives the matching event and stores its result in shared fields.
 * Connect, close and available wait on the connection object, reads wait on readerLock and writes
 * wait on writerLock. A static table maps native connection IDs to instances, so
 * closedByRemoteHost can find a connection and wake its blocked reader and writer. The objects
 * counter tracks the connection plus its open streams, and the close that brings it to zero issues
 * the native close.
 */
package com.samsung.connection.btspp;

import com.ibm.ive.midp.Device;
import com.ibm.oti.multimidlet.Resource;
import com.ibm.oti.multimidlet.ResourceManager;
import com.samsung.bluetooth.BTConnection;
import com.samsung.bluetooth.BluetoothDevice;
import com.samsung.bluetooth.JSR82Error;
import com.samsung.bluetooth.RemoteDeviceImpl;
import com.samsung.jsr82.Util.BTUrl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.bluetooth.BluetoothConnectionException;
import javax.microedition.io.StreamConnection;

/**
 * This class implements <code>javax.microedition.io.StreamConnection</code>.
 */

public class BTSPPConnectionImpl extends BTConnection
        implements StreamConnection, Resource {

    /**
     * Monitor shared by read and the receive-data event; it guards messageBuffer,
     * messageBufferOffSet, requestMessageLength and totalReceivedMessageLength.
     */
    private final Object readerLock = new Object();
    /**
     * Monitor shared by write and the send-data event; it guards sendMessageLength.
     */
    private final Object writerLock = new Object();

    private int handle = -1;
    private boolean inputStreamOpened = false;
    private boolean outputStreamOpened = false;
    /**
     * Starts at 1 for the connection itself, gains one for each opened stream and loses one on
     * each close. With the connection and an input stream open it is 2, so close() only takes it
     * to 1 and the native close waits for the stream's close.
     */
    private int objects = 1;
    /**
     * Only set on the server path, copied from the notifier.
     */
    private int nativeLocalServerChannel = 0;
    byte[] remoteDeviceAddress;
    private String remoteDeviceAddressString = null;
    /**
     * Caller's array for the current read; the receive event copies bytes straight into it at
     * messageBufferOffSet.
     */
    private byte[] messageBuffer = null;
    private int messageBufferOffSet = 0;
    /**
     * Bytes the current read still wants. The receive event subtracts each arrival from it.
     */
    private int requestMessageLength = 0;
    private int totalReceivedMessageLength = 0;
    /**
     * Filled from the error argument of the send-data event; a write treats zero or less as
     * failure.
     */
    private int sendMessageLength = 0;
    /**
     * Filled from the error argument of the get-available event and returned by available().
     */
    private int availableBytesLength = 0;

    /**
     * Native connection ID; -1 until the connect event or the notifier supplies one, and reset to
     * -1 on close. Reads and doOpen treat any value of zero or below as not connected.
     */
    private int connectionID = -1;

    public final static int JSR82_RFC_BUFFER_SIZE = 1650;
    /**
     * Event types that rfcommConnectionCallback switches on.
     */
    public final static int EVENT_JSR82_RFC_CONNECT_CFM = 0x04;
    public final static int EVENT_JSR82_RFC_CLOSE_CFM = 0x03;
    public final static int EVENT_JSR82_RFC_SEND_DATA_CFM = 0x06;
    public final static int EVENT_JSR82_RFC_RECEIVE_DATA_CFM = 0x07;
    public final static int EVENT_JSR82_RFC_GET_AVAILABLE_CFM = 0x08;

    /**
     * Result codes carried by the connect event. They are only logged, and any nonzero result
     * makes doOpen throw.
     */
    public final static int SUCCESS = 0x00;
    public final static int MAX_NUM_OF_CONNECTION = 0x24;
    public final static int COMMAND_DISALLOWED = 0x11;
    public final static int CONNECTION_ATTEMPT_FAILED = 0x1f;
    public final static int NO_CONNECTION_TO_DEVICE = 0x1c;

    private boolean isInputStreamClosed = false;
    private boolean isOutputStreamClosed = false;
    /**
     * Result code stored by the connect event and checked by doOpen.
     */
    private int errorResult = 0;
    /**
     * Shared by all instances, keyed by Integer connection ID; entries are added by setConnection
     * and removed on close or remote close.
     */
    private static Hashtable connectionTable = new Hashtable(20);
    /**
     * Set to 1 by setClose; a woken read or write clears it and throws.
     */
    private int fClosedByRemote = 0;

    // returns true if an open connection to the given address exists
    public synchronized static boolean isAddressConnected(String address) {
        // Compares against every registered connection; a null stored address never matches, but a
        // null argument would throw on the call below.
        Enumeration e = connectionTable.elements();
        while (e.hasMoreElements()) {
            BTSPPConnectionImpl conn = (BTSPPConnectionImpl) e.nextElement();
            if (conn != null) {
                String remoteAddress = conn.getRemoteDeviceAddress();
                // Case-insensitive, so the same address written in upper or lower case hex still
                // matches.
                if (address.equalsIgnoreCase(remoteAddress)) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Entry point for a remote disconnect: the ID is looked up in the table, the instance is
     * marked closed and the entry is removed, the removal also happening when no instance was
     * found.
     */
    public synchronized static void closedByRemoteHost(int connID) {
        log("closed by remote Host >>>>>>");
        BTSPPConnectionImpl connection =
                (BTSPPConnectionImpl) connectionTable.get(new Integer(connID));
        if (connection != null) {
            connection.setClose();
        }

        connectionTable.remove(new Integer(connID));
        log("closed by remote Host <<<<<<");
    }

    /**
     * Resets the ID so the next read fails at its ID check, and sets objects to 0, so a later
     * stream close drops it below zero and issues no native close.
     */
    public void setClose() {
        log("set connection to close >>>>>>");
        connectionID = -1;
        remoteDevice = null;
        objects = 0;

        // The flag is set under each lock in turn so that a read waiting on readerLock and a write
        // waiting on writerLock each see it when woken; notify wakes one waiter per lock.
        synchronized(readerLock) {
            fClosedByRemote = 1;
            readerLock.notify();
        }

        synchronized(writerLock) {
            fClosedByRemote = 1;
            writerLock.notify();
        }
        log("set connection to close <<<<<<");
    }

    /**
     * Registers the instance under its native ID so closedByRemoteHost can reach it.
     */
    public void setConnection(int connID) {
        log("put connection " + this);
        connectionID = connID;
        connectionTable.put(new Integer(connID), this);
    }

    protected BTSPPConnectionImpl(BTUrl url, int mode) throws IOException {
        // A null notifier selects the client path.
        this(url, mode, null);
    }

    /**
     * On the client path the constructor blocks in doOpen until the native connect completes; on
     * the server path the channel, ID and peer address come from the notifier and no native
     * connect is made.
     */
    protected BTSPPConnectionImpl(BTUrl url, int access, BTSPPNotifierImpl notifier)
            throws IOException {
        super(url, access);

        log("BTSPPConnectionImpl >>" + "url = " + url + ", mode = " + access);

        // Client connection
        if (notifier == null) {
            remoteDeviceAddressString = url.address;
            doOpen();

        } // Server Connection
        else {
            this.nativeLocalServerChannel = notifier.nativeServerChannel;
            this.connectionID = notifier.connectionID;
            remoteDeviceAddressString = notifier.remoteAddress;
        }

        // Done after either path; on the client path the connect event may already have replaced
        // remoteDeviceAddressString with the address it reports.
        remoteDevice = RemoteDeviceImpl.getInstance(remoteDeviceAddressString);
    }

    public String getRemoteDeviceAddress() {
        return remoteDeviceAddressString;
    }

    public final DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public final DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    /**
     * Only one input stream per connection; a second call throws until the first is closed. The
     * count and flag change under this object's monitor, the same one the streams' close methods
     * use.
     */
    public final InputStream openInputStream() throws IOException {
        log("openInputStream >>");

        if (isClosed()) {
            throw new IOException("can not open InputStream");
        }

        checkReadMode();

        synchronized(this) {
            if (inputStreamOpened) {
                throw new IOException("No more input streams");
            }
            inputStreamOpened = true;
            objects++;
        }

        log("openInputStream <<");

        // Cleared outside the monitor, after the stream has been counted.
        isInputStreamClosed = false;
        return new SPPInputStream();
    }

    /**
     * Mirrors openInputStream: one output stream at a time, counted in objects.
     */
    public final OutputStream openOutputStream() throws IOException {
        log("openOutputStream >>");

        if (isClosed()) {
            throw new IOException("can not open OutputStream");
        }

        checkWriteMode();
        synchronized (this) {
            if (outputStreamOpened) {
                throw new IOException("No more output streams");
            }
            outputStreamOpened = true;
            objects++;
        }

        log("openOutputStream <<");

        isOutputStreamClosed = false;
        return new SPPOutputStream();
    }

    /**
     * Input stream over the RFCOMM connection.
     */
    private final class SPPInputStream extends InputStream {

        /**
         * Per-stream flag; the connection-wide isInputStreamClosed is set alongside it on close.
         */
        private boolean isClosed = false;

        /**
         * Read a single byte.
         */
        public int read() throws IOException {
            byte[] b = new byte[1];
            int bytesRead = read(b);
            // Masking with 0xff keeps a received byte of 0xFF as 255 instead of the end-of-stream
            // value -1.
            return (bytesRead != -1) ? b[0] & 0xff : -1;
        }

        /**
         * Read into the whole array.
         */
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        /**
         * Read from the socket.
         */
        public int read(byte[] b, int off, int len) throws IOException {
            // Returns after the first receive event, so it may return fewer than len bytes. A zero
            // total, caused by a zero-length event, a stream close or an interrupt, is reported as
            // -1.
            System.out.println(
                    "BTSPPConnection :: read !!!! >>>>>>>>>>>>> " + "\n");

            if (isClosed)
                throw new IOException("Stream is closed");

            // For example, a 10-byte array with off 8 and len 3 asks for index 10 and is rejected.
            if (off < 0 || len < 0 || (off + len) > b.length) {
                throw new IndexOutOfBoundsException();
            }

            if (len == 0)
                return 0;

            // The callback copies straight into the caller's array, so these three fields describe
            // where and how much to write.
            messageBuffer = b;
            messageBufferOffSet = off;
            requestMessageLength = len;

            int bytesRead = 0;

            synchronized(readerLock) {
                // The ID is copied into a final local because the anonymous Runnable can only
                // capture final locals.
                final int connectionIDParam = connectionID;
                final int lenParam = len;
                final JSR82Error error = new JSR82Error();

                // A remote close resets the ID, and no receive event would come.
                if (connectionIDParam <= 0) {
                    throw new IOException("Connection is closed by remote host");
                }

                // Native exceptions are caught inside the Runnable and recorded by class name in
                // error, so the check below can tell that the request failed.
                Device.syncExec
                (new Runnable()
                {
                    public void run() {
                        try {
                            nReceive(connectionIDParam, lenParam, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.setCurrentError(e.getClass().getName());
                        }
                    }
                });

                // A failed request brings no receive event to wait for.
                if (error.currentError != null) {
                    throw new IOException("Data receive failed");
                }

                try {
                    System.out.println(
                            "BTSPPConnection :: read before wait " + "\n");

                    // No timeout: the read blocks until the receive event, a close of this stream
                    // or setClose notifies readerLock. wait releases readerLock so the callback
                    // can take it and copy data.
                    readerLock.wait();

                    System.out.println(
                            "BTSPPConnection :: read after wait " + "\n");

                    // The flag belongs to this connection. It is cleared here so the next wait
                    // starts without it.
                    if (fClosedByRemote == 1) {

                        fClosedByRemote = 0;
                        System.out.println(
                                "BTSPPConnection :: connection is closed "
                                        + "by remote host " + "\n");

                        throw new IOException(
                                "Connection is closed by remote host");
                    }
                    // The fields are reset so the next read starts from an empty request.
                    bytesRead = totalReceivedMessageLength;
                    messageBuffer = null;
                    messageBufferOffSet = 0;
                    requestMessageLength = 0;
                    totalReceivedMessageLength = 0;
                } catch (InterruptedException e) {
                    log(e.toString());
                }
            }

            // Zero maps to -1: a zero-length receive event, a wake-up from this stream's close, or
            // an interrupt all end as -1.
            bytesRead = (bytesRead != 0 ? bytesRead : -1);

            System.out.println("BTSPPConnection :: read !!!! "
                    + "<<<<<<<<<<<<<<<<<< " + "\n");

            return bytesRead;
        }

        /**
         * Available data.
         */
        public int available() throws IOException {

            if (isClosed)
                throw new IOException("Stream is closed");

            synchronized (BTSPPConnectionImpl.this) {
                final int connectionIDParam = connectionID;
                final JSR82Error error = new JSR82Error();

                Device.syncExec
                (new Runnable()
                {
                    public void run() {
                        try {
                            nGetAvailable(connectionIDParam, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // wait releases this object's monitor so the callback can take it and notify;
                    // it returns after the timeout even if no event came.
                    BTSPPConnectionImpl.this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
                } catch (InterruptedException e) {
                    log(e.toString());
                }
            }

            return availableBytesLength;
        }

        /**
         * Close the Connection.
         */
        public void close() throws IOException {

            log("inputSteam : close >>");

            synchronized (BTSPPConnectionImpl.this) {
                try {

                    if (isClosed)
                        return;

                    isClosed = true;
                    isInputStreamClosed = true;
                    inputStreamOpened = false;
                    // Dropping the count first decides whether this close is the last user and
                    // must issue the native close.
                    objects--;

                    synchronized(readerLock) {
                        // Wakes a read blocked in readerLock.wait; it finds no bytes copied and
                        // returns -1.
                        readerLock.notify();
                    }

                    if (objects == 0) {

                        final int connectionIDParam = connectionID;
                        final JSR82Error error = new JSR82Error();

                        Device.syncExec
                        (new Runnable()
                        {
                            public void run() {
                                try {
                                    nClose(connectionIDParam, error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The table entry is removed before the wait, so a remote-close report
                        // arriving during the wait finds nothing to mark.
                        connectionTable.remove(new Integer(connectionID));
                        // Waits for the close event, which notifies this monitor, or for the
                        // timeout.
                        BTSPPConnectionImpl.this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);

                        remoteDevice = null;
                        connectionID = -1;
                    }

                } catch (InterruptedException e) {
                    log(e.toString());
                }
            }

            log("inputSteam : close <<");

        }
    }

    /**
     * Output stream over the RFCOMM connection.
     */
    private final class SPPOutputStream extends OutputStream {
        private boolean isClosed = false;

        /**
         * Write a single byte.
         */
        public void write(int b) throws IOException {
            // OutputStream's write(byte[]) calls write(b, 0, len), so every path ends in the range
            // method below.
            write(new byte[]{(byte)b});
        }

        /**
         * Write the contents of a byte array.
         */
        public void write(byte[] b, int off, int len) throws IOException {

            if (isClosed)
                throw new IOException("Stream is closed");

            if (len < 0 || off < 0 || (off + len) > b.length) {
                throw new IndexOutOfBoundsException();
            }

            if (len == 0)
                return;

            int ret = 0;

            synchronized(writerLock) {
                // send only the requested range of the array
                byte[] data = b;
                // nSend takes an array and its length with no offset, so a sub-range is copied
                // first: off 2 and len 3 on a 10-byte array sends a new 3-byte array.
                if (off != 0 || len != b.length) {
                    data = new byte[len];
                    System.arraycopy(b, off, data, 0, len);
                }
                final byte[] bufParam = data;
                final int connectionIDParam = connectionID;
                final JSR82Error error = new JSR82Error();

                Device.syncExec
                (new Runnable()
                {
                    public void run() {
                        try {
                            nSend(connectionIDParam, bufParam.length,
                                  bufParam, error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    // wait releases writerLock so the send-data event can store sendMessageLength
                    // and notify.
                    writerLock.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);

                    if (fClosedByRemote == 1) {
                        fClosedByRemote = 0;
                        throw new IOException(
                                "Connection is closed by remote host");
                    }

                    // Zeroed after reading so the next write cannot see this write's count.
                    ret = sendMessageLength;
                    sendMessageLength = 0;

                } catch (InterruptedException e) {
                    log(e.toString());
                }
            }

            // A timeout, a wake-up from close, or a confirmed length of zero or less all end here
            // as an IOException.
            if (ret <= 0) {
                throw new IOException("Data send failed");
            }
        }

        /**
         * Close the Connection.
         */
        public void close() throws IOException {

            log("outputSteam : close >>");

            synchronized (BTSPPConnectionImpl.this) {
                try {
                    if (isClosed) {
                        return;
                    }

                    isClosed = true;
                    isOutputStreamClosed = true;
                    outputStreamOpened = false;
                    objects--;

                    synchronized(writerLock) {
                        // Wakes a write blocked in writerLock.wait; it finds sendMessageLength at
                        // 0 and throws.
                        writerLock.notify();
                    }

                    if (objects == 0) {

                        final int connectionIDParam = connectionID;
                        final JSR82Error error = new JSR82Error();

                        Device.syncExec
                        (new Runnable()
                        {
                            public void run() {
                                try {
                                    nClose(connectionIDParam, error);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        connectionTable.remove(new Integer(connectionID));
                        BTSPPConnectionImpl.this.wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);

                        remoteDevice = null;
                        connectionID = -1;
                    }

                } catch (InterruptedException e) {
                    log(e.toString());
                }
            }
            log("outputSteam : close <<");
        }
    }

    /**
     * Releases the resource-manager entry and the connection's own count; the native close happens
     * here only when no stream is still open.
     */
    public void close() throws IOException {

        log("close >>");
        synchronized (this) {
            try {
                if (isClosed()) {
                    log("close : Stream connecion is alreay closed");
                    return;
                }

                // Done before the count check, so the entry is released even when open streams
                // delay the native close.
                ResourceManager.getDefault().freeResource(this, 0);
                remoteDevice = null;

                objects--;
                if (objects == 0) {
                    final int connectionIDParam = connectionID;
                    final JSR82Error error = new JSR82Error();

                    Device.syncExec
                    (new Runnable()
                    {
                        public void run() {
                            try {
                                nClose(connectionIDParam, error);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Waits for the close event or the timeout; here the table entry is removed
                    // after the wait, unlike in the streams' close.
                    wait(BluetoothDevice.BTSTACK_CB_TIMEOUT);
                    log("close : wake from notify");

                    connectionTable.remove(new Integer(connectionID));
                    connectionID = -1;
                }

            } catch (InterruptedException e) {
                log(e.toString());
            }
        }
        log("close <<");
    }

    /**
     * Client-side connect: checks the URL security options, builds a flag mask, issues nConnect
     * and waits for the connect event to supply an ID and result.
     */
    private void doOpen() throws IOException {
        log("doOpen >>");

        int requestedSecurity = 0;

        /*
         * Enable the Bluetooth device, if necessary.
         */
        BluetoothDevice.enableBluetoothDevice();

        // Authorization or encryption without authentication is rejected: authenticate=false with
        // encrypt=true throws before any native call.
        if ((!url.authenticate) && (url.authorize | url.encrypt)) {
            log("Security option is not valid");
            throw new BluetoothConnectionException(
                    BluetoothConnectionException.UNACCEPTABLE_PARAMS,
                    "Secuity option is not valid ");
        }

        // Each URL option adds one flag; authenticate plus encrypt yields
        // CDI_BT_JSR82_AUTHENTICATE | CDI_BT_JSR82_ENCRYPT.
        if (url.authorize)
            requestedSecurity |= Connection.CDI_BT_JSR82_AUTHORIZE;
        if (url.master)
            requestedSecurity |= Connection.CDI_BT_JSR82_MASTER;
        if (url.authenticate) requestedSecurity |= Connection.CDI_BT_JSR82_AUTHENTICATE;
        if (url.encrypt) requestedSecurity |= Connection.CDI_BT_JSR82_ENCRYPT;

        // The monitor is held from the request to the wait, so a connect event arriving on another
        // thread must wait for the monitor and cannot notify before wait begins.
        synchronized(this) {
            final int portParam = url.port;
            final String addressParam = url.address;
            final int attributesParam = requestedSecurity;
            final JSR82Error error = new JSR82Error();

            Device.syncExec
            (new Runnable()
            {
                public void run() {
                    try {
                        nConnect(portParam, addressParam, attributesParam, error);
                    } catch (Exception e) {
                        e.printStackTrace();
                        error.setCurrentError(e.getClass().getName());
                    }
                }
            });

            try {
                // There is no timeout here. The open blocks until a callback on this object
                // notifies it, normally the connect event that stores connectionID and
                // errorResult. A failed request brings no event, so the ID stays at -1.
                if (error.currentError == null) {
                    wait();
                }
            } catch (InterruptedException e) {
                log("InterruptedException");
            }
        }

        // Covers a request that failed before any event and an event that reported no usable ID.
        if (connectionID <= 0) {
            throw new BluetoothConnectionException(
                    BluetoothConnectionException.FAILED_NOINFO,
                    "connection is not opened");
        }

        // Any nonzero result from the connect event fails the open, for example
        // CONNECTION_ATTEMPT_FAILED (0x1f).
        if (errorResult != 0) {
            throw new BluetoothConnectionException(
                    BluetoothConnectionException.FAILED_NOINFO,
                    "Connection Error is thrown");
        }
        setConnection(connectionID);

        log("doOpen <<");
    }

    /**
     * Callback from the native Connection.
     */
    private void rfcommConnectionCallback(int type,
                                          int connID, int error, int length,
                                          String address) {

        log("RFComm Connection callback  type = " + type);
        switch (type) {
            case EVENT_JSR82_RFC_CONNECT_CFM:

                synchronized (BTSPPConnectionImpl.this) {
                    connectionID = connID;
                    errorResult = error;
                    log("connection ID is " + connectionID);
                    remoteDeviceAddressString = address;

                    switch (error) {
                        case SUCCESS:
                            log("[StreamConnection : connect : succes]");
                            break;
                        case COMMAND_DISALLOWED:
                            log("[StreamConnection " +
                                    ": connect : command disallowed]");
                            break;
                        case MAX_NUM_OF_CONNECTION:
                            log("[StreamConnection " +
                                    ": connect : max num of connection]");
                            break;
                        case CONNECTION_ATTEMPT_FAILED:
                            log("[StreamConnection " +
                                    ": connect : connection attempted failed]");
                            break;
                        default:
                            log("[StreamConnection : connect : no result >> "
                                    + error + "]");
                            break;
                    }
                    // notifyAll wakes doOpen and any other thread waiting on this object.
                    BTSPPConnectionImpl.this.notifyAll();
                }

                break;

            case EVENT_JSR82_RFC_CLOSE_CFM:
                synchronized (BTSPPConnectionImpl.this) {
                    log("close notify !!! start");
                    BTSPPConnectionImpl.this.notifyAll();
                    log("close notify !!! end");
                }
                break;

            case EVENT_JSR82_RFC_SEND_DATA_CFM:
                synchronized(writerLock) {
                    // For this event the error argument carries the number of bytes sent, which
                    // write checks for a positive value.
                    sendMessageLength = error;
                    writerLock.notifyAll();
                }
                break;

            case EVENT_JSR82_RFC_RECEIVE_DATA_CFM:
                int readBytesHandle = 0;

                // Every branch notifies readerLock, so a read returns after the first event even
                // when fewer bytes than requested arrived.
                synchronized(readerLock) {

                    // copy what arrived, but never more than the reader requested
                    if (length == 0) {
                        log("there are no more bytes in buffer");
                        totalReceivedMessageLength += length;
                        readerLock.notifyAll();
                    } else if ((requestMessageLength -= length) < 0) {
                        int readLength = requestMessageLength + length;
                        readBytesHandle =
                                nReadFromBTStream(connectionID,
                                        messageBuffer, messageBufferOffSet,
                                        readLength);
                        messageBufferOffSet += readLength;
                        requestMessageLength = 0;
                        totalReceivedMessageLength += readLength;
                        log("extra message than we request is arrived ");
                        log("total message length is ... " +
                                totalReceivedMessageLength);
                        readerLock.notifyAll();
                    } else {
                        // With 100 requested and 40 arriving, 60 stay requested and 40 are copied
                        // at the current offset, which then moves forward by 40.
                        int readLength = length;
                        readBytesHandle =
                                nReadFromBTStream(connectionID,
                                        messageBuffer, messageBufferOffSet,
                                        readLength);
                        messageBufferOffSet += readLength;
                        totalReceivedMessageLength += readLength;
                        log("message receiving is done !!! ");
                        log("total message length is ... " +
                                totalReceivedMessageLength);
                        readerLock.notifyAll();
                    }
                }

                break;

            case EVENT_JSR82_RFC_GET_AVAILABLE_CFM:
                synchronized (BTSPPConnectionImpl.this) {
                    // For this event the error argument carries the available byte count.
                    availableBytesLength = error;

                    BTSPPConnectionImpl.this.notifyAll();
                }
                break;

            default:
                // Unknown events still wake every waiter on this object, so no connect, close or
                // available call stays blocked on them.
                log("callback : unkown callback event !! : notify all wait " +
                        "thread");
                synchronized (BTSPPConnectionImpl.this) {
                    BTSPPConnectionImpl.this.notifyAll();
                }
                break;
        }
    }

    // ResourceManager method
    public void forceFree() {
        log("BTSPPConneciontImpl forceFree is called >>>>>>>>>>>>>>>>> ");
        objects = 1;
        log("BTSPPConneciontImpl forceFree is called <<<<<<<<<<<<<<<<< ");

    }

    /**
     * Turns a native failure recorded by class name into a thrown Error; names other than the two
     * matched here, and no recorded error, return without throwing.
     */
    private synchronized void throwErrorsFromJNI(JSR82Error e) {
        if (e.currentError == null) {
            return;
        }

        String error = e.currentError;
        if (error.equals("java/lang/Error")) {
            throw new Error("caught error in JNI");
        } else if (error.equals("java/lang/OutOfMemoryError")) {
            throw new OutOfMemoryError("caught error in jni");
        }
    }

    private native void nConnect(int channel, String address, int authe,
                                 JSR82Error error);

    private native void nClose(int ID, JSR82Error error);

    private native void nSend(int ID, int length, byte[] data,
                              JSR82Error error);

    private native void nReceive(int ID, int length, JSR82Error error);

    private native void nGetAvailable(int ID, JSR82Error error);

    /**
     * Copies len received bytes into b at off; the receive event calls it for the active read.
     */
    private native int nReadFromBTStream(int ID, byte b[], int off, int len);

    /**
     * Every message gets a fixed prefix on standard output.
     */
    private static void log(String message) {
        System.out.println("BTSPPConnectionImpl >> " + message);
    }
}
