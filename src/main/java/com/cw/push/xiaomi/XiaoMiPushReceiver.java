/*
 * Receives callbacks from the Xiaomi push SDK and forwards them to the Push class. Pass-through
 * messages, arriving notifications and notification clicks are logged, then handed to
 * Push.transmitMessage, transmitNotification or transmitNotificationClick with the message's
 * fields. Each command result becomes a localized log text. Register, unregister, alias and topic
 * results are also reported through Push.transmitCommandResult with a numeric code, and a
 * successful register saves its first argument as the token through PushUtils.
 * onReceiveRegisterResult only builds and logs a text.
 */
package com.cw.push.xiaomi;

import android.content.Context;

import com.cw.push.Push;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 描述：接收小米推送消息
 */
public class XiaoMiPushReceiver extends PushMessageReceiver {

    /**
     * Prefix for every log line this receiver writes.
     */
    private static final String TAG = "MiPush-";

    /**
     * 接收小米透传消息回调
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        PushLog.d(TAG+"[onReceivePassThroughMessage]:" + miPushMessage);
        // Content, description and the extra map are passed exactly as the SDK supplies them.
        Push.transmitMessage(context, miPushMessage.getContent(), miPushMessage.getDescription(), miPushMessage.getExtra());
    }

    /**
     * 小米通知点击
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        PushLog.d(TAG+"[onNotificationMessageClicked]:" + miPushMessage);
        Push.transmitNotificationClick(context, miPushMessage.getNotifyId(),miPushMessage.getTitle(),miPushMessage.getDescription(), miPushMessage.getContent(), miPushMessage.getExtra());
    }

    /**
     * 小米通知接收回调
     *
     * @param context
     * @param miPushMessage
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        PushLog.d(TAG+"[onNotificationMessageArrived]:" + miPushMessage);
        // Arrival and click forward the same five fields; they differ only in which Push method
        // receives them.
        Push.transmitNotification(context, miPushMessage.getNotifyId(),miPushMessage.getTitle(),miPushMessage.getDescription(), miPushMessage.getContent(), miPushMessage.getExtra());
    }


    /**
     * 小米返回结果回调
     * @param context
     * @param miPushCommandMessage
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        String arg1 = null;
        String arg2 = null;
        List<String> args = miPushCommandMessage.getCommandArguments();
        // The value -1 marks commands that are only logged, and it stays -1 for set-account,
        // unset-account, accept-time and any unrecognized command.
        int commandWhat = -1;

        // arg1 and arg2 stay null unless there are enough arguments: a list ["id123"] gives arg1
        // "id123" and leaves arg2 null, and a null or empty list leaves both null.
        if (args != null && args.size() > 0) {
            arg1 = args.get(0);
        }
        if (args != null && args.size() > 1) {
            arg2 = args.get(1);
        }
        String content = null;

        if ("register".equals(command)) {
            commandWhat = 2000;
            // Result code 0 means success; on a successful register the code saves arg1 as the
            // push token.
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_register_success);
                //注册成功,保存token
                PushUtils.savePushToken(XiaoMiPushClient.MIPUSH_PLATFORM_NAME,arg1);

            } else {
                // On failure, the SDK's reason text is formatted into the string resource in place
                // of an argument.
                content = context.getString(R.string.xiaomi_register_fail, miPushCommandMessage.getReason());
            }
        } else if ("unregister".equals(command)) {
            commandWhat = 2001;
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_unregister_success);
            } else {
                content = context.getString(R.string.xiaomi_unregister_fail, miPushCommandMessage.getReason());
            }
        } else if ("set-alias".equals(command)) {
            // Alias results report 2005 for setting and 2006 for clearing; the alias is arg1,
            // which appears in the success text.
            commandWhat = 2005;
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_set_alias_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_set_alias_fail, miPushCommandMessage.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            commandWhat = 2006;
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_unset_alias_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_unset_alias_fail, miPushCommandMessage.getReason());
            }
        } else if ("set-account".equals(command)) {
            // Account results get a log text but no code, so they are never forwarded.
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_set_account_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_set_account_fail, miPushCommandMessage.getReason());
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_unset_account_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_unset_account_fail, miPushCommandMessage.getReason());
            }
        } else if ("subscribe-topic".equals(command)) {
            // Topic results report 2002 for subscribing and 2003 for unsubscribing, and the topic
            // is arg1.
            commandWhat = 2002;
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_subscribe_topic_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_subscribe_topic_fail, miPushCommandMessage.getReason());
            }
        } else if ("unsubscibe-topic".equals(command)) {
            commandWhat = 2003;
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_unsubscribe_topic_success, arg1);
            } else {
                content = context.getString(R.string.xiaomi_unsubscribe_topic_fail, miPushCommandMessage.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // The accept-time success text takes both arguments, arg1 and arg2.
                content = context.getString(R.string.xiaomi_set_accept_time_success, arg1, arg2);
            } else {
                content = context.getString(R.string.xiaomi_set_accept_time_fail, miPushCommandMessage.getReason());
            }
        } else {
            // For unrecognized commands, the SDK's reason is used as the log text.
            content = miPushCommandMessage.getReason();
        }
        PushLog.d(TAG+"[onCommandResult] is called. " + miPushCommandMessage.toString() + " reason:" + content);
        if (commandWhat != -1) {
            // The result code is reduced to 0 for success and 1 for any other value, so a code of
            // 5 is sent as 1. arg1 and the SDK's reason are forwarded with it.
            Push.transmitCommandResult(context, commandWhat, miPushCommandMessage.getResultCode() == 0L ? 0 : 1, arg1, null, miPushCommandMessage.getReason());
        }
    }

    /**
     * 小米返回注册结果回调
     *
     * @param context
     * @param miPushCommandMessage
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        // Builds texts like the register and unregister branches of onCommandResult, but only logs
        // them: no token is saved and nothing is forwarded to Push.
        String command = miPushCommandMessage.getCommand();
        String content = null;
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_register_success);
            } else {
                content = context.getString(R.string.xiaomi_register_fail, miPushCommandMessage.getReason());
            }
        } else if ("unregister".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                content = context.getString(R.string.xiaomi_unregister_success);
            } else {
                content = context.getString(R.string.xiaomi_unregister_fail, miPushCommandMessage.getReason());
            }
        } else {
            content = miPushCommandMessage.getReason();
        }
        PushLog.d(TAG+"[onReceiveRegisterResult] is called. " + " reason:" + content);

    }

}
