package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's client SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
 * It connects to nothing; no push messages arrive.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
