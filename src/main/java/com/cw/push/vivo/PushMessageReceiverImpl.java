/*
 * Receives callbacks from the vivo push SDK and only logs them: the registration id, and the text
 * of each pass-through message after the base class has handled it.
 */
package com.cw.push.vivo;

import android.content.Context;

import com.cw.push.logs.PushLog;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The id is only logged here; the token is stored by VivoPushClient.register.
        PushLog.e(" onReceiveRegId= "+regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
        PushLog.e(" 收到透传通知： "+unvarnishedMessage.getMessage());
    }
}
