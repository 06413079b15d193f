package com.samsung.bluetooth;

import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The second program on the stand-in radio: it offers an SPP service and waits for a client.
 * Arguments: service UUID, service name. Its phone.bt.* settings come from the command line.
 */
public class Peer {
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
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + args[0] + ";name=" + args[1]);
        notifier.acceptAndOpen();
    }

    /** Starts a peer as another JVM on this classpath, sharing the radio folder dir. */
    static Process start(String dir, String address, String name, String uuid, String service) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dphone.bt.dir=" + dir, "-Dphone.bt.address=" + address, "-Dphone.bt.name=" + name,
                "-Dphone.bt.class=5A020C", Peer.class.getName(), uuid, service);
        pb.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
        return pb.start();
    }
}
