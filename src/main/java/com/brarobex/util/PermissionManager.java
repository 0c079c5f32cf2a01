package com.brarobex.util;

import java.util.List;

/**
 * Takes the permission requests that ended without a result (interrupted): they are neither granted
 * nor denied, so nothing is called back and the screen asks again when it needs them.
 */
public class PermissionManager {
    private static PermissionManager instance;

    /**
     * Synchronized so two threads calling first at the same time cannot make two instances.
     */
    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public void permissionResult(int requestCode, List<String> permissions, List<String> deniedPermissions) {
    }
}
