/*
 * Registers with the HeytapPushManager SDK using keys from the manifest, and reports a successful
 * registration ID to Push as a register result with code 2000. Push then saves that ID under this
 * platform's name. init must run first, because register uses the stored context, and getPushToken
 * reads the saved value back.
 */
package com.cw.push.oppo;

import android.content.Context;

import com.cw.push.Push;
import com.cw.push.core.IPushClient;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class OPPOPushClient implements IPushClient {

    public static final int OPPOPUSH_PLATFORM_CODE = 1004;
    public static final String OPPOPUSH_PLATFORM_NAME = "OPPOPush";
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /*注册推送，app key 与 app secret 取自清单的 meta-data*/
    @Override
    public void register() {
        HeytapPushManager.register(mContext, PushUtils.getMetaData(mContext, "OPPO_PUSH_APP_KEY"),
                PushUtils.getMetaData(mContext, "OPPO_PUSH_APP_SECRET"), new ICallBackResultService() {
                    @Override
                    public void onRegister(int responseCode, String registerID) {
                        // Only response code 0 counts as success. Any other code is logged and no
                        // result is sent, so the receiver hears nothing of a failed registration.
                        if (responseCode == 0) {
                            PushLog.e("注册成功 registerID= " + registerID);
                            // Push keeps the token of a successful register result.
                            Push.transmitCommandResult(Push.getContext(), 2000, 0, registerID, null, null);
                        } else {
                            PushLog.e("注册失败 code= " + responseCode);
                        }
                    }
                });
    }

    @Override
    public String getPushToken() {
        return PushUtils.getPushToken(OPPOPUSH_PLATFORM_NAME);
    }

    @Override
    public int getPlatformCode() {
        return OPPOPUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return OPPOPUSH_PLATFORM_NAME;
    }
}
