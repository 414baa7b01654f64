/*
 * Stores push tokens in a private preferences file keyed by platform name, and looks up string
 * values in the application's manifest meta-data. The token methods open the file through Push's
 * stored context, so they need Push.init to have run.
 */
package com.cw.push.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cw.push.Push;

/**
 * Tokens kept per platform name, and the vendor ids read from the manifest's meta-data.
 */
public class PushUtils {

    private static SharedPreferences prefs() {
        return Push.getContext().getSharedPreferences("push_token", Context.MODE_PRIVATE);
    }

    public static void savePushToken(String platformName, String token) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new token.
        prefs().edit().putString(platformName, token).apply();
    }

    public static String getPushToken(String platformName) {
        return prefs().getString(platformName, null);
    }

    public static void deletePushToken(String platformName) {
        prefs().edit().remove(platformName).apply();
    }

    /** The application's meta-data value of that name, or null. */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns null for a value the manifest stored as a number, so a
            // purely numeric id reads as null here.
            return meta == null ? null : meta.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
