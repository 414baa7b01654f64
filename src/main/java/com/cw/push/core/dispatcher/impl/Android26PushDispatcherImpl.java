package com.cw.push.core.dispatcher.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cw.push.Push;
import com.cw.push.core.AbstractPushReceiver;
import com.cw.push.core.dispatcher.IPushDispatcher;

/**
 * Android 8.0+ delivers no implicit broadcast to a manifest receiver, so each event goes to the
 * app's receiver by its class.
 */
public class Android26PushDispatcherImpl implements IPushDispatcher {

    private final Class<? extends AbstractPushReceiver> mReceiver;

    public Android26PushDispatcherImpl(Class<? extends AbstractPushReceiver> receiver) {
        mReceiver = receiver;
    }

    @Override
    public void transmit(Context context, String action, Bundle data) {
        context.sendBroadcast(new Intent(action).setClass(context, mReceiver).putExtra(Push.EXTRA_DATA, data));
    }
}
