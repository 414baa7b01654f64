package com.cw.push.logs;

import android.util.Log;

/**
 * The push layer's log: d only while Push.debug(true), e always.
 */
public class PushLog {

    private static final String TAG = "Push";
    private static boolean sDebug = true;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
