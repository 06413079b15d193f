/*
 * Stand-in for the phone's Bluetooth link layer (RFCOMM and L2CAP, client and server) and its
 * SDDB, the part of the native library "jsr82bt" behind BTSPPConnectionImpl, BTSPPNotifierImpl,
 * L2CAPConnectionImpl, L2CAPNotifierImpl, ServiceRecordImpl and BluetoothNotifier.
 *
 * A link is a loopback TCP connection. A notifier's server socket listens from the moment its
 * channel or PSM is reserved, and its port is written to <device dir>/ports/rfcomm-<channel>
 * or ports/l2cap-<psm in hex> until the notifier closes. A client reads the peer's port file and
 * connects to it on the loopback address; both ends then send their address, receive MTU and
 * security flags, so a connect ends when the server accepts. L2CAP packets go as a 4-byte length
 * and the bytes. Service records are the files <device dir>/records/<handle>, holding the
 * record's SDP bytes.
 * Every reply reaches the object that asked, in order, on this class's own event thread.
 */
package phone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import com.ibm.ive.midp.MidletEntity;

public final class BluetoothLinks {
    private static final String L2CAP_CONNECTION = "com.samsung.connection.btl2cap.L2CAPConnectionImpl";
    private static final int CONNECTION_ATTEMPT_FAILED = 0x1f;
    private static final int ERROR_UNSPEC = 15;

    private static final MidletEntity EVENTS = new MidletEntity();
    private static final Hashtable links = new Hashtable();     // Integer id -> Link
    private static final Hashtable servers = new Hashtable();   // port file name -> ServerSocket
    private static final Hashtable packets = new Hashtable();   // Integer handle -> byte[]
    private static int lastId = 0;
    private static int lastHandle = 0x10000;
    private static int lastPacket = 0;

    /* RFCOMM links */

    public static void sppConnect(final Object conn, final int channel, final String address,
            final int flags) {
        new Thread() {
            public void run() {
                Link link = connect(address, "rfcomm-" + channel, false, 0, flags);
                reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(4),
                        new Integer(link == null ? -1 : link.id),
                        new Integer(link == null ? CONNECTION_ATTEMPT_FAILED : 0), new Integer(0),
                        link == null ? address : link.peer });
            }
        }.start();
    }

    public static void sppSend(Object conn, int id, int length, byte[] data) {
        int sent = send(id, data, length, false) ? length : 0;
        reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(6), new Integer(id),
                new Integer(sent), new Integer(0), null });
    }

    public static void sppReceive(Object conn, int id, int length) {
        Link link = link(id);
        if (link == null)
            reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(7), new Integer(id),
                    new Integer(0), new Integer(0), null });
        else
            link.await(conn);
    }

    public static int sppRead(int id, byte[] b, int off, int len) {
        Link link = link(id);
        return link == null ? 0 : link.take(b, off, len);
    }

    public static void sppAvailable(Object conn, int id) {
        Link link = link(id);
        reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(8), new Integer(id),
                new Integer(link == null ? 0 : link.available()), new Integer(0), null });
    }

    public static void sppClose(Object conn, int id) {
        close(id);
        reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(3), new Integer(id),
                new Integer(0), new Integer(0), null });
    }

    /* RFCOMM notifiers */

    public static void sppServerChannel(Object notifier) {
        int channel = -1;
        for (int ch = 1; ch <= 30 && channel < 0; ch++) {
            if (reserve("rfcomm-" + ch))
                channel = ch;
        }
        reply(notifier, "rfcommNotifierCallback", new Object[] { new Integer(1),
                new Integer(channel), new Integer(0), null });
    }

    public static void sppListen(final Object notifier, int channel, final int flags) {
        final ServerSocket server = (ServerSocket) servers.get("rfcomm-" + channel);
        new Thread() {
            public void run() {
                Link link = accept(server, false, 0, flags);
                if (link != null)
                    reply(notifier, "rfcommNotifierCallback", new Object[] { new Integer(2),
                            new Integer(link.id), new Integer(0), link.peer });
            }
        }.start();
    }

    public static void sppDisconnect(Object notifier, int channel) {
        release("rfcomm-" + channel);
        reply(notifier, "rfcommNotifierCallback", new Object[] { new Integer(5), new Integer(0),
                new Integer(0), null });
    }

    /* L2CAP links */

    public static boolean l2capCreate(final Object conn, final String address, final int psm,
            final int receiveMTU, int transmitMTU, final int flags) {
        new Thread() {
            public void run() {
                Link link = connect(address, "l2cap-" + Integer.toHexString(psm), true, receiveMTU,
                        flags);
                reply(conn, "callbackL2capConnection", new Object[] { new Integer(3),
                        new Integer(link == null ? -1 : link.id),
                        new Integer(link == null ? ERROR_UNSPEC : link.peerMTU),
                        link == null ? null : link.peer });
            }
        }.start();
        return true;
    }

    public static boolean l2capSend(Object conn, int id, byte[] data, int length) {
        boolean sent = send(id, data, length, true);
        reply(conn, "callbackL2capConnection", new Object[] { new Integer(9),
                new Integer(sent ? id : -1), new Integer(sent ? length : 0), null });
        return sent;
    }

    public static boolean l2capReceive(Object conn, int id, int length) {
        Link link = link(id);
        if (link == null)
            reply(conn, "callbackL2capConnection", new Object[] { new Integer(5), new Integer(id),
                    new Integer(0), null });
        else
            link.await(conn);
        return link != null;
    }

    public static int l2capRead(int handle, byte[] buffer) {
        byte[] packet = (byte[]) packets.remove(new Integer(handle));
        if (packet == null)
            return 0;
        int n = Math.min(packet.length, buffer.length);
        System.arraycopy(packet, 0, buffer, 0, n);
        return n;
    }

    public static boolean l2capReady(Object conn, int id) {
        Link link = link(id);
        reply(conn, "callbackL2capConnection", new Object[] { new Integer(6), new Integer(id),
                new Integer(link != null && link.available() > 0 ? 1 : 0), null });
        return true;
    }

    public static boolean l2capClose(Object conn, int id) {
        close(id);
        reply(conn, "callbackL2capConnection", new Object[] { new Integer(8), new Integer(id),
                new Integer(0), null });
        return true;
    }

    /* L2CAP notifiers */

    public static boolean l2capPSM(Object notifier) {
        int psm = -1;
        for (int p = 0x1001; p < 0xFFFF && psm < 0; p += 2) {
            if ((p & 0x100) == 0 && reserve("l2cap-" + Integer.toHexString(p)))
                psm = p;
        }
        reply(notifier, "l2capCallback", new Object[] { new Integer(1), new Integer(psm),
                new Integer(0), new Integer(0), null });
        return psm > 0;
    }

    public static boolean l2capListen(final Object notifier, int psm, final int receiveMTU,
            int transmitMTU, final int flags) {
        final ServerSocket server = (ServerSocket) servers.get("l2cap-" + Integer.toHexString(psm));
        new Thread() {
            public void run() {
                Link link = accept(server, true, receiveMTU, flags);
                if (link != null)
                    reply(notifier, "l2capCallback", new Object[] { new Integer(2),
                            new Integer(link.id), new Integer(link.peerMTU), new Integer(1),
                            link.peer });
            }
        }.start();
        return server != null;
    }

    public static boolean l2capDisconnect(Object notifier, int psm) {
        release("l2cap-" + Integer.toHexString(psm));
        reply(notifier, "l2capCallback", new Object[] { new Integer(4), new Integer(0),
                new Integer(0), new Integer(0), null });
        return true;
    }

    /* Service records (SDDB) */

    public static synchronized int addRecord(byte[] record) {
        File dir = new File(BluetoothRadio.deviceDir(BluetoothRadio.localAddress()), "records");
        int handle = lastHandle;
        do {
            handle++;
        } while (new File(dir, Integer.toString(handle)).exists());
        lastHandle = handle;
        return write(new File(dir, Integer.toString(handle)), record) ? handle : -1;
    }

    public static synchronized boolean updateRecord(int handle, byte[] record) {
        File file = recordFile(handle);
        return file.exists() && write(file, record);
    }

    public static synchronized void removeRecord(int handle) {
        recordFile(handle).delete();
    }

    private static File recordFile(int handle) {
        return new File(new File(BluetoothRadio.deviceDir(BluetoothRadio.localAddress()), "records"),
                Integer.toString(handle));
    }

    /* Loopback sockets */

    private static synchronized boolean reserve(String name) {
        if (servers.containsKey(name))
            return false;
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            File ports = new File(BluetoothRadio.deviceDir(BluetoothRadio.localAddress()), "ports");
            if (!write(new File(ports, name), Integer.toString(server.getLocalPort()).getBytes())) {
                server.close();
                return false;
            }
            servers.put(name, server);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static synchronized void release(String name) {
        ServerSocket server = (ServerSocket) servers.remove(name);
        new File(new File(BluetoothRadio.deviceDir(BluetoothRadio.localAddress()), "ports"), name)
                .delete();
        try {
            if (server != null)
                server.close();
        } catch (IOException e) {
        }
    }

    private static Link connect(String address, String portName, boolean l2cap, int receiveMTU,
            int flags) {
        try {
            File file = new File(new File(BluetoothRadio.deviceDir(address), "ports"), portName);
            InputStream in = new java.io.FileInputStream(file);
            int port;
            try {
                port = Integer.parseInt(new String(readAll(in)).trim());
            } finally {
                in.close();
            }
            return open(new Socket(InetAddress.getLoopbackAddress(), port), l2cap, receiveMTU, flags);
        } catch (Exception e) {
            return null;
        }
    }

    /** Takes the next caller whose handshake succeeds; null once the server socket is closed. */
    private static Link accept(ServerSocket server, boolean l2cap, int receiveMTU, int flags) {
        while (server != null && !server.isClosed()) {
            try {
                return open(server.accept(), l2cap, receiveMTU, flags);
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * The handshake; a link that either end asks for with authenticate (1) or encrypt (2) makes
     * the peer so at both ends.
     */
    private static Link open(Socket socket, boolean l2cap, int receiveMTU, int flags)
            throws IOException {
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF(BluetoothRadio.localAddress());
            out.writeInt(receiveMTU);
            out.writeInt(flags);
            out.flush();
            String peer = in.readUTF().toUpperCase();
            int peerMTU = in.readInt();
            BluetoothRadio.secure(peer, flags | in.readInt());
            synchronized (BluetoothLinks.class) {
                Link link = new Link(++lastId, socket, in, out, peer, peerMTU, l2cap);
                links.put(new Integer(link.id), link);
                link.start();
                return link;
            }
        } catch (IOException e) {
            socket.close();
            throw e;
        }
    }

    private static boolean send(int id, byte[] data, int length, boolean framed) {
        Link link = link(id);
        if (link == null)
            return false;
        try {
            synchronized (link.out) {
                if (framed)
                    link.out.writeInt(length);
                link.out.write(data, 0, length);
                link.out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(int id) {
        Link link;
        synchronized (BluetoothLinks.class) {
            link = (Link) links.remove(new Integer(id));
        }
        if (link != null)
            link.shut();
    }

    private static synchronized Link link(int id) {
        return (Link) links.get(new Integer(id));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) > 0)
            bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /** Writes a file in one step (a temporary file renamed over it), so readers never see half. */
    static boolean write(File file, byte[] data) {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getParentFile().getParentFile(), file.getName() + ".tmp");
        try {
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        }
    }

    /* Replies */

    private static void reply(final Object target, final String name, final Object[] args) {
        EVENTS.postRunnable(new Runnable() {
            public void run() {
                invoke(target.getClass(), target, name, args);
            }
        });
    }

    /** Calls the method of that name and arity on target (null: a static one of c), as JNI does. */
    static Object invoke(Class c, Object target, String name, Object[] args) {
        // This stub picks the first method up the class chain whose name and parameter count
        // match, ignoring parameter types, whereas JNI looks a method up by its full signature.
        for (; c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    try {
                        methods[i].setAccessible(true);
                        return methods[i].invoke(target, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /**
     * One link. Its thread reads what the peer sends: a byte stream for RFCOMM, whole packets for
     * L2CAP. A receive asked for while nothing is there waits here until data or the end comes.
     */
    private static final class Link extends Thread {
        final int id;
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final String peer;
        final int peerMTU;
        final boolean l2cap;
        private final Vector data = new Vector();   // RFCOMM: one byte[] per read; L2CAP: packets
        private int offset = 0;                     // RFCOMM: bytes taken from the first chunk
        private boolean ended = false;
        private Object waiter = null;

        Link(int id, Socket socket, DataInputStream in, DataOutputStream out, String peer,
                int peerMTU, boolean l2cap) {
            this.id = id;
            this.socket = socket;
            this.in = in;
            this.out = out;
            this.peer = peer;
            this.peerMTU = peerMTU;
            this.l2cap = l2cap;
            setDaemon(true);
        }

        public void run() {
            try {
                while (true) {
                    byte[] chunk;
                    if (l2cap) {
                        chunk = new byte[in.readInt()];
                        in.readFully(chunk);
                    } else {
                        byte[] buf = new byte[4096];
                        int n = in.read(buf);
                        if (n < 0)
                            break;
                        chunk = new byte[n];
                        System.arraycopy(buf, 0, chunk, 0, n);
                    }
                    synchronized (this) {
                        data.addElement(chunk);
                        deliver();
                    }
                }
            } catch (IOException e) {
            }
            synchronized (this) {
                ended = true;
                deliver();
            }
        }

        synchronized void await(Object conn) {
            waiter = conn;
            deliver();
        }

        /** Answers a waiting receive once there is data or the peer has gone. */
        private void deliver() {
            if (waiter == null || (data.isEmpty() && !ended))
                return;
            final Object conn = waiter;
            waiter = null;
            if (!l2cap) {
                reply(conn, "rfcommConnectionCallback", new Object[] { new Integer(7),
                        new Integer(id), new Integer(0), new Integer(available()), peer });
            } else if (!data.isEmpty()) {
                Integer handle;
                synchronized (BluetoothLinks.class) {
                    handle = new Integer(++lastPacket);
                    packets.put(handle, data.elementAt(0));
                }
                data.removeElementAt(0);
                reply(conn, "callbackL2capConnection", new Object[] { new Integer(5),
                        new Integer(id), handle, null });
            } else {
                close(id);
                EVENTS.postRunnable(new Runnable() {
                    public void run() {
                        try {
                            invoke(Class.forName(L2CAP_CONNECTION), null, "closedByRemoteHost",
                                    new Object[] { new Integer(id) });
                        } catch (ClassNotFoundException e) {
                        }
                    }
                });
            }
        }

        synchronized int available() {
            if (l2cap)
                return data.size();
            int n = -offset;
            for (int i = 0; i < data.size(); i++)
                n += ((byte[]) data.elementAt(i)).length;
            return n;
        }

        synchronized int take(byte[] b, int off, int len) {
            int done = 0;
            while (done < len && !data.isEmpty()) {
                byte[] chunk = (byte[]) data.elementAt(0);
                int n = Math.min(len - done, chunk.length - offset);
                System.arraycopy(chunk, offset, b, off + done, n);
                done += n;
                offset += n;
                if (offset == chunk.length) {
                    data.removeElementAt(0);
                    offset = 0;
                }
            }
            return done;
        }

        void shut() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
