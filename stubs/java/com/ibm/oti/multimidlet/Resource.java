/*
 * Stand-in for the MIDP VM's interface of resources that the VM frees when their MIDlet ends.
 */
package com.ibm.oti.multimidlet;

public interface Resource {
    void forceFree();
}
