/*
 * Routes push events between a vendor client and the app's receiver through static state. init
 * stores the application context and client and starts the client, and register needs init first
 * because it calls the stored client without a null check. Results and messages from the vendor
 * side enter through the transmit methods, which pack their values into a Bundle under fixed keys.
 * The Bundle goes on through the dispatcher when one is set, or else as a package-scoped
 * broadcast. A successful register result also saves its token, which getPushToken reads back
 * through the client.
 */
package com.cw.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cw.push.core.IPushClient;
import com.cw.push.core.dispatcher.IPushDispatcher;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one push entry: the chosen vendor client registers, and every result or message the
 * vendor side hands in goes on to the app's receiver (an AbstractPushReceiver) as a broadcast.
 */
public class Push {

    /**
     * Each action string must match a case in AbstractPushReceiver.onReceive, and the Bundle
     * travels under EXTRA_DATA. Renaming either on one side alone drops the event.
     */
    public static final String ACTION_MESSAGE = "com.cw.push.action.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.cw.push.action.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_CLICK = "com.cw.push.action.NOTIFICATION_CLICK";
    public static final String ACTION_COMMAND_RESULT = "com.cw.push.action.COMMAND_RESULT";
    public static final String EXTRA_DATA = "com.cw.push.DATA";

    private static Context sContext;
    private static IPushClient sClient;
    private static IPushDispatcher sDispatcher;

    public static void init(Application application, IPushClient client) {
        sContext = application;
        sClient = client;
        client.init(application);
    }

    public static void debug(boolean debug) {
        PushLog.setDebug(debug);
    }

    public static void setIPushDispatcher(IPushDispatcher dispatcher) {
        sDispatcher = dispatcher;
    }

    public static void register() {
        sClient.register();
    }

    /** The token of the client set in init, or null when none is kept. */
    public static String getPushToken() {
        return sClient == null ? null : sClient.getPushToken();
    }

    public static Context getContext() {
        return sContext;
    }

    /** commandType 2000 is register; with resultCode 0 its content is the token, kept for the client. */
    public static void transmitCommandResult(Context context, int commandType, int resultCode, String content, String extraMsg, String error) {
        // The token is saved before the broadcast, so a receiver handling the register result
        // already finds it through getPushToken. Saving goes through PushUtils, which needs the
        // context that init stored.
        if (commandType == 2000 && resultCode == 0 && sClient != null) {
            PushUtils.savePushToken(sClient.getPlatformName(), content);
        }
        Bundle data = new Bundle();
        data.putInt("commandType", commandType);
        data.putInt("resultCode", resultCode);
        data.putString("content", content);
        data.putString("extraMsg", extraMsg);
        data.putString("error", error);
        transmit(context, ACTION_COMMAND_RESULT, data);
    }

    public static void transmitMessage(Context context, String msg, String extraMsg, Map<String, String> extras) {
        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putString("extraMsg", extraMsg);
        // The map is copied into a HashMap because a Bundle holds it as a Serializable value, and
        // the Map interface does not promise that.
        data.putSerializable("extras", extras == null ? null : new HashMap<>(extras));
        transmit(context, ACTION_MESSAGE, data);
    }

    public static void transmitNotification(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
        transmit(context, ACTION_NOTIFICATION, notification(notifyId, title, content, extraMsg, extras));
    }

    public static void transmitNotificationClick(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
        transmit(context, ACTION_NOTIFICATION_CLICK, notification(notifyId, title, content, extraMsg, extras));
    }

    private static Bundle notification(int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
        Bundle data = new Bundle();
        data.putInt("notifyId", notifyId);
        data.putString("title", title);
        data.putString("content", content);
        data.putString("extraMsg", extraMsg);
        data.putSerializable("extras", extras == null ? null : new HashMap<>(extras));
        return data;
    }

    /**
     * Every event passes through here, and it is logged only while debug is on.
     */
    private static void transmit(Context context, String action, Bundle data) {
        PushLog.d(action + " " + data);
        if (sDispatcher != null) {
            sDispatcher.transmit(context, action, data);
        } else {
            // No dispatcher below Android 8.0: the app's receiver takes the action by its intent filter.
            context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtra(EXTRA_DATA, data));
        }
    }
}
