package com.cw.push.xiaomi;

import android.content.Context;

import com.cw.push.core.IPushClient;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Xiaomi push: the register result and the token reach XiaoMiPushReceiver, which saves the token
 * under MIPUSH_PLATFORM_NAME.
 */
public class XiaoMiPushClient implements IPushClient {

    public static final int MIPUSH_PLATFORM_CODE = 1001;
    public static final String MIPUSH_PLATFORM_NAME = "MIPush";
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /*注册推送，app id 与 app key 取自清单的 meta-data*/
    @Override
    public void register() {
        PushLog.d("MiPush register");
        MiPushClient.registerPush(mContext, PushUtils.getMetaData(mContext, "MI_PUSH_APP_ID"), PushUtils.getMetaData(mContext, "MI_PUSH_APP_KEY"));
    }

    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(MIPUSH_PLATFORM_NAME);
    }

    @Override
    public int getPlatformCode() {
        return MIPUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return MIPUSH_PLATFORM_NAME;
    }
}
