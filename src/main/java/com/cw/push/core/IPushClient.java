package com.cw.push.core;

import android.content.Context;

/**
 * One phone maker's push service, as Push drives it.
 */
public interface IPushClient {

    void init(Context context);

    void register();

    /** The token saved for this platform, or null. */
    String getPushToken();

    int getPlatformCode();

    String getPlatformName();
}
