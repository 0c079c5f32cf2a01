package com.brarobex.listener;

/**
 * Callback of a permission request: true when every asked permission was granted.
 */
public interface OnToggleListener {
    /**
     * A partial grant reports false, the same as a full denial.
     */
    void onToggle(boolean granted);
}
