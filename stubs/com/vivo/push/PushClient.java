package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

/**
 * Stand-in for the vivo push SDK's client (the SDK can't be had here). initialize() reads the app
 * id and key from the manifest meta-data com.vivo.push.app_id / api_key; turning push on makes a
 * reg id for this app and device and also hands it to the app's receiver as a broadcast.
 */
public class PushClient {

    private static PushClient instance;
    private final Context context;
    private String appId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("vivopush_stand_in", Context.MODE_PRIVATE);
    }

    public void initialize() throws VivoPushException {
        Bundle meta;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            meta = null;
        }
        if (meta == null || meta.getString("com.vivo.push.app_id") == null || meta.getString("com.vivo.push.api_key") == null) {
            throw new VivoPushException("com.vivo.push.app_id or api_key missing in the manifest");
        }
        appId = meta.getString("com.vivo.push.app_id");
    }

    public void turnOnPush(IPushActionListener listener) {
        if (appId == null) {
            listener.onStateChanged(101);
            return;
        }
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appId + "/"
                + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).getBytes()).toString();
        prefs().edit().putString("regId", regId).apply();
        listener.onStateChanged(0);
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("regId", regId));
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().remove("regId").remove("alias").apply();
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString("regId", null);
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        boolean on = getRegId() != null;
        if (on) {
            prefs().edit().putString("alias", alias).apply();
        }
        listener.onStateChanged(on ? 0 : 101);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        boolean bound = alias != null && alias.equals(getAlias());
        if (bound) {
            prefs().edit().remove("alias").apply();
        }
        listener.onStateChanged(bound ? 0 : 101);
    }

    public String getAlias() {
        return prefs().getString("alias", null);
    }
}
