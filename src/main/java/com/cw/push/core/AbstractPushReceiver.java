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
        Bundle d = intent.getBundleExtra(Push.EXTRA_DATA);
        if (d == null || intent.getAction() == null) {
            return;
        }
        Map<String, String> extras = (Map<String, String>) d.getSerializable("extras");
        switch (intent.getAction()) {
            case Push.ACTION_MESSAGE:
                onMessage(context, d.getString("msg"), d.getString("extraMsg"), extras);
                break;
            case Push.ACTION_NOTIFICATION:
                onNotification(context, d.getInt("notifyId"), d.getString("title"), d.getString("content"), d.getString("extraMsg"), extras);
                break;
            case Push.ACTION_NOTIFICATION_CLICK:
                onNotificationClick(context, d.getInt("notifyId"), d.getString("title"), d.getString("content"), d.getString("extraMsg"), extras);
                break;
            case Push.ACTION_COMMAND_RESULT:
                onCommandResult(context, d.getInt("commandType"), d.getInt("resultCode"), d.getString("content"), d.getString("extraMsg"), d.getString("error"));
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
