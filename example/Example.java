/*
 * The example: it plays the VM's part (the stand-ins in stubs/ load the native layer and route
 * its events) and calls each API area once, as a MIDlet would.
 */
import java.util.Enumeration;

import javax.bluetooth.LocalDevice;

import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkStore;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class Example {
    public static void main(String[] args) throws Exception {
        System.setProperty("phone.sensors", "sensors.properties");
        sensor();
        System.setProperty("phone.gps", "gps.txt");
        location();
        landmark();
        System.setProperty("phone.bt.address", "0000000000E1");
        System.setProperty("phone.bt.name", "Example phone");
        bluetooth();
        System.exit(0);
    }

    /** Sensors: find the data counter, open it by its URL and read both channels once. */
    static void sensor() throws Exception {
        SensorInfo info = SensorManager.findSensors("data_counter", null)[0];
        SensorConnection conn = (SensorConnection) Connector.open(info.getUrl());
        Data[] data = conn.getData(1);
        for (int i = 0; i < data.length; i++)
            System.out.println("sensor: " + info.getQuantity() + " " + data[i].getChannelInfo().getName()
                    + " = " + data[i].getIntValues()[0] + " " + data[i].getChannelInfo().getUnit());
        conn.close();
    }

    /** Bluetooth: the stand-in radio switches on, and the local device tells who it is. */
    static void bluetooth() throws Exception {
        LocalDevice local = LocalDevice.getLocalDevice();
        System.out.println("bluetooth: " + local.getFriendlyName() + " " + local.getBluetoothAddress()
                + ", major device class 0x" + Integer.toHexString(local.getDeviceClass().getMajorDeviceClass())
                + ", power on " + LocalDevice.isPowerOn() + ", API " + LocalDevice.getProperty("bluetooth.api.version"));
    }

    /** Location: one fix from the stand-in GPS, which plays gps.txt. */
    static void location() throws Exception {
        Location fix = LocationProvider.getInstance(null).getLocation(5);
        QualifiedCoordinates c = fix.getQualifiedCoordinates();
        System.out.println("location: " + c.getLatitude() + ", " + c.getLongitude() + " altitude "
                + c.getAltitude() + " m, speed " + fix.getSpeed() + " m/s, course " + fix.getCourse());
    }

    /** Landmarks: a store, a category, one landmark, and the landmarks found around a point. */
    static void landmark() throws Exception {
        LandmarkStore.createLandmarkStore("example");
        LandmarkStore store = LandmarkStore.getInstance("example");
        store.addCategory("sights");
        store.addLandmark(new Landmark("Old tower", "open at noon",
                new QualifiedCoordinates(59.91, 10.75, 20, 5, 5), null), "sights");
        Enumeration found = store.getLandmarks("sights", 59.9, 10.75, 0.1, 0.1);
        while (found != null && found.hasMoreElements()) {
            Landmark lm = (Landmark) found.nextElement();
            System.out.println("landmark: " + lm.getName() + " at "
                    + lm.getQualifiedCoordinates().getLatitude() + ", "
                    + lm.getQualifiedCoordinates().getLongitude());
        }
    }
}
