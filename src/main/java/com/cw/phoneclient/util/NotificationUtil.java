package com.cw.phoneclient.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.cw.base.BaseDialog;
import com.cw.phoneclient.ui.dialog.MessageDialog;

/**
 * The app's notifications: when they are turned off, a dialog offers the system's notification settings.
 */
public class NotificationUtil {

    /**
     * Notifications on: onNext() runs at once. Off: a MessageDialog (unless the given one is showing)
     * whose confirm opens the settings page; the dialog shown, or the given one, is returned.
     */
    public static BaseDialog OpenNotificationSetting(FragmentActivity activity, BaseDialog dialog, OnNextLitener listener) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            if (listener != null) {
                listener.onNext();
            }
            return dialog;
        }
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        return new MessageDialog.Builder(activity)
                .setTitle("通知权限")
                .setMessage("您还没有开启通知权限，开启后才能收到消息提醒，是否前往设置？")
                .setConfirm("去设置")
                .setCancel("取消")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog d) {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                        }
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onCancel(BaseDialog d) {
                    }
                })
                .show();
    }

    public interface OnNextLitener {
        void onNext();
    }
}
