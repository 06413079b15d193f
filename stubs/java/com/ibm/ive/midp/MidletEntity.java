/*
 * Stand-in for the MIDP VM's MIDlet context. postRunnable runs the tasks in order on the
 * MIDlet's own event thread, which is started with the first task.
 */
package com.ibm.ive.midp;

import java.util.Vector;

import com.ibm.oti.lang.Entity;

public class MidletEntity extends Entity {
    private final Vector queue = new Vector();
    private Thread thread;

    public void postRunnable(Runnable r) {
        synchronized (queue) {
            queue.addElement(r);
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    public void run() {
                        drain();
                    }
                }, "event-" + this);
                thread.setDaemon(true);
                thread.start();
            }
            queue.notify();
        }
    }

    private void drain() {
        while (true) {
            Runnable next;
            synchronized (queue) {
                while (queue.isEmpty()) {
                    try {
                        queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                next = (Runnable) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            try {
                next.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
