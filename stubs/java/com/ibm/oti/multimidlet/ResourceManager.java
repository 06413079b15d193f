/*
 * Stand-in for the MIDP VM's resource manager: it keeps the registered resources by type and
 * sets no limit on their number.
 */
package com.ibm.oti.multimidlet;

import java.util.Hashtable;
import java.util.Vector;

public class ResourceManager {
    private static final ResourceManager DEFAULT = new ResourceManager();
    private final Hashtable byType = new Hashtable();

    public static ResourceManager getDefault() {
        return DEFAULT;
    }

    public void checkCreation(int type) {
    }

    public synchronized void registerResource(Resource r, int type) {
        Integer key = new Integer(type);
        Vector list = (Vector) byType.get(key);
        if (list == null) {
            list = new Vector();
            byType.put(key, list);
        }
        list.addElement(r);
    }

    public synchronized void freeResource(Resource r, int type) {
        Vector list = (Vector) byType.get(new Integer(type));
        if (list != null)
            list.removeElement(r);
    }
}
