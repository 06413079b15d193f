/*
 * Stand-in for the MIDP VM's device (UI) thread. syncExec runs the task inline on the calling
 * thread; postRunnable runs it later, in order, on the system event thread.
 */
package com.ibm.ive.midp;

public final class Device {
    private static final MidletEntity SYSTEM_QUEUE = new MidletEntity();

    public static void syncExec(Runnable r) {
        r.run();
    }

    public static void postRunnable(Runnable r) {
        SYSTEM_QUEUE.postRunnable(r);
    }
}
