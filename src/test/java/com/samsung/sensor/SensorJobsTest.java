/*
 * JUnit tests that drive the JSR-256 sensor API (SensorManager lookups, sensor: URLs through
 * Connector.open, data, condition and availability listeners) against readings kept in one
 * temporary properties file. The @BeforeClass method creates that file and publishes its path in
 * the system property phone.sensors, so it must run before any test touches a sensor. Each test
 * first rewrites the whole file through readings(), because all tests share it and earlier tests
 * leave their readings behind. Listener callbacks arrive on other threads, so the tests collect
 * them in synchronized Vectors and wait with await() or fixed sleeps, which makes their outcome
 * depend on timing.
 */
package com.samsung.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.sensor.Channel;
import javax.microedition.sensor.ChannelInfo;
import javax.microedition.sensor.Condition;
import javax.microedition.sensor.ConditionListener;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.LimitCondition;
import javax.microedition.sensor.RangeCondition;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorListener;
import javax.microedition.sensor.SensorManager;

import org.junit.BeforeClass;
import org.junit.Test;

import phone.Sensors;

/** The sensor jobs as a MIDlet runs them, on readings the stand-in phone takes from a file. */
public class SensorJobsTest {
    /**
     * The single readings file shared by every test; it is never reset between tests, only
     * overwritten.
     */
    private static File file;

    @BeforeClass
    public static void phone() throws IOException {
        file = File.createTempFile("sensors", ".properties");
        // The file lives until the JVM ends, not until a test ends, so readings carry over from
        // test to test.
        file.deleteOnExit();
        // Set once, before any test opens a sensor, so every connection works on the same path.
        System.setProperty("phone.sensors", file.getPath());
    }

    /** Replaces the phone's readings, given as space-separated "key=values". */
    private static void readings(String lines) throws IOException {
        // The new content goes to a sibling .tmp file that is then renamed over the real one, so a
        // reader polling the file never sees it half written.
        File tmp = new File(file.getPath() + ".tmp");
        FileWriter w = new FileWriter(tmp);
        // Every space becomes a line break, so "battery_level=40 data_counter=500,50" becomes two
        // properties; a value can therefore never contain a space.
        w.write(lines.replace(' ', '\n'));
        w.close();
        // A failed rename fails the test at once instead of leaving the old readings in place.
        assertTrue(tmp.renameTo(file));
    }

    private static SensorConnection open(String url) throws IOException {
        return (SensorConnection) Connector.open(url);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, and returns quietly on timeout; the
     * caller's next assertion is what reports the failure. contains uses equals, so a fresh new
     * Integer(3) matches a delivered Integer 3.
     */
    private static void await(Vector got, Object item) throws InterruptedException {
        for (int i = 0; i < 100 && !got.contains(item); i++)
            Thread.sleep(50);
    }

    @Test
    public void findsSensorsByQuantityContextAndUrl() {
        // Nine sensors in all, the same nine quantities that the test opening each sensor lists.
        assertEquals(9, SensorManager.findSensors(null, null).length);
        SensorInfo[] ambient = SensorManager.findSensors(null, "ambient");
        assertEquals(1, ambient.length);
        assertEquals("network_quality", ambient[0].getQuantity());
        assertEquals(1, SensorManager.findSensors("CELLID", "device").length);
        // A URL with extra properties still matches one sensor when they agree with it, while
        // model=other on the next line matches none.
        assertEquals(1, SensorManager.findSensors("sensor:cellid;contextType=device;model=stand-in;location=handset").length);
        assertEquals(0, SensorManager.findSensors("sensor:cellid;model=other").length);
    }

    @Test
    public void readsSensorAndChannelMetadata() {
        SensorInfo info = SensorManager.findSensors("data_counter", null)[0];
        assertEquals("device", info.getContextType());
        assertEquals("sensor:data_counter;contextType=device;model=stand-in", info.getUrl());
        assertEquals("stand-in", info.getModel());
        assertEquals("Data counter: bytes received and sent", info.getDescription());
        assertEquals(10, info.getMaxBufferSize());
        assertEquals("location", info.getPropertyNames()[2]);
        assertEquals("handset", info.getProperty("location"));
        // Index 1 is the second channel of data_counter, the one named "sent".
        ChannelInfo sent = info.getChannelInfos()[1];
        assertEquals("sent", sent.getName());
        assertEquals("B", sent.getUnit().toString());
        assertEquals(0, sent.getScale());
        assertEquals(Channel.DATA_TYPE_INT, sent.getDataType());
        assertEquals(0f, sent.getAccuracy(), 0);
        // The largest value of this int channel equals Integer.MAX_VALUE.
        assertEquals(2147483647.0, sent.getMeasurementRanges()[0].getLargestValue(), 0);
    }

    @Test
    public void opensEachSensorAndRefusesBadUrls() throws IOException {
        String[] keys = {"current_bearer", "network_code", "cellid", "network_quality", "sound_level",
            "battery_level", "battery_charge", "data_counter", "lacid"};
        for (int i = 0; i < keys.length; i++) {
            SensorConnection c = open("sensor:" + keys[i] + ";contextType=device");
            assertEquals(keys[i], c.getSensorInfo().getQuantity());
            c.close();
        }
        try {
            // An unknown quantity gives ConnectionNotFoundException, a different exception from
            // the malformed URLs below.
            open("sensor:temperature");
            fail();
        } catch (ConnectionNotFoundException e) {
        }
        // In turn: no quantity, a trailing ';', an unknown parameter, an empty parameter value,
        // and '=' inside the quantity.
        String[] malformed = {"sensor:", "sensor:cellid;", "sensor:cellid;colour=red", "sensor:cellid;model=",
            "sensor:cell=id"};
        for (int i = 0; i < malformed.length; i++) {
            try {
                open(malformed[i]);
                fail(malformed[i]);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void readsDataOfOneAndTwoChannelSensors() throws IOException {
        // battery_level has one channel; data_counter has two, taking 500 for the first and 50 for
        // the second.
        readings("battery_level=40 data_counter=500,50");
        SensorConnection battery = open("sensor:battery_level");
        assertArrayEquals(new int[] {40}, battery.getData(1)[0].getIntValues());
        SensorConnection counter = open("sensor:data_counter");
        // Three values per channel with timestamps, uncertainty and validity; the readings do not
        // change, so each channel repeats its one value three times.
        Data[] data = counter.getData(3, 0, true, true, true);
        assertArrayEquals(new int[] {500, 500, 500}, data[0].getIntValues());
        assertArrayEquals(new int[] {50, 50, 50}, data[1].getIntValues());
        assertTrue(data[1].getTimestamp(2) > 0);
        assertTrue(data[1].isValid(2));
        assertEquals(0f, data[1].getUncertainty(2), 0);
        // Dropping battery_level from the file makes the next getData on the still open battery
        // connection throw IOException.
        readings("data_counter=500,50");
        try {
            battery.getData(1);
            fail("battery has no reading");
        } catch (IOException e) {
        }
        battery.close();
        counter.close();
    }

    @Test
    public void dataListenerGetsReadingsAndChangesUntilRemoved() throws Exception {
        readings("sound_level=3");
        SensorConnection sound = open("sensor:sound_level");
        // Another connection of the MIDlet, closed before the listener is set, takes nothing away.
        open("sensor:network_quality").close();
        final Vector got = new Vector();
        sound.setDataListener(new DataListener() {
            public void dataReceived(SensorConnection s, Data[] data, boolean lost) {
                // Runs on another thread; Vector's synchronized methods let the test thread read
                // what it adds.
                got.addElement(new Integer(data[0].getIntValues()[0]));
            }
        }, 1);
        await(got, new Integer(3));
        readings("sound_level=7");
        await(got, new Integer(7));
        // 3 is first because it was the reading when the listener was set, before the file changed
        // to 7.
        assertEquals(new Integer(3), got.firstElement());
        assertTrue(got.contains(new Integer(7)));
        sound.removeDataListener();
        // Gives callbacks already under way 200 ms to finish before the Vector is cleared.
        Thread.sleep(200);
        got.removeAllElements();
        readings("sound_level=9");
        // 1.5 s without a callback after a new reading is taken as proof that the removed listener
        // gets nothing.
        Thread.sleep(1500);
        assertTrue(got.isEmpty());
        sound.close();
    }

    @Test
    public void conditionsAreMetByTheirChannelsReadingAndCanBeRemoved() throws Exception {
        readings("battery_level=40 data_counter=500,50");
        SensorConnection battery = open("sensor:battery_level");
        SensorConnection counter = open("sensor:data_counter");
        final Vector met = new Vector();
        ConditionListener listener = new ConditionListener() {
            public void conditionMet(SensorConnection s, Data data, Condition c) {
                met.addElement(data.getChannelInfo().getName() + "=" + data.getIntValues()[0]);
            }
        };
        ChannelInfo[] counterChannels = counter.getSensorInfo().getChannelInfos();
        Channel level = battery.getChannel(battery.getSensorInfo().getChannelInfos()[0]);
        assertEquals(0, level.getConditions(listener).length);
        // Met only by a battery level above 50, so the initial 40 does not meet it.
        level.addCondition(listener, new LimitCondition(50, "gt"));
        // Set on channel 1 ("sent"), inclusive at both ends; the initial 50 lies outside 100..200.
        counter.getChannel(counterChannels[1]).addCondition(listener, new RangeCondition(100, "ge", 200, "le"));
        // Conditions that any reading meets, removed before one arrives.
        Channel received = counter.getChannel(counterChannels[0]);
        ConditionListener removed = new ConditionListener() {
            public void conditionMet(SensorConnection s, Data data, Condition c) {
                met.addElement("removed");
            }
        };
        Condition any = new LimitCondition(0, "ge");
        received.addCondition(removed, any);
        // Removal is by the same listener and condition objects that were added.
        received.removeCondition(removed, any);
        received.addCondition(removed, new LimitCondition(0, "ge"));
        received.addCondition(removed, new LimitCondition(1, "ge"));
        // Clears the two conditions added after the removal above, so that no "removed" entry can
        // appear.
        received.removeAllConditions();
        assertEquals(0, received.getConditions(removed).length);
        // The first readings are checked 3 s after each addCondition.
        Thread.sleep(3300);
        // After the first check nothing is met: 40 is not above 50, 50 is outside 100..200, and
        // the conditions of "removed" are gone.
        assertTrue(met.isEmpty());
        // Channel 0 of the counter enters the range, channel 1 does not.
        readings("battery_level=60 data_counter=150,50");
        await(met, "battery_level=60");
        Thread.sleep(300);
        // The battery stays at 60 while sent moves to 120, inside the range.
        readings("battery_level=60 data_counter=150,120");
        await(met, "sent=120");
        // Exactly two entries, so the unchanged battery reading of 60 after the second write adds
        // no second entry.
        assertEquals("[battery_level=60, sent=120]", met.toString());
        battery.close();
        counter.close();
    }

    /**
     * Tags each event with the listener's name, so one Vector can show the order of events across
     * listeners.
     */
    private static SensorListener heard(final Vector heard, final String name) {
        return new SensorListener() {
            public void sensorAvailable(SensorInfo info) {
                heard.addElement(name + " " + info.getQuantity());
            }

            public void sensorUnavailable(SensorInfo info) {
                heard.addElement(name + " lost " + info.getQuantity());
            }
        };
    }

    @Test
    public void sensorListenersHearAvailabilityUntilRemoved() throws Exception {
        readings("network_quality=60 lacid=88");
        SensorInfo quality = SensorManager.findSensors("network_quality", null)[0];
        Vector heard = new Vector();
        SensorListener first = heard(heard, "first");
        SensorListener second = heard(heard, "second");
        // The first listener is added for a SensorInfo, the second for a quantity string.
        SensorManager.addSensorListener(first, quality);
        SensorManager.addSensorListener(second, "lacid");
        await(heard, "second lacid");
        SensorManager.removeSensorListener(first);
        // Only "second" is expected for network_quality now that "first" has been removed.
        SensorManager.addSensorListener(second, quality);
        await(heard, "second network_quality");
        assertEquals("[first network_quality, second lacid, second network_quality]", heard.toString());
        SensorManager.removeSensorListener(second);
        // A sensor without a reading is reported unavailable.
        readings("network_quality=60");
        // lacid is gone from the file, so the event for it is an unavailability.
        SensorManager.addSensorListener(first, "lacid");
        await(heard, "first lost lacid");
        assertEquals("first lost lacid", heard.lastElement());
        SensorManager.removeSensorListener(first);
    }

    @Test
    public void bufferedListenerFillsMissedSlotsWithTheLastReading() throws Exception {
        readings("battery_charge=0");
        SensorConnection charger = open("sensor:battery_charge");
        final Vector got = new Vector();
        // Six slots of 800 ms; the charger is plugged in during the third.
        charger.setDataListener(new DataListener() {
            public void dataReceived(SensorConnection s, Data[] data, boolean lost) {
                got.addElement(data[0]);
            }
        }, 6, 4800, true, false, false);
        // The write at about 1950 ms falls in the third slot (1600 to 2400 ms), so slots 0 and 1
        // hold 0 and slots 2 to 5 hold 1.
        Thread.sleep(1950);
        readings("battery_charge=1");
        for (int i = 0; i < 100 && got.isEmpty(); i++)
            Thread.sleep(50);
        Data data = (Data) got.firstElement();
        assertArrayEquals(new int[] {0, 0, 1, 1, 1, 1}, data.getIntValues());
        // Each slot keeps its own timestamp, even where it repeats the last reading.
        assertTrue(data.getTimestamp(1) < data.getTimestamp(2));
        // The delivered data stays as it was while the next buffer fills.
        long last = data.getTimestamp(5);
        // Waits up to 7.5 s, more than one further 4800 ms period, for the second buffer.
        for (int i = 0; i < 150 && got.size() < 2; i++)
            Thread.sleep(50);
        charger.close();
        assertEquals(2, got.size());
        // The first Data still holds its own last timestamp after the second buffer was delivered.
        assertEquals(last, data.getTimestamp(5));
    }

    @Test
    public void stateFollowsListenerAndCloseAndLastCloseUnsubscribes() throws Exception {
        readings("cellid=77 lacid=88");
        SensorConnection cell = open("sensor:cellid");
        SensorConnection lac = open("sensor:lacid");
        assertEquals(SensorConnection.STATE_OPENED, cell.getState());
        assertEquals("cellid", cell.getSensorInfo().getQuantity());
        cell.setDataListener(new DataListener() {
            public void dataReceived(SensorConnection s, Data[] data, boolean lost) {
            }
        }, 1);
        assertEquals(SensorConnection.STATE_LISTENING, cell.getState());
        try {
            // A connection with a data listener refuses getData with IllegalStateException,
            // whereas after close it throws IOException.
            cell.getData(1);
            fail();
        } catch (IllegalStateException e) {
        }
        cell.close();
        assertEquals(SensorConnection.STATE_CLOSED, cell.getState());
        try {
            cell.getData(1);
            fail();
        } catch (IOException e) {
        }
        // Cell ID and LAC ID share one native subscription, held until the last of them closes.
        assertTrue(Sensors.isSubscribed(2));
        lac.close();
        assertFalse(Sensors.isSubscribed(2));
        assertFalse(Sensors.isSubscribed(8));
    }
}
