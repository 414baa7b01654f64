/*
 * Adapts the vivo push SDK to the IPushClient interface. init must run first, because it stores
 * the context in mContext, which every other SDK call uses. register turns push on and, when the
 * SDK reports state 0, saves the registration id through PushUtils under the platform name and
 * forwards it to Push.transmitCommandResult with code 2000 and result 0. unRegister turns push off
 * and removes that saved token, which getPushToken reads back. The alias calls only log the state
 * their listeners receive.
 */
package com.cw.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.cw.push.Push;
import com.cw.push.core.IPushClient;
import com.cw.push.logs.PushLog;
import com.cw.push.util.PushUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushClient implements IPushClient {

    public static final int VIVOPUSH_PLATFORM_CODE = 1005;
    public static final String VIVOPUSH_PLATFORM_NAME = "VIVOPush";
    private Context mContext;

    public void init(Context context) {
        // Keeping the application context instead of the caller's context means the field does not
        // tie this client to an activity's lifetime.
        mContext = context.getApplicationContext();
        try {
            // If initialization throws, the exception is printed and swallowed, so later calls
            // still go to the same SDK instance.
            PushClient.getInstance(mContext).initialize();
        } catch (VivoPushException e) {
            e.printStackTrace();
        }
    }

    /*开启推送服务*/
    public void register() {
        PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                PushLog.e("turnOnPush state= "+state);
                // Only state 0 counts as success; any other value is logged as the failure code,
                // and nothing is saved or forwarded.
                if (state==0){
                    //开启PUSH服务成功，获取Token
                    String regId = PushClient.getInstance(mContext).getRegId();
                    PushLog.e("注册成功 regId= "+regId);
                    PushUtils.savePushToken(VIVOPUSH_PLATFORM_NAME,regId);
                    Push.transmitCommandResult(Push.getContext(), 2000, 0, regId, null, null);
                }else {
                    PushLog.e("注册失败 recode= "+state);
                }
            }
        });
    }
    @Override
    public int getPlatformCode() {
        return VIVOPUSH_PLATFORM_CODE;
    }

    @Override
    public String getPlatformName() {
        return VIVOPUSH_PLATFORM_NAME;
    }

    /*关闭推送服务*/
    public void unRegister() {
        // Nothing happens when no token is saved, so turning push off is only attempted after a
        // successful register has stored one.
        if (!TextUtils.isEmpty(getPushToken())) {
            PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    PushLog.e(" turnOffPush state= " + state);
                    if (state == 0) {
                        //关闭PUSH服务成功，获取Token
                        PushClient.getInstance(mContext).getRegId();
                        PushLog.e("关闭PUSH");
                    }
                }
            });
            // The saved token is deleted as soon as the request is sent, without waiting for the
            // listener to report a state.
            PushUtils.deletePushToken(VIVOPUSH_PLATFORM_NAME);
        }
    }

    /*获取token*/
    public String getPushToken() {
        return PushUtils.getPushToken(VIVOPUSH_PLATFORM_NAME);
    }

    /*设置别名*/
    public void bindAlias(String alias) {
        PushClient.getInstance(mContext).bindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                PushLog.e(" bindAlias= " + state+" alias = "+alias);
            }
        });
    }

    /*别名解绑*/
    public void unBindAlias(String alias) {
        PushClient.getInstance(mContext).unBindAlias(alias, new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                PushLog.e(" unbindAlias= " + state+" alias = "+alias);

            }
        });
    }

    /*获取别名*/
    public void getAlias() {
        String s = PushClient.getInstance(mContext).getAlias();
        PushLog.e(" getAlias= " + s);
    }

    /*添加标签*/
    public void addTags(String... tags) {

    }
    /*删除标签*/
    public void deleteTags(String... tags) {

    }
    /*获取标签*/
    public void getTags() {

    }
}
