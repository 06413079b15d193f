/*
 * Stand-in for the phone's GPS receiver and compass: the device behind the location natives of
 * the library "locapi" (stubs/native/locapi.c hands each call on to this class).
 *
 * There is one provider (handle 1). Its fixes come from the text file that the system property
 * phone.gps names, one fix per line (blank lines and lines starting with # are skipped):
 *     latitude longitude altitude horizontalAccuracy verticalAccuracy speed course
 * in degrees, metres, metres per second and degrees (NaN where not known); a line "-" is a
 * failed fix. Each fix session (attaching a listener) reads the file again and plays it from its
 * first line: one fix at once, then one every phone.gps.period milliseconds (by default the
 * interval the provider asks for), repeating the last line at the end. Each fix carries the time
 * it is delivered. The state follows the fixes: available on a valid fix, temporarily
 * unavailable on a failed one, out of service when the file cannot be read.
 *
 * Orientation comes from the file that phone.orientation names, one reading per line:
 *     azimuth magnetic pitch roll
 * in degrees, true or false, degrees, degrees. Each call takes the next line, repeating the last.
 */
package phone;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.Orientation;
import javax.microedition.location.QualifiedCoordinates;

import com.samsung.location.LocationProviderImpl;

public final class Gps {
    // JSR-179 state values, as the provider-state callback takes them
    private static final int AVAILABLE = 1, TEMPORARILY_UNAVAILABLE = 2, OUT_OF_SERVICE = 3;

    private static int state = AVAILABLE;
    private static int session;
    private static String orientationFile;
    private static int orientationLine;

    public static int comInit() {
        return 1;
    }

    /** The provider for null criteria, or for criteria whose accuracy some fix of the file meets; else 0. */
    public static int getInstance(Criteria criteria) {
        if (criteria == null || criteria.getHorizontalAccuracy() == Criteria.NO_REQUIREMENT)
            return 1;
        String[] lines = read("phone.gps");
        for (int i = 0; lines != null && i < lines.length; i++) {
            Location fix = fix(lines[i]);
            if (fix.isValid() && fix.getQualifiedCoordinates().getHorizontalAccuracy()
                    <= criteria.getHorizontalAccuracy())
                return 1;
        }
        return 0;
    }

    /** The state in the native encoding: 0 available, 1 out of service, 2 temporarily unavailable. */
    public static synchronized int getState() {
        int now = read("phone.gps") == null ? OUT_OF_SERVICE : state;
        return now == AVAILABLE ? 0 : now == OUT_OF_SERVICE ? 1 : 2;
    }

    public static Location dummyLocation() {
        return location(null, Float.NaN, Float.NaN, false);
    }

    /** Attach (listener non-null) starts a new fix session; detach stops the running one. */
    public static void setListener(final LocationProviderImpl provider, LocationListener listener,
            int interval) {
        final int mine;
        synchronized (Gps.class) {
            mine = ++session;
        }
        if (listener == null)
            return;
        final long period = Long.getLong("phone.gps.period", interval * 1000L).longValue();
        Thread t = new Thread(new Runnable() {
            public void run() {
                play(provider, mine, period);
            }
        }, "gps");
        t.setDaemon(true);
        t.start();
    }

    private static void play(LocationProviderImpl provider, int mine, long period) {
        String[] lines = read("phone.gps");
        for (int i = 0; ; i++) {
            Location fix = lines == null ? null : fix(lines[Math.min(i, lines.length - 1)]);
            int now = fix == null ? OUT_OF_SERVICE : fix.isValid() ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
            boolean changed;
            synchronized (Gps.class) {
                if (session != mine)
                    return;
                changed = now != state;
                state = now;
            }
            if (changed)
                call(provider, "callbackProviderStateChanged", int.class, new Integer(now));
            if (fix == null)
                return;
            call(provider, "callbackLocationUpdate", Location.class, fix);
            try {
                Thread.sleep(period);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public static double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    public static Orientation orientation() throws LocationException {
        String[] lines = read("phone.orientation");
        if (lines == null)
            throw new LocationException("Orientation is not available");
        String[] f;
        synchronized (Gps.class) {
            String name = System.getProperty("phone.orientation");
            if (!name.equals(orientationFile)) {
                orientationFile = name;
                orientationLine = 0;
            }
            f = lines[Math.min(orientationLine++, lines.length - 1)].split("\\s+");
        }
        return new Orientation(Float.parseFloat(f[0]), Boolean.valueOf(f[1]).booleanValue(),
                Float.parseFloat(f[2]), Float.parseFloat(f[3]));
    }

    private static Location fix(String line) {
        if (line.equals("-"))
            return location(null, Float.NaN, Float.NaN, false);
        String[] f = line.split("\\s+");
        QualifiedCoordinates c = new QualifiedCoordinates(Double.parseDouble(f[0]),
                Double.parseDouble(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3]),
                Float.parseFloat(f[4]));
        return location(c, Float.parseFloat(f[5]), Float.parseFloat(f[6]), true);
    }

    // Location's constructor is not public; the native layer reaches it as JNI does.
    private static Location location(QualifiedCoordinates c, float speed, float course,
            boolean valid) {
        try {
            Constructor k = Location.class.getDeclaredConstructor(new Class[] {
                QualifiedCoordinates.class, float.class, float.class, long.class,
                AddressInfo.class, boolean.class });
            k.setAccessible(true);
            return (Location) k.newInstance(new Object[] { c, new Float(speed), new Float(course),
                new Long(System.currentTimeMillis()), null, Boolean.valueOf(valid) });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void call(Object target, String name, Class type, Object arg) {
        try {
            Method m = target.getClass().getDeclaredMethod(name, new Class[] { type });
            m.setAccessible(true);
            m.invoke(target, new Object[] { arg });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The file's lines without blank and # lines, or null if it cannot be read or has none. */
    private static String[] read(String property) {
        String name = System.getProperty(property);
        if (name == null)
            return null;
        Vector lines = new Vector();
        try {
            BufferedReader in = new BufferedReader(new FileReader(name));
            try {
                for (String l = in.readLine(); l != null; l = in.readLine()) {
                    l = l.trim();
                    if (l.length() > 0 && !l.startsWith("#"))
                        lines.addElement(l);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        if (lines.isEmpty())
            return null;
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
