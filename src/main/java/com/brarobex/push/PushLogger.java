package com.brarobex.push;

import android.util.Log;

/**
 * Log output of the push and install flow.
 */
public class PushLogger {

    public static void log(String tag, String msg) {
        // Logs at debug level under the caller's tag.
        Log.d(tag, msg);
    }
}
