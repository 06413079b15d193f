/*
 * Stand-in for the MIDP VM's security manager: every permission is granted.
 */
package com.ibm.oti.security.midp;

public class PermissionManager {
    private static final PermissionManager MANAGER = new PermissionManager();

    public static PermissionManager getManager() {
        return MANAGER;
    }

    public void checkPermission(String perm) {
    }

    public void checkPermission(String perm, String[] args) {
    }
}
