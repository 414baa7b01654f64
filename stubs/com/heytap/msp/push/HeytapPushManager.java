package com.heytap.msp.push;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

/**
 * Stand-in for the OPPO push SDK's manager (the SDK can't be had here): registering makes a
 * register id for this app and device and hands it to the callback.
 */
public class HeytapPushManager {

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            callback.onRegister(-1, null);
            return;
        }
        callback.onRegister(0, UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appKey + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString());
    }
}
