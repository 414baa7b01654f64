package com.cw.phoneclient.helper;

import android.os.SystemClock;

/**
 * Tells a repeated click from a first one.
 */
public final class DoubleClickHelper {

    private static final long INTERVAL = 1500;
    private static long sLastTime = -INTERVAL;

    private DoubleClickHelper() {}

    /** True when called again within INTERVAL ms of the previous call. */
    public static boolean isOnDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean repeated = now - sLastTime < INTERVAL;
        sLastTime = now;
        return repeated;
    }
}
