/*
 * Stand-in for the MIDP VM's interface of native event listeners.
 */
package com.ibm.ive.midp;

public interface INotiListener {
    void notiReceived(String s, int event, int arg, byte[] data);

    void removeConnection(Object key);
}
