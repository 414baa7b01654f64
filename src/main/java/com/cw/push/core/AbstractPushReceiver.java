/*
 * Unpacks the Bundle that Push attaches under EXTRA_DATA and calls the hook matching the intent's
 * action, reading the same keys Push wrote. All four hooks are empty, so a subclass overrides only
 * the events it handles.
 */
package com.cw.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cw.push.Push;

import java.util.Map;

/**
 * The app's push receiver: turns Push's broadcasts back into calls with the values handed to Push.
 */
public abstract class AbstractPushReceiver extends BroadcastReceiver {

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getBundleExtra(Push.EXTRA_DATA);
        // An intent without the Bundle or without an action is ignored, since no hook could be
        // filled from it.
        if (data == null || intent.getAction() == null) {
            return;
        }
        // The cast is unchecked. Push stores the extras as a HashMap of strings, and the value is
        // null when the sender passed no extras.
        Map<String, String> extras = (Map<String, String>) data.getSerializable("extras");
        switch (intent.getAction()) {
            case Push.ACTION_MESSAGE:
                onMessage(context, data.getString("msg"), data.getString("extraMsg"), extras);
                break;
            case Push.ACTION_NOTIFICATION:
                // getInt yields 0 when the key is missing, so a notifyId of 0 may also mean that
                // none was sent.
                onNotification(context, data.getInt("notifyId"), data.getString("title"), data.getString("content"), data.getString("extraMsg"), extras);
                break;
            case Push.ACTION_NOTIFICATION_CLICK:
                onNotificationClick(context, data.getInt("notifyId"), data.getString("title"), data.getString("content"), data.getString("extraMsg"), extras);
                break;
            case Push.ACTION_COMMAND_RESULT:
                onCommandResult(context, data.getInt("commandType"), data.getInt("resultCode"), data.getString("content"), data.getString("extraMsg"), data.getString("error"));
                break;
            default:
                break;
        }
    }

    public void onMessage(Context context, String msg, String extraMsg, Map<String, String> extras) {
    }

    public void onNotification(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
    }

    public void onNotificationClick(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
    }

    public void onCommandResult(Context context, int commandType, int resultCode, String content, String extraMsg, String error) {
    }
}
