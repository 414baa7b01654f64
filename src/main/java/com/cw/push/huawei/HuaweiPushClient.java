/*
 * Gets a push token from the HMS SDK and reports it to Push as a successful register result, and
 * it reads the saved token back by its platform name. init must run first, because register uses
 * the stored context.
 */
package com.cw.push.huawei;

import android.content.Context;

import com.cw.push.Push;
import com.cw.push.core.IPushClient;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

public class HuaweiPushClient implements IPushClient {

    public static final int HUAWEIPUSH_PLATFORM_CODE = 1002;
    public static final String HUAWEIPUSH_PLATFORM_NAME = "HuaweiPush";
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /*获取token，app id 取自清单的 meta-data*/
    @Override
    public void register() {
        try {
            // getToken runs synchronously here, so register blocks its caller until the token
            // returns or an ApiException is thrown. On that exception only a log line is written,
            // and no result reaches the receiver.
            String token = HmsInstanceId.getInstance(mContext).getToken(PushUtils.getMetaData(mContext, "HUAWEI_PUSH_APP_ID"), "HCM");
            PushLog.e("注册成功 token= " + token);
            // Push keeps the token of a successful register result.
            Push.transmitCommandResult(Push.getContext(), 2000, 0, token, null, null);
        } catch (ApiException e) {
            PushLog.e("注册失败 " + e.getMessage());
        }
    }

    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(HUAWEIPUSH_PLATFORM_NAME);
    }

    @Override
    public int getPlatformCode() {
        return HUAWEIPUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return HUAWEIPUSH_PLATFORM_NAME;
    }
}
