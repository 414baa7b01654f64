package com.vivo.push;

import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

/**
 * Stand-in for the vivo push server and the phone's push service: a pass-through message sent to
 * a reg id reaches the app on this device that holds it, as a broadcast to its receiver.
 */
public class PushServer {

    public static boolean send(Context context, String regId, String message) {
        if (regId == null || !regId.equals(PushClient.getInstance(context).getRegId())) {
            return false;
        }
        context.sendBroadcast(new Intent(OpenClientPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("message", new UnvarnishedMessage(message)));
        return true;
    }
}
