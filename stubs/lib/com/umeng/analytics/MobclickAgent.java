package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which no registry serves.
 * It records nothing; the members are the ones the app calls, under their names.
 */
public class MobclickAgent {

    /** onPause of a screen. */
    public static void a(Context context) {
    }

    /** onResume of a screen. */
    public static void b(Context context) {
    }

    /** Debug mode switch. */
    public static void a(boolean enabled) {
    }
}
