/*
 * Stand-in for the phone's sensor service behind the native jsr256 library (JSR-256). It describes
 * the nine sensors and reads their current values from the properties file that the system
 * property phone.sensors names, again on every call: one line per sensor, its URL key and its
 * channel values, comma-separated (e.g. "battery_level=80", "data_counter=1200,300"). A sensor
 * without a line is unavailable. While a sensor is subscribed, a thread polls the file and posts
 * event 1040 + id through NativeEvents whenever the sensor's values change; subscription 8 covers
 * cell ID (2) and LAC ID (8). stubs/native/jsr256.c hands each native call here.
 */
package phone;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import com.ibm.ive.midp.NativeEvents;

public final class Sensors {
    // Per sensor id: URL key (also its quantity), context type, description, unit, largest
    // value, then the name of each channel.
    private static final String[][] SENSORS = {
        {"current_bearer", "device", "Current bearer service", "code", "15", "bearer"},
        {"network_code", "device", "Current and home network codes", "code", "999999",
            "current_network", "home_network"},
        {"cellid", "device", "Current cell ID", "id", "268435455", "cell_id"},
        {"network_quality", "ambient", "Network field intensity", "%", "100", "field_intensity"},
        {"sound_level", "device", "Sound level setting", "level", "10", "sound_level"},
        {"battery_level", "device", "Battery charge level", "%", "100", "battery_level"},
        {"battery_charge", "device", "Battery charger state", "state", "1", "charger_state"},
        {"data_counter", "device", "Data counter: bytes received and sent", "B", "2147483647",
            "received", "sent"},
        {"lacid", "device", "Current location area code", "id", "65535", "lac_id"},
    };
    private static final String MODEL = "stand-in";
    private static final String[] PROPERTIES = {"vendor", "version", "location"};
    private static final String[] PROPERTY_VALUES = {"phone stand-in", "1.0", "handset"};
    private static final String MAX_BUFFER = "10";
    private static final int POLL_MS = 100;

    private static String[][] attrs;
    // Subscribed sensor id -> the values last seen, as text.
    private static final Hashtable subscribed = new Hashtable();
    private static Thread poller;

    /** initSensorInfo: builds the attribute table of the nine sensors. */
    public static synchronized void init() {
        attrs = new String[SENSORS.length][26];
        for (int id = 0; id < SENSORS.length; id++) {
            String[] s = SENSORS[id];
            String[] a = attrs[id];
            a[0] = s[0];
            a[1] = "1"; // embedded
            a[2] = s[1];
            a[3] = s[2];
            a[4] = MAX_BUFFER;
            a[5] = MODEL;
            a[6] = s[0];
            a[7] = "sensor:" + s[0] + ";contextType=" + s[1] + ";model=" + MODEL;
            a[9] = "false";
            a[10] = "false";
            a[25] = Integer.toString(s.length - 5);
        }
    }

    /** nGetSensorAttr. */
    public static synchronized void attr(int id, int idx, String name, String[] out) {
        if (idx == 8) {
            out[0] = String.valueOf(values(load(), id) != null);
        } else if (idx == 19) {
            System.arraycopy(PROPERTIES, 0, out, 0, Math.min(out.length, PROPERTIES.length));
        } else if (idx == 21) {
            for (int i = 0; i < PROPERTIES.length; i++)
                if (PROPERTIES[i].equals(name))
                    out[0] = PROPERTY_VALUES[i];
        } else if (idx < attrs[id].length) {
            out[0] = attrs[id][idx];
        }
    }

    /** nGetSensorChannelAttr. */
    public static void channelAttr(int id, int ch, int idx, String[] out, double[][] ranges) {
        String[] s = SENSORS[id];
        switch (idx) {
        case 27: out[0] = "0"; break;
        case 28: out[0] = "2"; break; // int
        case 29: out[0] = s[5 + ch]; break;
        case 30: out[0] = "0"; break;
        case 31: out[0] = s[3]; break;
        case 32: out[0] = attrs[id][7] + "?channel=" + s[5 + ch]; break;
        case 33:
            for (int i = 0; i < ranges.length; i++)
                ranges[i] = new double[] {0, Double.parseDouble(s[4]), 1};
            break;
        }
    }

    /**
     * getNative...Data: takes up to size samples back to back, each a fresh read of the file, so
     * it never waits out the buffering period. b is channel 1 of a two-channel sensor, else null.
     * Returns the number of samples taken.
     */
    public static int read(int id, int[] a, int[] b, long[] ts, int size, long period) {
        for (int n = 0; n < size; n++) {
            int[] v = values(load(), id);
            if (v == null)
                return n;
            a[n] = v[0];
            if (b != null)
                b[n] = v[1];
            ts[n] = System.currentTimeMillis();
        }
        return size;
    }

    /** getNativeInitialSensorServiceData: the current value of each channel as text. */
    public static void initial(int id, String[] out, long[] ts, int channels) {
        int[] v = values(load(), id);
        for (int i = 0; v != null && i < channels; i++) {
            out[i] = Integer.toString(v[i]);
            ts[i] = System.currentTimeMillis();
        }
    }

    /** getNativeData: the current values of channels 0 and 1 and their time. */
    public static void current(int[] val, long[] ts, int id) {
        int[] v = values(load(), id);
        if (v != null) {
            System.arraycopy(v, 0, val, 0, v.length);
            ts[0] = System.currentTimeMillis();
        }
    }

    /** NativeEventSubscribe. */
    public static synchronized void subscribe(int event) {
        Properties p = load();
        for (int id = 0; id < SENSORS.length; id++) {
            if (id == event || (event == 8 && id == 2))
                subscribed.put(new Integer(id), text(values(p, id)));
        }
        if (poller == null) {
            poller = new Thread(new Runnable() {
                public void run() {
                    poll();
                }
            }, "phone-sensors");
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** NativeEventUnsubscribe. */
    public static synchronized void unsubscribe(int event) {
        subscribed.remove(new Integer(event));
        if (event == 8)
            subscribed.remove(new Integer(2));
    }

    /** Whether events of this sensor id are being sent. */
    public static synchronized boolean isSubscribed(int id) {
        return subscribed.containsKey(new Integer(id));
    }

    private static void poll() {
        while (true) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (Sensors.class) {
                if (subscribed.isEmpty()) {
                    poller = null;
                    return;
                }
                Properties p = load();
                for (Enumeration e = subscribed.keys(); e.hasMoreElements();) {
                    Integer id = (Integer) e.nextElement();
                    int[] v = values(p, id.intValue());
                    // An unavailable sensor sends nothing and keeps its last values.
                    if (v == null || text(v).equals(subscribed.get(id)))
                        continue;
                    subscribed.put(id, text(v));
                    NativeEvents.post(NativeEvents.SENSOR,
                            v.length > 1 ? Integer.toString(v[1]) : null, 1040 + id.intValue(), v[0], null);
                }
            }
        }
    }

    private static Properties load() {
        Properties p = new Properties();
        String file = System.getProperty("phone.sensors");
        if (file == null)
            return p;
        try {
            InputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // No file: no sensor has a value.
        }
        return p;
    }

    // The channel values of a sensor, or null when it has none or they are not whole numbers.
    private static int[] values(Properties p, int id) {
        String line = p.getProperty(SENSORS[id][0]);
        if (line == null)
            return null;
        String[] parts = line.split(",");
        if (parts.length != SENSORS[id].length - 5)
            return null;
        int[] v = new int[parts.length];
        try {
            for (int i = 0; i < v.length; i++)
                v[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return v;
    }

    private static String text(int[] v) {
        if (v == null)
            return "";
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.length; i++)
            b.append(i == 0 ? "" : ",").append(v[i]);
        return b.toString();
    }
}
