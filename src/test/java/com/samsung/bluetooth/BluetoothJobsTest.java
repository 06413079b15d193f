/*
 * Runs end-to-end checks of the Bluetooth API against a radio directory shared with a separately
 * started Peer process. radio() sets system properties for this device's address, name, class and
 * paired peer, starts the peer, and waits until the peer has written a record file; stop() kills
 * the peer. Each test gets its agent through LocalDevice, drives one job with a fresh Listener,
 * and waits in done() for the completion code. All tests share the one peer and the process-wide
 * LocalDevice, so state such as power or discoverable mode carries from test to test.
 */
package com.samsung.bluetooth;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DataElement;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.ive.midp.NativeEvents;

/**
 * The local device and discovery jobs, with two programs on the stand-in radio: this one
 * (address 00000000000A) and a Peer (00000000000B, paired) offering the SPP service SERVICE.
 */
public class BluetoothJobsTest {
    static final String ME = "00000000000A", PEER = "00000000000B";
    static final String SERVICE = "1020304050607080900A0B0C0D0E0F10";
    static Process peer;

    @BeforeClass
    public static void radio() throws Exception {
        String dir = Files.createTempDirectory("bt").toString();
        System.setProperty("phone.bt.dir", dir);
        System.setProperty("phone.bt.address", ME);
        System.setProperty("phone.bt.name", "Tester");
        // Read as hex, 0x5A020C & 0x1F00 gives 0x200, the major class the tests expect, and
        // 0x5A020C & 0xFFE000 gives 0x5A0000.
        System.setProperty("phone.bt.class", "5A020C");
        System.setProperty("phone.bt.paired", PEER);
        peer = Peer.start(dir, PEER, "Peer", SERVICE, "Echo");
        File records = new File(dir, PEER + "/records");
        // Polls up to 200 times, 100 ms apart (about 20 s), until the peer's records directory
        // exists and is not empty; list() returns null while the directory is missing.
        for (int i = 0; i < 200 && (records.list() == null || records.list().length == 0); i++)
            Thread.sleep(100);
        assertTrue("peer offers its service", records.list().length > 0);
    }

    @AfterClass
    public static void stop() {
        peer.destroy();
    }

    /** Records what a DiscoveryAgent reports; done() waits for the completion. */
    static class Listener implements DiscoveryListener {
        Vector devices = new Vector(), classes = new Vector(), records = new Vector();
        /**
         * -1 means that no completion has arrived yet; every inquiry and search code is zero or
         * more, so done() can tell waiting apart from finished.
         */
        int completion = -1;

        public void deviceDiscovered(RemoteDevice d, DeviceClass c) {
            devices.addElement(d);
            classes.addElement(c);
        }

        public void servicesDiscovered(int transID, ServiceRecord[] r) {
            // Only the first record of each batch is kept.
            records.addElement(r[0]);
        }

        public synchronized void serviceSearchCompleted(int transID, int respCode) {
            completion = respCode;
            notifyAll();
        }

        public synchronized void inquiryCompleted(int discType) {
            completion = discType;
            notifyAll();
        }

        synchronized int done() throws InterruptedException {
            // Waits at most about 10 s in 100 ms slices, so a missed notify only delays the check;
            // it returns -1 if no completion came.
            for (long end = System.currentTimeMillis() + 10000; completion < 0 && System.currentTimeMillis() < end;)
                wait(100);
            return completion;
        }
    }

    static DiscoveryAgent agent() throws Exception {
        return LocalDevice.getLocalDevice().getDiscoveryAgent();
    }

    static RemoteDevice inquire() throws Exception {
        Listener l = new Listener();
        assertTrue(agent().startInquiry(DiscoveryAgent.GIAC, l));
        assertEquals(DiscoveryListener.INQUIRY_COMPLETED, l.done());
        assertEquals(1, l.devices.size());
        assertEquals(0x200, ((DeviceClass) l.classes.elementAt(0)).getMajorDeviceClass());
        return (RemoteDevice) l.devices.elementAt(0);
    }

    @Test
    public void power() throws Exception {
        LocalDevice.getLocalDevice();
        assertTrue(LocalDevice.isPowerOn());
        // Posts a BLUETOOTH native event with all-zero arguments, and the loop gives the runtime
        // up to about 1 s (50 × 20 ms) to report the power as off.
        NativeEvents.post(NativeEvents.BLUETOOTH, null, 0, 0, null); // the stack switched off
        for (int i = 0; i < 50 && LocalDevice.isPowerOn(); i++)
            Thread.sleep(20);
        assertFalse(LocalDevice.isPowerOn());
        long start = System.currentTimeMillis();
        Listener l = new Listener();
        // The call has to bring the radio back and return within 5 s. Its return value is not
        // checked, and done() is called only so the inquiry does not outlast the test.
        agent().startInquiry(DiscoveryAgent.GIAC, l); // switches it on again
        assertTrue("the ready event ends the wait", System.currentTimeMillis() - start < 5000);
        assertTrue(LocalDevice.isPowerOn());
        l.done();
    }

    @Test
    public void localDevice() throws Exception {
        LocalDevice local = LocalDevice.getLocalDevice();
        assertEquals(ME, local.getBluetoothAddress());
        assertEquals("Tester", local.getFriendlyName());
        assertEquals(0x200, local.getDeviceClass().getMajorDeviceClass());
        // getProperty returns null when LocalDeviceImpl cannot be obtained, so assertNotNull also
        // catches that failure.
        assertEquals("1.1", LocalDevice.getProperty("bluetooth.api.version"));
        String[] names = { "master.switch", "sd.attr.retrievable.max", "connected.devices.max",
            "l2cap.receiveMTU.max", "sd.trans.max", "connected.inquiry.scan", "connected.page.scan",
            "connected.inquiry", "connected.page" };
        for (int i = 0; i < names.length; i++)
            assertNotNull(names[i], LocalDevice.getProperty("bluetooth." + names[i]));
    }

    @Test
    public void localState() throws Exception {
        LocalDevice local = LocalDevice.getLocalDevice();
        assertTrue(local.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE));
        assertEquals(DiscoveryAgent.NOT_DISCOVERABLE, local.getDiscoverable());
        assertTrue(local.setDiscoverable(DiscoveryAgent.LIAC));
        assertEquals(DiscoveryAgent.LIAC, local.getDiscoverable());
        assertTrue(local.setDiscoverable(DiscoveryAgent.GIAC));
        assertEquals(DiscoveryAgent.GIAC, local.getDiscoverable());
        // The notifier's record takes service class bits; after it is closed the class of device
        // must still show 0x100000, while the major class stays 0x200.
        Connection notifier = Connector.open("btspp://localhost:" + SERVICE + ";name=Classes");
        local.getRecord(notifier).setDeviceServiceClasses(0x100000);
        notifier.close();
        assertEquals(0x100000, local.getDeviceClass().getServiceClasses());
        assertEquals(0x200, local.getDeviceClass().getMajorDeviceClass());
    }

    @Test
    public void inquiry() throws Exception {
        // a device that switched its radio off is passed over
        Process off = Peer.start(System.getProperty("phone.bt.dir"), "000000000011", "Off", SERVICE, "Echo", "off");
        // The second peer was started with "off" and must write "0" to its discoverable file; the
        // loop waits up to about 10 s (200 × 50 ms) before the inquiry expects to find only PEER.
        File mode = new File(System.getProperty("phone.bt.dir"), "000000000011/discoverable");
        for (int i = 0; i < 200 && !(mode.exists() && new String(Files.readAllBytes(mode.toPath())).equals("0")); i++)
            Thread.sleep(50);
        assertEquals("the other radio is off", "0", new String(Files.readAllBytes(mode.toPath())));
        assertEquals(PEER, inquire().getBluetoothAddress());
        off.destroy();
        Listener l = new Listener();
        // The cancel follows the start at once, while the inquiry is still running, so the job
        // must end with INQUIRY_TERMINATED rather than INQUIRY_COMPLETED.
        agent().startInquiry(DiscoveryAgent.GIAC, l);
        assertTrue(agent().cancelInquiry(l));
        assertEquals(DiscoveryListener.INQUIRY_TERMINATED, l.done());
    }

    @Test
    public void knownDevices() throws Exception {
        RemoteDevice found = inquire();
        long start = System.currentTimeMillis();
        // CACHED must return the device just found, equal by address, and PREKNOWN must list PEER,
        // which phone.bt.paired names. Both calls together must finish within 5 s.
        assertEquals(found, agent().retrieveDevices(DiscoveryAgent.CACHED)[0]);
        assertEquals(PEER, agent().retrieveDevices(DiscoveryAgent.PREKNOWN)[0].getBluetoothAddress());
        assertTrue("the replies end the waits", System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void serviceSearch() throws Exception {
        RemoteDevice device = inquire();
        Listener l = new Listener();
        // Attribute 0x0100 is asked for by name; its value must be "Echo", the name given to
        // Peer.start, and the 0x0001 list must hold the long service UUID followed by 0x1101.
        agent().searchServices(new int[] { 0x0100 }, new UUID[] { new UUID(SERVICE, false) }, device, l);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_COMPLETED, l.done());
        assertEquals(1, l.records.size());
        ServiceRecord r = (ServiceRecord) l.records.elementAt(0);
        assertEquals("Echo", r.getAttributeValue(0x0100).getValue());
        Enumeration classes = (Enumeration) r.getAttributeValue(0x0001).getValue();
        assertEquals(new UUID(SERVICE, false), ((DataElement) classes.nextElement()).getValue());
        assertEquals(new UUID(0x1101), ((DataElement) classes.nextElement()).getValue());

        l = new Listener();
        // A UUID the peer does not offer must end with NO_RECORDS, not COMPLETED.
        agent().searchServices(null, new UUID[] { new UUID(0x1234) }, device, l);
        assertEquals(DiscoveryListener.SERVICE_SEARCH_NO_RECORDS, l.done());

        l = new Listener();
        int id = agent().searchServices(null, new UUID[] { new UUID(SERVICE, false) }, device, l);
        // The search is cancelled by its returned transaction ID right away, so it must end
        // TERMINATED with no record delivered.
        assertTrue(agent().cancelServiceSearch(id));
        assertEquals(DiscoveryListener.SERVICE_SEARCH_TERMINATED, l.done());
        assertEquals(0, l.records.size());
    }

    @Test
    public void selectService() throws Exception {
        String url = agent().selectService(new UUID(SERVICE, false), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        // The URL must carry the peer's address, a numeric channel, and the three flags chosen by
        // the arguments; a UUID that no one offers gives null.
        assertTrue(url, url.matches("btspp://" + PEER + ":[0-9]+;authenticate=false;encrypt=false;master=false"));
        assertNull(agent().selectService(new UUID(0x1234), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
    }

    @Test
    public void remoteDeviceNames() throws Exception {
        RemoteDevice device = inquire();
        // "Peer" is the name passed to Peer.start, and the device is trusted because
        // phone.bt.paired lists it.
        assertEquals("Peer", device.getFriendlyName(true));
        assertTrue(device.isTrustedDevice());
    }
}
