/*
 * Stand-in for the MIDP VM's logger. It prints nothing unless the system property
 * "stub.log" is set to true.
 */
package com.ibm.ive.logging;

public final class Logger {
    private static final boolean PRINT = Boolean.getBoolean("stub.log");

    public static void log(int component, int level, String msg) {
        if (PRINT)
            System.err.println("[" + Integer.toHexString(component) + "] " + msg);
    }
}
