package com.samsung.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The second program on the stand-in radio: it offers an SPP service and waits for a client.
 * Arguments: service UUID, service name, then optionally "btl2cap" to offer an L2CAP service
 * instead, "off" to switch its radio off at once, or the address of a device whose service with
 * that UUID it uses as a client.
 * Its phone.bt.* settings come from the command line. On each link it echoes (see echo).
 */
public class Peer implements DiscoveryListener {
    public static void main(String[] args) throws Exception {
        new Thread() { // ends with the test that started it, which holds the other end of stdin
            public void run() {
                try {
                    while (System.in.read() >= 0);
                } catch (java.io.IOException e) {
                }
                System.exit(0);
            }
        }.start();
        LocalDevice.getLocalDevice();
        if (args.length > 2 && args[2].equals("off")) {
            BluetoothDevice.disableBluetoothDevice();
            return;
        }
        if (args.length > 2 && !args[2].equals("btl2cap")) {
            client(args[0], args[2]);
            return;
        }
        Connection notifier = Connector.open((args.length > 2 ? "btl2cap" : "btspp")
                + "://localhost:" + args[0] + ";name=" + args[1]);
        while (true) {
            echo(notifier instanceof L2CAPConnectionNotifier
                    ? (Connection) ((L2CAPConnectionNotifier) notifier).acceptAndOpen()
                    : ((StreamConnectionNotifier) notifier).acceptAndOpen(), null);
        }
    }

    /** Finds the device's service by a service search, connects and sends the service's name. */
    static void client(String uuid, String address) throws Exception {
        Peer search = new Peer();
        LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(new int[] { 0x0100 },
                new UUID[] { new UUID(uuid, false) }, new RemoteDevice(address) {}, search);
        synchronized (search) {
            while (!search.done)
                search.wait();
        }
        String name = (String) search.record.getAttributeValue(0x0100).getValue();
        echo(Connector.open(search.record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false)),
                name.getBytes());
    }

    ServiceRecord record;
    boolean done;

    public void servicesDiscovered(int transID, ServiceRecord[] records) {
        record = records[0];
    }

    public synchronized void serviceSearchCompleted(int transID, int respCode) {
        done = true;
        notifyAll();
    }

    public void deviceDiscovered(RemoteDevice device, DeviceClass cod) {
    }

    public void inquiryCompleted(int discType) {
    }

    /**
     * Sends first, when given, then echoes: on an SPP link what one read gets, after which it
     * closes; on an L2CAP link each packet, until the other end closes.
     */
    static void echo(Connection c, byte[] first) {
        try {
            if (c instanceof L2CAPConnection) {
                L2CAPConnection link = (L2CAPConnection) c;
                if (first != null)
                    link.send(first);
                byte[] b = new byte[link.getReceiveMTU()];
                while (true)
                    link.send(Arrays.copyOf(b, link.receive(b)));
            }
            InputStream in = ((StreamConnection) c).openInputStream();
            OutputStream out = ((StreamConnection) c).openOutputStream();
            if (first != null)
                out.write(first);
            byte[] b = new byte[100];
            int n = in.read(b);
            if (n > 0)
                out.write(b, 0, n);
            in.close();
            out.close();
            c.close();
        } catch (IOException e) { // the other end closed
        }
    }

    /** Starts a peer as another JVM on this classpath, sharing the radio folder dir. */
    static Process start(String dir, String address, String name, String uuid, String service,
            String... more) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dphone.bt.dir=" + dir, "-Dphone.bt.address=" + address, "-Dphone.bt.name=" + name,
                "-Dphone.bt.class=5A020C", Peer.class.getName(), uuid, service);
        pb.command().addAll(Arrays.asList(more));
        // its output goes to a file beside the device folders: on the test JVM's own stdout it
        // would garble the channel that surefire reads
        pb.redirectOutput(new java.io.File(dir, address + ".out")).redirectError(ProcessBuilder.Redirect.INHERIT);
        return pb.start();
    }
}
