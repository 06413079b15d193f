/*
 * Stand-in for the phone's Bluetooth radio and stack behind the jsr82bt library, device side:
 * power (BluetoothDevice), the local device (LocalDeviceImpl), inquiry, known devices and service
 * search (DiscoveryAgentImpl) and remote device queries (RemoteDeviceImpl). stubs/native/jsr82bt.c
 * hands each native call here. Every reply goes, on a thread of its own, to the object that asked,
 * through its callback, reached by reflection as JNI reaches it.
 *
 * Each running program is one device. Settings: phone.bt.dir (the folder the devices share),
 * phone.bt.address (12 hex digits), phone.bt.name, phone.bt.class (hex), phone.bt.paired
 * (comma-separated addresses of paired devices). A device is the sub-folder of phone.bt.dir named
 * by its address (12 upper-case hex digits), holding file name (UTF-8), file class (hex), file
 * discoverable (the access code in hex; an inquiry passes over a device whose code is 0), folder
 * records/ with one file per service record, named by its handle in decimal and holding its SDP
 * bytes, and folder ports/ (the links' loopback ports, see BluetoothLinks). This device writes
 * name, class and discoverable when it is switched on, and discoverable 0 when it is switched off;
 * an inquiry lists the other device folders, and a service search reads their records.
 */
package phone;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import com.ibm.ive.midp.NativeEvents;

public final class BluetoothRadio {
    /** An inquiry lasts this long; reaching a device for a service search takes this long. */
    private static final long INQUIRY_MS = 1000, PAGE_MS = 200;
    /** Stack error codes of a service search: no matching record, device not reachable. */
    private static final int NO_RECORDS = 12, NOT_REACHABLE = 28;
    private static final String BASE_UUID = "00001000800000805F9B34FB";

    private static boolean powered;
    private static int deviceClass = Integer.parseInt(System.getProperty("phone.bt.class", "5A020C"), 16);
    private static int discoverable = 0x9E8B33;
    /** Devices found by inquiries, and those authenticated or encrypted in this run. */
    private static final Vector found = new Vector(), authenticated = new Vector(), encrypted = new Vector();
    /** Running inquiries and service searches by id, so that they can be cancelled. */
    private static final Hashtable running = new Hashtable();
    private static int lastId;

    static {
        String[] properties = {
            "bluetooth.api.version", "1.1", "bluetooth.master.switch", "true",
            "bluetooth.sd.attr.retrievable.max", "64", "bluetooth.connected.devices.max", "7",
            "bluetooth.l2cap.receiveMTU.max", "672", "bluetooth.sd.trans.max", "1",
            "bluetooth.connected.inquiry.scan", "true", "bluetooth.connected.page.scan", "true",
            "bluetooth.connected.inquiry", "true", "bluetooth.connected.page", "true" };
        for (int i = 0; i < properties.length; i += 2)
            System.setProperty(properties[i], properties[i + 1]);
    }

    public static String localAddress() {
        return System.getProperty("phone.bt.address", "000000000001").toUpperCase();
    }

    public static File deviceDir(String address) {
        String dir = System.getProperty("phone.bt.dir",
                new File(System.getProperty("java.io.tmpdir"), "phone-bt").getPath());
        return new File(dir, address.toUpperCase());
    }

    // ---- power (BluetoothDevice) ----

    public static boolean enabled() {
        return powered;
    }

    /** Switches the radio on; the stack's "ready" event follows. */
    public static boolean launch(int select) {
        new Thread(new Runnable() {
            public void run() {
                powered = true;
                writeSelf();
                NativeEvents.post(NativeEvents.BLUETOOTH, null, 1, 0, null);
            }
        }).start();
        return true;
    }

    /** Switches the radio off; inquiries pass over the device until it is switched on again. */
    public static boolean disable() {
        powered = false;
        BluetoothLinks.write(new File(deviceDir(localAddress()), "discoverable"), "0".getBytes());
        return true;
    }

    // ---- local device (LocalDeviceImpl); request codes are the reply types ----

    public static void localDevice(Object self, int request, int value) {
        String str = null;
        int num = 0;
        switch (request) {
        case 1: str = localAddress(); break;
        case 2: str = System.getProperty("phone.bt.name", "Phone"); break;
        case 3: num = discoverable; break;
        case 5: num = deviceClass; break;
        case 6:
            discoverable = value;
            writeSelf();
            break;
        case 10:
            deviceClass = (deviceClass & 0x1FFF) | (value & 0xFFE000);
            writeSelf();
            break;
        }
        reply(self, "cbLocalDevice", new Object[] { new Integer(request), str, new Integer(num) });
    }

    private static void writeSelf() {
        File dir = deviceDir(localAddress());
        dir.mkdirs();
        try {
            BluetoothLinks.write(new File(dir, "name"), System.getProperty("phone.bt.name", "Phone").getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BluetoothLinks.write(new File(dir, "class"), Integer.toHexString(deviceClass).toUpperCase().getBytes());
        BluetoothLinks.write(new File(dir, "discoverable"), Integer.toHexString(discoverable).getBytes());
    }

    // ---- discovery (DiscoveryAgentImpl) ----

    public static int startInquiry(final Object agent, int accessCode, final Object listener) {
        final Request r = start();
        new Thread(new Runnable() {
            public void run() {
                awaitStart(agent, 1, 8);
                String[] names = new File(deviceDir(localAddress()).getParent()).list();
                Arrays.sort(names);
                for (int i = 0; i < names.length && !r.cancelled; i++) {
                    String address = names[i];
                    byte[] mode = read(new File(deviceDir(address), "discoverable"));
                    if (!address.matches("[0-9A-F]{12}") || address.equals(localAddress())
                            || !new File(deviceDir(address), "name").exists()
                            || (mode != null && new String(mode).trim().equals("0")))
                        continue;
                    if (!found.contains(address))
                        found.addElement(address);
                    byte[] cls = read(new File(deviceDir(address), "class"));
                    call(agent, "deviceSearchCallback", new Object[] {
                        new Integer(1), address, Integer.valueOf(cls == null ? "0" : new String(cls).trim(), 16),
                        listener, new Integer(0) });
                }
                r.pause(INQUIRY_MS);
                running.remove(new Integer(r.id));
                call(agent, "deviceSearchCallback", new Object[] {
                    new Integer(2), null, new Integer(0), listener, new Integer(0) });
            }
        }).start();
        return r.id;
    }

    /** option 0 (CACHED): the devices found by inquiries; 1 (PREKNOWN): the paired devices. */
    public static void retrieveDevices(Object agent, int option) {
        Vector list = option == 0 ? (Vector) found.clone() : paired();
        byte[] bytes = new byte[6 * list.size()];
        for (int i = 0; i < list.size(); i++) {
            String address = (String) list.elementAt(i);
            for (int j = 0; j < 6; j++)
                bytes[6 * i + j] = (byte) Integer.parseInt(address.substring(2 * j, 2 * j + 2), 16);
        }
        reply(agent, "retrieveDeviceCallback", new Object[] { bytes, new Integer(list.size()) });
    }

    /**
     * Sends each record of the device that holds every UUID of the set, cut to the requested
     * attributes, then the completion: error NO_RECORDS when none matched.
     */
    public static int searchServices(final Object agent, final int[] attrSet, Object[] uuidSet,
            Object device, final Object listener) {
        final String address = ((String) call(device, "getBluetoothAddress", new Object[0])).toUpperCase();
        final String[] wanted = new String[uuidSet.length];
        for (int i = 0; i < wanted.length; i++)
            wanted[i] = pad(uuidSet[i].toString(), 32);
        final Request r = start();
        new Thread(new Runnable() {
            public void run() {
                awaitStart(agent, 16, 128);
                r.pause(PAGE_MS);
                int error = deviceDir(address).isDirectory() ? 0 : NOT_REACHABLE;
                int count = 0;
                String[] handles = new File(deviceDir(address), "records").list();
                for (int i = 0; handles != null && i < handles.length && !r.cancelled; i++) {
                    if (!handles[i].matches("[0-9]+"))
                        continue;
                    byte[] record = read(new File(new File(deviceDir(address), "records"), handles[i]));
                    Vector uuids = new Vector();
                    try {
                        uuids(record, 0, record.length, uuids);
                    } catch (RuntimeException e) {
                        continue; // removed or not yet whole
                    }
                    boolean match = true;
                    for (int j = 0; j < wanted.length; j++)
                        match &= uuids.contains(wanted[j]);
                    if (match) {
                        count++;
                        call(agent, "serviceSearchCallback", new Object[] { new Integer(r.id),
                            select(record, attrSet), address, listener, new Integer(0) }, 3);
                    }
                }
                if (error == 0 && count == 0 && !r.cancelled)
                    error = NO_RECORDS;
                running.remove(new Integer(r.id));
                call(agent, "serviceSearchCallback", new Object[] { new Integer(r.id), null,
                    address, listener, new Integer(error) }, 4);
            }
        }).start();
        return r.id;
    }

    public static boolean cancel(int id) {
        Request r = (Request) running.get(new Integer(id));
        return r != null && r.cancel();
    }

    /**
     * Waits until the agent has recorded the start of the request (start bit set, completed bit
     * clear in its status), so that no completion comes before it.
     */
    private static void awaitStart(Object agent, int startBit, int doneBit) {
        for (int i = 0; i < 1000; i++) {
            int status = ((Integer) call(agent, "getStatus", new Object[0])).intValue();
            if ((status & startBit) != 0 && (status & doneBit) == 0)
                return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static synchronized Request start() {
        Request r = new Request(++lastId);
        running.put(new Integer(r.id), r);
        return r;
    }

    private static final class Request {
        final int id;
        boolean cancelled;

        Request(int id) {
            this.id = id;
        }

        synchronized void pause(long ms) {
            long end = System.currentTimeMillis() + ms;
            long left;
            while (!cancelled && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        synchronized boolean cancel() {
            if (cancelled)
                return false;
            cancelled = true;
            notifyAll();
            return true;
        }
    }

    // ---- SDP data elements (the record bytes) ----

    /** {start, end} of the data of the element at pos. */
    private static int[] element(byte[] b, int pos) {
        int d = b[pos] & 0xFF, size = d & 7, start = pos + 1, len = 0;
        if (d >> 3 == 0)
            len = 0;
        else if (size < 5)
            len = 1 << size;
        else
            for (int n = 1 << (size - 5); n > 0; n--)
                len = (len << 8) | (b[start++] & 0xFF);
        if (start + len > b.length)
            throw new IllegalArgumentException("truncated data element");
        return new int[] { start, start + len };
    }

    /** Adds every UUID found in the elements from pos to end, as 32 hex digits. */
    private static void uuids(byte[] b, int pos, int end, Vector out) {
        while (pos < end) {
            int type = (b[pos] & 0xFF) >> 3;
            int[] e = element(b, pos);
            if (type == 3) {
                StringBuffer hex = new StringBuffer();
                for (int i = e[0]; i < e[1]; i++)
                    hex.append(pad(Integer.toHexString(b[i] & 0xFF), 2));
                out.addElement(e[1] - e[0] == 16 ? hex.toString() : pad(hex.toString(), 8) + BASE_UUID);
            } else if (type == 6 || type == 7) {
                uuids(b, e[0], e[1], out);
            }
            pos = e[1];
        }
    }

    /** The record (a sequence of attribute ID, value pairs) with only the attributes asked for. */
    private static byte[] select(byte[] record, int[] attrSet) {
        ByteArrayOutputStream pairs = new ByteArrayOutputStream();
        int[] root = element(record, 0);
        for (int pos = root[0]; pos < root[1];) {
            int[] id = element(record, pos);
            int end = element(record, id[1])[1];
            int attr = (int) value(record, id[0], id[1]);
            for (int i = 0; i < attrSet.length; i++) {
                if (attrSet[i] == attr)
                    pairs.write(record, pos, end - pos);
            }
            pos = end;
        }
        int len = pairs.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (len < 0x100) {
            out.write(0x35);
        } else if (len < 0x10000) {
            out.write(0x36);
            out.write(len >> 8);
        } else {
            out.write(0x37);
            out.write(len >> 24);
            out.write(len >> 16);
            out.write(len >> 8);
        }
        out.write(len);
        byte[] data = pairs.toByteArray();
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static long value(byte[] b, int start, int end) {
        long v = 0;
        for (int i = start; i < end; i++)
            v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    // ---- remote devices (RemoteDeviceImpl); request codes are the reply types ----

    public static boolean remoteDevice(Object self, int request, String address, boolean on) {
        address = address.toUpperCase();
        String str = null;
        boolean b = false;
        switch (request) {
        case 1:
            byte[] name = read(new File(deviceDir(address), "name"));
            try {
                str = name == null ? null : new String(name, "UTF-8");
            } catch (IOException e) {
            }
            break;
        case 2: b = authenticated.contains(address); break;
        case 3: b = encrypted.contains(address); break;
        case 4: b = paired().contains(address); break;
        case 6:
            if (!authenticated.contains(address) && deviceDir(address).isDirectory())
                authenticated.addElement(address);
            b = authenticated.contains(address);
            break;
        case 7:
            if (!on)
                encrypted.removeElement(address);
            else if (authenticated.contains(address) && !encrypted.contains(address))
                encrypted.addElement(address);
            b = encrypted.contains(address);
            break;
        }
        reply(self, "cbRemoteDevice", new Object[] { new Integer(request), str, new Boolean(b) });
        return b;
    }

    /** A link to the device came up with authenticate (bit 1) and encrypt (bit 2) as given. */
    static void secure(String address, int flags) {
        if ((flags & 1) != 0 && !authenticated.contains(address))
            authenticated.addElement(address);
        if ((flags & 2) != 0 && !encrypted.contains(address))
            encrypted.addElement(address);
    }

    /** Paired devices: those of phone.bt.paired and those authenticated in this run. */
    private static Vector paired() {
        Vector list = new Vector();
        String setting = System.getProperty("phone.bt.paired", "");
        String[] addresses = setting.length() == 0 ? new String[0] : setting.split(",");
        for (int i = 0; i < addresses.length; i++)
            list.addElement(addresses[i].trim().toUpperCase());
        for (int i = 0; i < authenticated.size(); i++) {
            if (!list.contains(authenticated.elementAt(i)))
                list.addElement(authenticated.elementAt(i));
        }
        return list;
    }

    // ---- helpers ----

    private static void reply(final Object target, final String method, final Object[] args) {
        new Thread(new Runnable() {
            public void run() {
                call(target, method, args);
            }
        }).start();
    }

    /** serviceSearchCallback with its event code first. */
    private static void call(Object target, String method, Object[] args, int event) {
        Object[] all = new Object[args.length + 1];
        all[0] = new Integer(event);
        System.arraycopy(args, 0, all, 1, args.length);
        call(target, method, all);
    }

    private static Object call(Object target, String method, Object[] args) {
        return BluetoothLinks.invoke(target.getClass(), target, method, args);
    }

    private static String pad(String hex, int digits) {
        while (hex.length() < digits)
            hex = "0" + hex;
        return hex.toUpperCase();
    }

    /** The file's bytes, or null when it cannot be read. */
    private static byte[] read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0;)
                out.write(buf, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

}
