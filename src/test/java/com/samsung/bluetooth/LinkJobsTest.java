/*
 * Tests the Bluetooth SPP and L2CAP connection calls end to end against peer programs that run as
 * separate JVMs and share one radio folder with this test. The class setup points the phone.bt.*
 * properties at a temporary folder. It starts an SPP echo server and an L2CAP echo server and
 * waits until each has written a service record there. The server tests run acceptAndOpen on an
 * Accept thread, so the test thread can wait for this program's record and then start a client
 * peer that searches for it, connects, sends the service name and echoes. Every started process is
 * kept in peers and destroyed after the class.
 */
package com.samsung.bluetooth;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.bluetooth.BluetoothConnectionException;
import javax.bluetooth.DataElement;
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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SPP and L2CAP link jobs, with programs on the stand-in radio: this one (00000000000A), an
 * SPP and an L2CAP echo server (paired), and, for the server jobs, a Peer that finds this
 * program's service, connects, sends the service's name and echoes.
 */
public class LinkJobsTest {
    /**
     * ME is the address this JVM takes on the radio. SPP_PEER and L2CAP_PEER host the echo servers
     * and are listed as paired in radio().
     */
    static final String ME = "00000000000A", SPP_PEER = "00000000000C", L2CAP_PEER = "00000000000D";
    /**
     * These are service UUIDs, always built with new UUID(..., false). SPP and L2CAP belong to the
     * echo servers; MINE is the service that this program's server tests register and the client
     * peers look for.
     */
    static final String SPP = "1101AAAA", L2CAP = "1101BBBB", MINE = "1101CCCC";
    /**
     * This is the temporary radio folder; each peer gets the same path through -Dphone.bt.dir, so
     * all processes see one set of device folders.
     */
    static String dir;
    /**
     * Holds the Process of every peer started by radio() or a test, so that stop() can end them
     * all.
     */
    static Vector peers = new Vector();

    @BeforeClass
    public static void radio() throws Exception {
        dir = Files.createTempDirectory("links").toString();
        // These properties are set before the peers start and before any test calls LocalDevice.
        System.setProperty("phone.bt.dir", dir);
        System.setProperty("phone.bt.address", ME);
        System.setProperty("phone.bt.paired", SPP_PEER + "," + L2CAP_PEER);
        peer(SPP_PEER, SPP, "Echo");
        // The extra argument btl2cap makes Peer open a btl2cap notifier instead of a btspp one.
        peer(L2CAP_PEER, L2CAP, "Echo", "btl2cap");
        // The tests must not run until both servers have published a record, because url() in
        // sppClient and l2capClient finds them by service search.
        waitForRecord(SPP_PEER, true);
        waitForRecord(L2CAP_PEER, true);
    }

    @AfterClass
    public static void stop() {
        // Peers also exit by themselves when their stdin closes, but destroy ends them at once.
        for (int i = 0; i < peers.size(); i++)
            ((Process) peers.elementAt(i)).destroy();
    }

    static void peer(String address, String uuid, String name, String... more) throws Exception {
        // The trailing arguments carry btl2cap for an L2CAP server, or, for a client peer, the
        // address whose service it connects to.
        peers.addElement(Peer.start(dir, address, "Peer", uuid, name, more));
    }

    static File records(String address) {
        // A device publishes its service records as entries in this folder, one folder per
        // address.
        return new File(dir, address + "/records");
    }

    static void waitForRecord(String address, boolean present) throws Exception {
        // Polls every 50 ms, at most 200 times (about 10 s), until "the folder exists and has an
        // entry" equals present; a folder that does not exist yet counts as empty. The assert
        // after the loop reads the folder again, so a state that never arrives fails the test.
        for (int i = 0; i < 200 && (records(address).list() != null && records(address).list().length > 0) != present; i++)
            Thread.sleep(50);
        assertEquals(present, records(address).list().length > 0);
    }

    static String url(String uuid) throws Exception {
        // Returns the connection URL of a service found with this UUID, asking for no
        // authentication, no encryption and master false.
        return LocalDevice.getLocalDevice().getDiscoveryAgent().selectService(new UUID(uuid, false),
                ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
    }

    static String read(DataInputStream in, int n) throws Exception {
        byte[] b = new byte[n];
        // readFully blocks until exactly n bytes have arrived, so a short echo makes the test wait
        // rather than compare a partial string.
        in.readFully(b);
        return new String(b);
    }

    /** acceptAndOpen on its own thread; get() gives the link. */
    static class Accept extends Thread {
        /**
         * The notifier is either an L2CAPConnectionNotifier or a StreamConnectionNotifier; run()
         * picks the matching acceptAndOpen.
         */
        final Connection notifier;
        /**
         * Holds the accepted connection, or the exception that acceptAndOpen threw.
         */
        Object result;

        Accept(Connection notifier) {
            this.notifier = notifier;
            // The thread starts from the constructor, so the accept is already waiting when the
            // test goes on to wait for the record and start the client.
            start();
        }

        public void run() {
            try {
                // The cast to Object lets the two branches, which return different connection
                // types, share one expression.
                result = notifier instanceof L2CAPConnectionNotifier
                        ? (Object) ((L2CAPConnectionNotifier) notifier).acceptAndOpen()
                        : ((StreamConnectionNotifier) notifier).acceptAndOpen();
            } catch (Exception e) {
                // The exception is stored rather than thrown so that get() can hand it to the
                // test; sppServerAcceptInterrupted expects an IOException here.
                result = e;
            }
        }

        Object get() throws Exception {
            // Waits up to 20 s. If the thread has not ended by then, get() returns whatever result
            // holds, usually null, and the test's cast or assert fails.
            join(20000);
            return result;
        }
    }

    @Test
    public void sppServer() throws Exception {
        // Opening the notifier registers service MINE with the name Chat, which the client peer
        // later sends back.
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + MINE + ";name=Chat");
        Accept accept = new Accept(notifier);
        // The record must be visible before the client peer starts, because the client finds the
        // service by a service search.
        waitForRecord(ME, true);
        // Each client peer uses a fresh address. Its third argument, ME, is neither off nor
        // btl2cap, so Peer runs as a client of ME.
        peer("00000000000E", MINE, "Client", ME);
        StreamConnection c = (StreamConnection) accept.get();
        DataInputStream in = c.openDataInputStream();
        OutputStream out = c.openOutputStream();
        // The client first sends the name it found in the record, 4 bytes for Chat. It then echoes
        // what a single read returns.
        assertEquals("Chat", read(in, 4));
        out.write("abc".getBytes());
        assertEquals("abc", read(in, 3));
        in.close();
        out.close();
        c.close();
        // Closing the notifier removes the record, and the wait confirms this, so that a later
        // test's client cannot find a stale Chat service.
        notifier.close();
        waitForRecord(ME, false);
    }

    @Test
    public void sppServerAcceptInterrupted() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + MINE + ";name=Again");
        try { // closed whatever happens, so that no later peer finds this record
            Accept accept = new Accept(notifier);
            waitForRecord(ME, true);
            accept.interrupt(); // the MIDlet gives up waiting: no link, and the notifier still accepts
            // An interrupted acceptAndOpen must end with an IOException. get() is called twice and
            // returns the same stored result both times.
            assertTrue(String.valueOf(accept.get()), accept.get() instanceof java.io.IOException);
            // A second acceptAndOpen on the same notifier shows that the interrupt did not close
            // it.
            accept = new Accept(notifier);
            peer("000000000011", MINE, "Client", ME);
            StreamConnection c = (StreamConnection) accept.get();
            DataInputStream in = c.openDataInputStream();
            // Again is 5 bytes, so read waits for the whole name.
            assertEquals("Again", read(in, 5));
            in.close();
            c.close();
        } finally {
            notifier.close();
        }
        waitForRecord(ME, false);
    }

    @Test
    public void sppClient() throws Exception {
        // url(SPP) finds the paired SPP echo server through a service search, then Connector.open
        // connects to it.
        StreamConnection c = (StreamConnection) Connector.open(url(SPP));
        DataInputStream in = c.openDataInputStream();
        OutputStream out = c.openOutputStream();
        out.write("hello".getBytes());
        // Polls every 20 ms, for at most about 2 s, until all 5 echoed bytes are buffered.
        for (int i = 0; i < 100 && in.available() < 5; i++)
            Thread.sleep(20);
        assertEquals(5, in.available());
        assertEquals("hello", read(in, 5));
        assertEquals(-1, in.read()); // the peer closed after its echo
        in.close();
        out.close();
        c.close();
    }

    @Test
    public void l2capServer() throws Exception {
        // The MTUs asked for in the URL are checked on the accepted link, as 512 to receive and
        // 256 to transmit.
        L2CAPConnectionNotifier notifier = (L2CAPConnectionNotifier) Connector.open(
                "btl2cap://localhost:" + MINE + ";name=Pipe;ReceiveMTU=512;TransmitMTU=256");
        Accept accept = new Accept(notifier);
        waitForRecord(ME, true);
        peer("00000000000F", MINE, "Client", ME);
        L2CAPConnection c = (L2CAPConnection) accept.get();
        assertEquals(512, c.getReceiveMTU());
        assertEquals(256, c.getTransmitMTU());
        byte[] b = new byte[512];
        // receive returns the packet length, so each packet is read whole. The first packet is the
        // name Pipe, sent by the client peer.
        assertEquals("Pipe", new String(b, 0, c.receive(b)));
        c.send("abc".getBytes());
        assertEquals("abc", new String(b, 0, c.receive(b)));
        c.close();
        notifier.close();
        waitForRecord(ME, false);
    }

    @Test
    public void l2capClient() throws Exception {
        L2CAPConnection c = (L2CAPConnection) Connector.open(url(L2CAP));
        // Neither this URL nor the peer's notifier names an MTU, so both directions come out as
        // 672.
        assertEquals(672, c.getReceiveMTU());
        assertEquals(672, c.getTransmitMTU()); // the peer's receive MTU
        // Nothing has been sent yet, so no packet waits to be read.
        assertFalse(c.ready());
        c.send("one".getBytes());
        c.send("two!".getBytes()); // echoed by the peer, whose own transmit MTU was not given
        // Polls every 20 ms, for at most about 2 s, until the first echoed packet is ready.
        // receive then blocks for the second packet if it has not yet arrived.
        for (int i = 0; i < 100 && !c.ready(); i++)
            Thread.sleep(20);
        byte[] b = new byte[3];
        // The buffer holds exactly 3 bytes, so "one" fills it.
        assertEquals(3, c.receive(b));
        assertEquals("one", new String(b));
        assertEquals(3, c.receive(b)); // cut to the buffer; the rest of the packet is gone
        assertEquals("two", new String(b));
        // Both packets have been consumed, including the cut-off byte of "two!", which does not
        // come back.
        assertFalse(c.ready());
        c.close();
        // A send after close must throw an IOException.
        try {
            c.send(b);
            fail();
        } catch (java.io.IOException e) {
        }
    }

    @Test
    public void recordUpdate() throws Exception {
        StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open(
                "btspp://localhost:" + MINE + ";name=Old");
        Accept accept = new Accept(notifier);
        // getRecord returns the record that the notifier registered, which can then be edited.
        ServiceRecord record = LocalDevice.getLocalDevice().getRecord(notifier);
        // Attribute 0x0100 holds the name that was given in the URL.
        assertEquals("Old", record.getAttributeValue(0x0100).getValue());
        String url = record.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        // The record's own URL carries this device's address, a numeric channel and the three
        // security flags.
        assertTrue(url, url.matches("btspp://" + ME + ":[0-9]+;authenticate=false;encrypt=false;master=false"));
        record.setAttributeValue(0x0100, new DataElement(DataElement.STRING, "New"));
        // updateRecord republishes the edited record. The folder already has an entry from open,
        // so the following wait only confirms that the record is still published.
        LocalDevice.getLocalDevice().updateRecord(record);
        waitForRecord(ME, true);
        peer("000000000010", MINE, "Client", ME); // its service search gives the name it sends
        StreamConnection c = (StreamConnection) accept.get();
        DataInputStream in = c.openDataInputStream();
        // The client sends the name that its search returned, so New shows that the peer saw the
        // updated record.
        assertEquals("New", read(in, 3));
        in.close();
        c.close();
        notifier.close();
    }

    @Test
    public void security() throws Exception {
        StreamConnection c = (StreamConnection) Connector.open(url(SPP));
        try { // closed whatever happens, so that the peer takes the next link
            // getRemoteDevice returns the device at the other end of this link, which must be the
            // SPP echo server.
            RemoteDevice peer = RemoteDevice.getRemoteDevice(c);
            assertEquals(SPP_PEER, peer.getBluetoothAddress());
            // the peer's notifier asks for authentication and encryption, which hold at both ends
            assertTrue(peer.isAuthenticated());
            assertTrue(peer.isEncrypted());
            // Both calls must report success because authentication and encryption already hold on
            // this link.
            assertTrue(peer.authenticate());
            assertTrue(peer.encrypt(c, true));
        } finally {
            c.close();
        }
    }

    @Test
    public void badUrls() throws Exception {
        try {
            // A URL that asks for encryption without authentication is refused at open with
            // BluetoothConnectionException and status UNACCEPTABLE_PARAMS, not with an argument
            // error.
            Connector.open("btspp://" + SPP_PEER + ":1;encrypt=true");
            fail();
        } catch (BluetoothConnectionException e) {
            assertEquals(BluetoothConnectionException.UNACCEPTABLE_PARAMS, e.getStatus());
        }
        try {
            // Channel 31 is outside the range the URL parser accepts, so this fails as
            // IllegalArgumentException, not as a connection error.
            Connector.open("btspp://" + SPP_PEER + ":31");
            fail();
        } catch (IllegalArgumentException e) {
        }
    }
}
