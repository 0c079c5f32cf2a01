/*
 * Keeps one process-wide registry that records which receivers it has registered, so register and
 * unregister act at most once per receiver object. All methods synchronize on the instance, and
 * the set decides whether the context call happens.
 */
package com.brarobex.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers the push message receivers on the application context; unregistering one that is not
 * registered does nothing.
 */
public class PushReceiverRegistry {
    private static PushReceiverRegistry instance;
    private final Context context;
    private final Set<BroadcastReceiver> receivers = new HashSet<BroadcastReceiver>();

    private PushReceiverRegistry(Context context) {
        // Keeps the application context, so the singleton holds no activity and registrations
        // outlive any one screen.
        this.context = context.getApplicationContext();
    }

    public static synchronized PushReceiverRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new PushReceiverRegistry(context);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        // HashSet.add returns false for a receiver already present, so a second register, even
        // with another filter, is ignored.
        if (receiver != null && receivers.add(receiver)) {
            context.registerReceiver(receiver, filter);
        }
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        if (receiver != null && receivers.remove(receiver)) {
            context.unregisterReceiver(receiver);
        }
    }
}
