/*
 * Reports whether this is a debug build, as recorded in the generated BuildConfig.
 */
package com.cw.phoneclient.other;

import com.cw.phoneclient.BuildConfig;

/**
 * The build's settings.
 */
public final class AppConfig {

    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
