/*
 * Stand-in for the MIDP VM's native event dispatch. On the phone the VM creates the runtime's
 * listeners and forwards each native event to the one of its type; here the device stand-ins
 * post their events through this class, which delivers them in order on its own thread.
 */
package com.ibm.ive.midp;

public final class NativeEvents {
    public static final int BLUETOOTH = 0;
    public static final int SENSOR = 1;

    private static final String[] LISTENERS = {
        "com.samsung.bluetooth.NotiReceiver", "com.samsung.sensor.SensorEventManager" };
    private static final INotiListener[] created = new INotiListener[LISTENERS.length];
    private static final MidletEntity QUEUE = new MidletEntity();

    public static void post(final int type, final String s, final int event, final int arg,
            final byte[] data) {
        QUEUE.postRunnable(new Runnable() {
            public void run() {
                listener(type).notiReceived(s, event, arg, data);
            }
        });
    }

    private static synchronized INotiListener listener(int type) {
        if (created[type] == null) {
            try {
                created[type] = (INotiListener) Class.forName(LISTENERS[type]).newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return created[type];
    }
}
