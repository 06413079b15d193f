/*
 * Stand-in for the MIDP VM's system class: libraries load with System.loadLibrary, the caller
 * is never bootstrap code, and shutdown classes run as JVM shutdown hooks.
 */
package com.ibm.oti.vm;

import java.io.IOException;

public final class VM {
    public static void loadLibrary(String name) throws IOException {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            throw new IOException(e.getMessage());
        }
    }

    public static boolean callerIsBootstrap() {
        return false;
    }

    public static void addShutdownClass(Runnable r) {
        Runtime.getRuntime().addShutdownHook(new Thread(r));
    }
}
