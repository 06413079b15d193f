/*
 * Tests the location calls against a GPS that replays a fix file. gps() writes lines to a
 * temporary file, with '|' separating lines and '-' standing for a line with no valid fix, and
 * points phone.gps and phone.gps.period at that file. Each test sets its own script before asking
 * LocationProvider for fixes. The tests cover one-shot getLocation with a timeout, location
 * listeners with state changes and cancellation, the last known location, proximity listeners,
 * orientation read from phone.orientation, and argument checks. busy() blocks the MIDlet's event
 * thread to hold callbacks back. Methods run in name order, so resetEndsWaitingGetLocation, which
 * leaves a fix session running, comes last.
 */
package com.samsung.location;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.Orientation;
import javax.microedition.location.ProximityListener;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ibm.ive.midp.MidletEntity;
import com.ibm.oti.lang.Entity;

/**
 * The location jobs on the stand-in GPS (phone.Gps), which plays the fix file named by phone.gps.
 * A reset leaves the shared fix session running, so the reset test sorts last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationJobsTest {
    /**
     * The fields in each line are latitude, longitude, altitude, horizontal accuracy, vertical
     * accuracy, speed and course, in that order; job2 checks each one for A. B lies slightly
     * north-east of A.
     */
    static final String A = "60.17 24.94 10.5 5 8 1.5 90", B = "60.171 24.941 11 5 8 1.6 91";

    /**
     * periodMs goes into phone.gps.period. The tests' own comments treat it as the time each line
     * lasts: three B lines at 700 ms span two 1 s listener intervals, and five '-' lines at 200 ms
     * last 1 s.
     */
    static void gps(String lines, int periodMs) throws Exception {
        // A new file is made on every call and is removed when the JVM exits.
        File f = File.createTempFile("fixes", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write(lines.replace('|', '\n'));
        w.close();
        System.setProperty("phone.gps", f.getPath());
        System.setProperty("phone.gps.period", "" + periodMs);
    }

    static void waitFor(Vector v, int n, long ms) throws InterruptedException {
        // Polls every 20 ms until the vector holds n elements or ms have passed. It returns
        // quietly on timeout and leaves the asserts to fail.
        for (long end = System.currentTimeMillis() + ms; v.size() < n && System.currentTimeMillis() < end;)
            Thread.sleep(20);
    }

    @Test
    public void heapServesEarliestFirst() {
        BinaryHeap heap = new BinaryHeap();
        heap.insert(new AsyncRequestTime(null, 10));
        heap.insert(new AsyncRequestTime(null, 5));
        // The entry with time 5 comes first even though it was inserted second.
        assertEquals(5, heap.getSmallest().getTime());
    }

    @Test
    public void job1GetInstanceAndState() throws Exception {
        gps(A, 200);
        LocationProvider lp = LocationProvider.getInstance(null);
        assertEquals(LocationProvider.AVAILABLE, lp.getState());
        Criteria c = new Criteria();
        // A requested horizontal accuracy of 10 gets a provider; a requested accuracy of 2 gets
        // null.
        c.setHorizontalAccuracy(10);
        assertNotNull(LocationProvider.getInstance(c));
        c.setHorizontalAccuracy(2);
        assertNull(LocationProvider.getInstance(c));
        System.setProperty("phone.gps", "no-such-file");
        // The same provider object reports OUT_OF_SERVICE once phone.gps names a missing file.
        assertEquals(LocationProvider.OUT_OF_SERVICE, lp.getState());
    }

    @Test
    public void job2GetLocationAndTimeout() throws Exception {
        // The first line has no fix, so getLocation(3) has to wait for A.
        gps("-|" + A, 200);
        long before = System.currentTimeMillis();
        Location l = LocationProvider.getInstance(null).getLocation(3);
        QualifiedCoordinates c = l.getQualifiedCoordinates();
        assertTrue(l.isValid());
        assertEquals(60.17, c.getLatitude(), 0);
        assertEquals(24.94, c.getLongitude(), 0);
        assertEquals(10.5f, c.getAltitude(), 0);
        assertEquals(5f, c.getHorizontalAccuracy(), 0);
        assertEquals(8f, c.getVerticalAccuracy(), 0);
        assertEquals(1.5f, l.getSpeed(), 0);
        assertEquals(90f, l.getCourse(), 0);
        // The timestamp falls within the call, so it is taken when the fix is delivered; the file
        // has no time field.
        assertTrue(l.getTimestamp() >= before && l.getTimestamp() <= System.currentTimeMillis());

        gps("-", 200);
        try {
            // A script with only "-" lines must end the 1 s wait with a LocationException carrying
            // exactly this message.
            LocationProvider.getInstance(null).getLocation(1);
            fail();
        } catch (LocationException e) {
            assertEquals("TimeOut Expires", e.getMessage());
        }
    }

    @Test
    public void job3ListenerUpdatesStateAndCancel() throws Exception {
        gps(A + "|" + B + "|" + B + "|" + B + "|-|" + A, 700); // B spans two listener intervals
        final Vector updates = new Vector(), states = new Vector();
        LocationProvider lp = LocationProvider.getInstance(null);
        // The listener is registered with an interval of 1 s and -1 for both timeout and maximum
        // age.
        lp.setLocationListener(new LocationListener() {
            public void locationUpdated(LocationProvider p, Location l) {
                updates.addElement(l);
            }

            public void providerStateChanged(LocationProvider p, int s) {
                states.addElement(new Integer(s));
            }
        }, 1, -1, -1);
        // Waits up to 5 s for three updates, then up to 3 s more for two state changes.
        waitFor(updates, 3, 5000);
        waitFor(states, 2, 3000);
        lp.setLocationListener(null, -1, -1, -1);
        // The 300 ms pause lets any callback already under way finish before n is taken as the
        // final count.
        Thread.sleep(300);
        int n = updates.size();
        assertTrue(n >= 3);
        Vector lats = new Vector();
        for (int i = 0; i < n; i++) {
            Location l = (Location) updates.elementAt(i);
            if (l.isValid())
                lats.addElement(new Double(l.getQualifiedCoordinates().getLatitude()));
        }
        // Invalid updates are skipped; both positions must appear among the valid ones.
        assertTrue(lats.contains(new Double(60.17)) && lats.contains(new Double(60.171)));
        int down = states.indexOf(new Integer(LocationProvider.TEMPORARILY_UNAVAILABLE));
        // The "-" line must first make the provider TEMPORARILY_UNAVAILABLE, and the A line after
        // it must bring it back to AVAILABLE.
        assertTrue(down >= 0 && states.indexOf(new Integer(LocationProvider.AVAILABLE), down) > down);
        Thread.sleep(2000);
        // No update may arrive during the 2 s after the listener was cancelled.
        assertEquals(n, updates.size());
    }

    /**
     * The MIDlet's event thread is busy for ms, then runs then; the callbacks posted meanwhile
     * wait until it is done.
     */
    static void busy(final long ms, final Runnable then) {
        ((MidletEntity) Entity.getCurrentEntity()).postRunnable(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(ms);
                } catch (InterruptedException e) {
                }
                // then may be null when a test only needs to hold the event thread (see
                // job6TwoRegistrationsAtOnePlace).
                if (then != null)
                    then.run();
            }
        });
    }

    static LocationListener logTo(final Vector log) {
        return new LocationListener() {
            public void locationUpdated(LocationProvider p, Location l) {
                // Each entry is "fix", "invalid" or "state N", in the order of the callbacks, so
                // indexOf can check the order of events.
                log.addElement(l.isValid() ? "fix" : "invalid");
            }

            public void providerStateChanged(LocationProvider p, int s) {
                log.addElement("state " + s);
            }
        };
    }

    @Test
    public void job3TwoListenersGetTheirOwnFixesAndStates() throws Exception {
        // The single "-" line makes each listener see the provider go down and come back up within
        // the 2.5 s that the event thread is busy.
        gps(A + "|-|" + A + "|" + A + "|" + A, 400);
        Vector one = new Vector(), two = new Vector();
        // The two providers come from separate getInstance calls, and each gets its own listener
        // and log.
        final LocationProvider p1 = LocationProvider.getInstance(null), p2 = LocationProvider.getInstance(null);
        busy(2500, new Runnable() { // every callback comes after both listeners are cancelled
            public void run() {
                p1.setLocationListener(null, -1, -1, -1);
                p2.setLocationListener(null, -1, -1, -1);
            }
        });
        // Both listeners are registered while the event thread is still blocked, so all their
        // callbacks queue behind busy.
        p1.setLocationListener(logTo(one), 1, -1, -1);
        p2.setLocationListener(logTo(two), 1, -1, -1);
        // Sleeping 3 s, longer than the 2.5 s busy period, lets the queued callbacks run before
        // the logs are read.
        Thread.sleep(3000);
        for (int i = 0; i < 2; i++) {
            Vector log = i == 0 ? one : two;
            int down = log.indexOf("state " + LocationProvider.TEMPORARILY_UNAVAILABLE);
            // indexOf finds the first AVAILABLE, so this also fails if the first AVAILABLE came
            // before the drop. The callbacks that were queued before cancelling must still reach
            // each listener.
            assertTrue(log.toString(), down >= 0 && log.indexOf("state " + LocationProvider.AVAILABLE) > down);
            assertTrue(log.toString(), log.contains("fix"));
        }
    }

    @Test
    public void job4LastKnownLocation() throws Exception {
        gps(A, 200);
        // twice: each getLocation starts a new fix session
        for (int i = 0; i < 2; i++) {
            LocationProvider.getInstance(null).getLocation(3);
            Location last = LocationProvider.getLastKnownLocation();
            assertTrue(last.isValid());
            assertEquals(60.17, last.getQualifiedCoordinates().getLatitude(), 0);
        }
        // A listener's fix at a new position becomes the last known location.
        gps(A + "|" + B, 200);
        final Vector atB = new Vector();
        LocationProvider lp = LocationProvider.getInstance(null);
        lp.setLocationListener(new LocationListener() {
            public void locationUpdated(LocationProvider p, Location l) {
                // Only fixes at B's latitude are collected; A fixes are ignored.
                if (l.isValid() && l.getQualifiedCoordinates().getLatitude() == 60.171)
                    atB.addElement(l);
            }

            public void providerStateChanged(LocationProvider p, int s) {
            }
        }, 1, -1, -1);
        waitFor(atB, 1, 5000);
        lp.setLocationListener(null, -1, -1, -1);
        Location last = LocationProvider.getLastKnownLocation();
        assertEquals(60.171, last.getQualifiedCoordinates().getLatitude(), 0);
        // The last known location is B, and its timestamp is no later than that of the first B fix
        // the listener received.
        assertTrue(last.getTimestamp() <= ((Location) atB.firstElement()).getTimestamp());
    }

    @Test
    public void job6Proximity() throws Exception {
        // 222 m and 111 m away, then about 2.5 m away three times, then 111 m away again
        String in = "60.17202 24.94202 0 5 5 0 0", out = "60.171 24.942 0 5 5 0 0";
        // Each line lasts 300 ms, and the target below is 60.172, 24.942 with a 50 m radius.
        gps("60.17 24.942 0 5 5 0 0|" + out + "|" + in + "|" + in + "|" + in + "|" + out, 300);
        final Vector events = new Vector(), monitoring = new Vector();
        ProximityListener pl = new ProximityListener() {
            public void proximityEvent(Coordinates c, Location l) {
                events.addElement(l);
            }

            public void monitoringStateChanged(boolean active) {
                monitoring.addElement(Boolean.valueOf(active));
            }
        };
        LocationProvider.addProximityListener(pl, new Coordinates(60.172, 24.942, 0), 50);
        waitFor(events, 1, 3000);
        LocationProvider.removeProximityListener(pl);
        // The first monitoring report must be that monitoring is active.
        assertEquals(Boolean.TRUE, monitoring.elementAt(0));
        // Only one event arrives, carrying the first inside fix, although three inside lines
        // follow.
        assertEquals(1, events.size());
        assertEquals(60.17202, ((Location) events.elementAt(0)).getQualifiedCoordinates().getLatitude(), 0);
        Thread.sleep(1500);
        // After removal, no further event may come in the next 1.5 s, not even when the last line
        // moves away.
        assertEquals(1, events.size());
    }

    @Test
    public void job6TwoRegistrationsAtOnePlace() throws Exception {
        String in = "60.17202 24.94202 0 5 5 0 0", out = "60.171 24.942 0 5 5 0 0";
        // The script moves out, then in, then out again, giving one entry and one exit.
        gps(out + "|" + in + "|" + out, 300);
        final Vector[] events = { new Vector(), new Vector() };
        ProximityListener[] pl = new ProximityListener[2];
        for (int i = 0; i < 2; i++) {
            final Vector mine = events[i];
            pl[i] = new ProximityListener() {
                public void proximityEvent(Coordinates c, Location l) {
                    mine.addElement(new Double(l.getQualifiedCoordinates().getLatitude()));
                }

                public void monitoringStateChanged(boolean active) {
                }
            };
        }
        busy(1500, null); // entry and exit both happen before the MIDlet runs their callbacks
        LocationProvider.addProximityListener(pl[0], new Coordinates(60.172, 24.942, 0), 50);
        LocationProvider.addProximityListener(pl[1], new Coordinates(60.172, 24.942, 0), 50);
        // Waits up to 3 s for the second registration's two events, then up to 1 s more for the
        // first's.
        waitFor(events[1], 2, 3000);
        waitFor(events[0], 2, 1000);
        LocationProvider.removeProximityListener(pl[0]);
        LocationProvider.removeProximityListener(pl[1]);
        for (int i = 0; i < 2; i++)
            assertEquals("[60.17202, 60.171]", events[i].toString());
    }

    @Test
    public void job7Orientation() throws Exception {
        File f = File.createTempFile("orientation", ".txt");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // The fields are compass azimuth, magnetic flag, pitch and roll, as the asserts below read
        // them.
        w.write("123.5 true -10 5\n");
        w.close();
        System.setProperty("phone.orientation", f.getPath());
        Orientation o = Orientation.getOrientation();
        assertEquals(123.5f, o.getCompassAzimuth(), 0);
        assertTrue(o.isOrientationMagnetic());
        assertEquals(-10f, o.getPitch(), 0);
        assertEquals(5f, o.getRoll(), 0);
    }

    @Test
    public void listenerAndProximityArgumentsAreChecked() throws Exception {
        LocationProvider lp = LocationProvider.getInstance(null);
        try {
            // A timeout of 3 s that is longer than the 2 s interval is refused.
            lp.setLocationListener(null, 2, 3, -1);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // A getLocation timeout of 0 is refused.
            lp.getLocation(0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            // A null proximity listener throws NullPointerException, not IllegalArgumentException.
            LocationProvider.addProximityListener(null, new Coordinates(0, 0, 0), 10);
            fail();
        } catch (NullPointerException e) {
        }
    }

    @Test
    public void resetEndsWaitingGetLocation() throws Exception {
        gps("-|-|-|-|-|" + A, 200); // a valid fix from 1 s on, after the reset
        final LocationProvider lp = LocationProvider.getInstance(null);
        // After 300 ms this thread resets the provider while the test thread is waiting in
        // getLocation(5).
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                lp.reset();
            }
        }.start();
        long start = System.currentTimeMillis();
        try {
            lp.getLocation(5);
            fail();
        } catch (LocationException e) {
            assertEquals("Interrupted due to reset", e.getMessage());
        }
        // The reset must end the wait well before the 5 s timeout.
        assertTrue(System.currentTimeMillis() - start < 3000);
        // The provider still works after a reset; the later A line arrives within the 3 s wait.
        assertEquals(60.17, lp.getLocation(3).getQualifiedCoordinates().getLatitude(), 0);
    }
}
