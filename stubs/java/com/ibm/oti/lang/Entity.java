/*
 * Stand-in for the MIDP VM's execution context: this process runs one MIDlet, so the current
 * entity is always that MIDlet's one MidletEntity.
 */
package com.ibm.oti.lang;

import com.ibm.ive.midp.MidletEntity;

public class Entity {
    private static Entity current;

    public static synchronized Entity getCurrentEntity() {
        if (current == null)
            current = new MidletEntity();
        return current;
    }
}
