/*
 * Stand-in for the MIDP VM's MIDlet loader: the running suite's id prints as "suite@<hex>".
 */
package com.ibm.oti.midlet.help;

public class MidletLoader {
    private static final Object SUITE_ID = new Object() {
        public String toString() {
            return "suite@1";
        }
    };

    public static Object getMidletSuiteId() {
        return SUITE_ID;
    }
}
