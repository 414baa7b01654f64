package com.cw.push.core.dispatcher;

import android.content.Context;
import android.os.Bundle;

/**
 * Hands one push event (a Push.ACTION_* and its data) on to the app's receiver.
 */
public interface IPushDispatcher {
    void transmit(Context context, String action, Bundle data);
}
