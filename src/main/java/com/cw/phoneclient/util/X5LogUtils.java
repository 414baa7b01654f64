package com.cw.phoneclient.util;

import android.util.Log;

/**
 * The app's log: every message goes to logcat at error level.
 */
public class X5LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
