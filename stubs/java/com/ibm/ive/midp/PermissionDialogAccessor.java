/*
 * Stand-in for the MIDP VM's permission prompt: the user always chooses the first button.
 */
package com.ibm.ive.midp;

public class PermissionDialogAccessor {
    public static PermissionDialogAccessor mySingleHandle = new PermissionDialogAccessor();

    public int openPushPermissionDialog(String title, String[] buttons, int hotkey, int timeout) {
        return 0;
    }
}
