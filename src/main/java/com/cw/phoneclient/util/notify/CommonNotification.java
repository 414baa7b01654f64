/*
 * Posts a notification that opens a caller-supplied intent, caching a NotificationManager and, on
 * Android 8.0 and later, a high-importance channel with id "1" in static fields shared by later
 * calls. sendNotification wraps the intent in a PendingIntent keyed by id and builds the
 * notification. It wakes the screen through PowerUtil, hands the badge count and notification to
 * BadgeUtil, and then posts under the same id, so reusing an id replaces the earlier notification.
 * cancelAll has an effect only after a send has cached the manager.
 */
package com.cw.phoneclient.util.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.cw.phoneclient.util.notify.util.BadgeUtil;
import com.cw.phoneclient.util.notify.util.PowerUtil;

public class CommonNotification {

    /**
     * Filled on the first send from the first context's system service; until then cancelAll does
     * nothing.
     */
    private static NotificationManager manager;
    private static NotificationChannel channel;

    private CommonNotification() throws InstantiationException {
        throw new InstantiationException("This class is not for instantiation");
    }

    /**
     * context supplies the manager, the PendingIntent and the application context for the badge,
     * while context1 builds the notification and wakes the screen.
     */
    public static void sendNotification(Intent intent, String title, String content, int badgeCount, int id, Context context, Context context1) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // 8.0 及以上需要 NotificationChannel
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id "1" must match the id given to the builder below, or posts on 8.0 and
            // later would target a channel that was never created.
            channel = new NotificationChannel("1", "Channel1", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setBypassDnd(true);
            channel.enableVibration(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_UPDATE_CURRENT, a second send with the same id reuses the pending intent and
        // replaces its extras with this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        // 兼容 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context1, "1");
        } else {
            builder = new Notification.Builder(context1);
        }
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setNumber(badgeCount);
        Notification notification = builder.build();
        // Passing true acquires a bright wake lock for five seconds before the notification is
        // posted.
        PowerUtil.wakeAndUnlock(context1, true);
        // A badge failure is only printed, so the notification is still posted.
        try {
            BadgeUtil.setBadgeCount(context.getApplicationContext(), badgeCount, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manager != null) {
            manager.notify(id, notification);
        }
    }

    public static void cancelAll() {
        if (manager != null) {
            manager.cancelAll();
        }
    }

}
