package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * Stand-in for the MiPush server and the phone's push service: a message sent to a reg id reaches
 * the app on this device that registered it, as a broadcast to its PushMessageReceiver.
 */
public class PushServer {

    public static final int PASS_THROUGH = 0;
    public static final int ARRIVED = 1;
    public static final int CLICKED = 2;

    /** kind: PASS_THROUGH, ARRIVED (a notification shown) or CLICKED (the user tapped it). */
    public static boolean send(Context context, String regId, MiPushMessage message, int kind) {
        if (regId == null || !regId.equals(MiPushClient.getRegId(context))) {
            return false;
        }
        deliver(context, message, kind);
        return true;
    }

    static void deliver(Context context, Serializable message, int kind) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("message", message).putExtra("kind", kind));
    }
}
