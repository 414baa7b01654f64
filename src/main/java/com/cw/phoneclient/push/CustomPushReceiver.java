package com.cw.phoneclient.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cw.phoneclient.ui.activity.NewWebActivity;
import com.cw.phoneclient.util.notify.CommonNotification;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.push.core.AbstractPushReceiver;

import java.util.Map;

/**
 * The app's push receiver: a pushed message or notification is posted as a notification whose tap
 * opens the page it names (extra "url"; the message list when none) in NewWebActivity.
 */
public class CustomPushReceiver extends AbstractPushReceiver {

    @Override
    public void onMessage(Context context, String msg, String extraMsg, Map<String, String> extras) {
        // A pass-through message has no notify id: each one gets its own notification.
        CommonNotification.sendNotification(page(context, extraMsg, extras), extraMsg, msg, 1, (int) System.currentTimeMillis(), context, context);
    }

    @Override
    public void onNotification(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
        CommonNotification.sendNotification(page(context, title, extras), title, content, 1, notifyId, context, context);
    }

    @Override
    public void onNotificationClick(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
        context.startActivity(page(context, title, extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Intent page(Context context, String title, Map<String, String> extras) {
        String url = extras == null ? null : extras.get("url");
        return new Intent(context, NewWebActivity.class)
                .putExtra("key", TextUtils.isEmpty(url) ? Constants.PUSH_URL : url)
                .putExtra("key1", title);
    }
}
