/*
 * setBadgeCount chooses a method by manufacturer. Huawei and Honor phones get the count through
 * the launcher's content provider, and Xiaomi phones get it on the notification by reflection.
 * Phones from other makers are left unchanged.
 */
package com.cw.phoneclient.util.notify.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * The unread count on the launcher icon, for the launchers that take it outside the notification.
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count, Notification notification) throws Exception {
        // Lowercased so the manufacturer matches whatever its case.
        String maker = Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            setBadgeOfHUAWEI(context, count);
        } else if (maker.contains("xiaomi")) {
            // MIUI reads the count from the notification's extraNotification
            Object extra = notification.getClass().getDeclaredField("extraNotification").get(notification);
            // A missing field or method is thrown to the caller, which has to handle the declared
            // Exception.
            extra.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(extra, count);
        }
    }

    public static void setBadgeOfHUAWEI(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With no launchable activity there is no class name to attach the badge to, so nothing is
        // sent.
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        // The count goes into the badgenumber extra, next to the package and the launcher activity
        // class.
        extra.putInt("badgenumber", count);
        try {
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            // not a Huawei launcher
        }
    }
}
