package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for Xiaomi MiPush's client API (the SDK can't be had here): registering makes a reg id
 * for this app and device and hands the result to the app's PushMessageReceiver as a broadcast.
 */
public class MiPushClient {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", null, 1L, "app id or app key missing");
        } else {
            String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId + "/"
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
            prefs(context).edit().putString("regId", regId).apply();
            result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null);
        }
        PushServer.deliver(context, result, PushServer.PASS_THROUGH);
    }

    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }
}
