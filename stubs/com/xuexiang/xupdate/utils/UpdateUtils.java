package com.xuexiang.xupdate.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for XUpdate's UpdateUtils (com.xuexiang.xupdate, not served).
 */
public final class UpdateUtils {

    private UpdateUtils() {
    }

    /** The installed version code of the app, or -1 if the package manager does not know it. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
