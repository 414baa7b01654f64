package com.cw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.cw.push.core.AbstractPushReceiver;
import com.cw.push.core.IPushClient;
import com.cw.push.core.dispatcher.impl.Android26PushDispatcherImpl;
import com.cw.push.huawei.HuaweiPushClient;
import com.cw.push.oppo.OPPOPushClient;
import com.cw.push.util.PushUtils;
import com.cw.push.vivo.VivoPushClient;
import com.cw.push.xiaomi.XiaoMiPushClient;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration per maker and the way from a vendor receiver to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    static final List<String> calls = new ArrayList<>();

    /** Stands for the app's receiver; registered with no action, so only a broadcast naming its class reaches it. */
    public static class AppReceiver extends AbstractPushReceiver {
        @Override
        public void onMessage(Context context, String msg, String extraMsg, Map<String, String> extras) {
            calls.add("message " + msg + " " + extraMsg + " " + extras);
        }

        @Override
        public void onNotification(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
            calls.add("notification " + notifyId + " " + title + " " + content + " " + extraMsg + " " + extras);
        }

        @Override
        public void onNotificationClick(Context context, int notifyId, String title, String content, String extraMsg, Map<String, String> extras) {
            calls.add("click " + notifyId + " " + title);
        }

        @Override
        public void onCommandResult(Context context, int commandType, int resultCode, String content, String extraMsg, String error) {
            calls.add("command " + commandType + " " + resultCode + " " + content + " " + error);
        }
    }

    private Application app;

    @Before
    public void setUp() {
        calls.clear();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new AppReceiver(), new IntentFilter());
    }

    private void register(IPushClient client) {
        Push.init(app, client);
        Push.setIPushDispatcher(new Android26PushDispatcherImpl(AppReceiver.class));
        Push.register();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void xiaomiKeepsTheTokenAndHandsMessagesToTheAppReceiver() {
        register(new XiaoMiPushClient());
        String token = Push.getPushToken();
        assertNotNull(token);
        assertEquals(token, PushUtils.getPushToken("MIPush"));

        Map<String, String> extra = Collections.singletonMap("url", "https://app-server.example/dj-app/notice?id=9");
        PushServer.send(app, token, new MiPushMessage(0, null, "通知公告", "会议改到三点", extra), PushServer.PASS_THROUGH);
        PushServer.send(app, token, new MiPushMessage(7, "新消息", "请查看", "{\"id\":9}", extra), PushServer.ARRIVED);
        PushServer.send(app, token, new MiPushMessage(7, "新消息", "请查看", "{\"id\":9}", extra), PushServer.CLICKED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("command 2000 0 " + token + " null",
                "message 会议改到三点 通知公告 " + extra,
                "notification 7 新消息 请查看 {\"id\":9} " + extra,
                "click 7 新消息"), calls);
    }

    @Test
    public void aFailedXiaomiRegisterKeepsNoToken() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("MI_PUSH_APP_KEY");
        register(new XiaoMiPushClient());
        assertNull(Push.getPushToken());
        assertEquals(Collections.singletonList("command 2000 1 null app id or app key missing"), calls);
    }

    @Test
    public void vivoRegistersAndSavesItsToken() {
        register(new VivoPushClient());
        String regId = PushClient.getInstance(app).getRegId();
        assertNotNull(regId);
        assertEquals(regId, PushUtils.getPushToken("VIVOPush"));
        assertEquals(regId, Push.getPushToken());
        assertEquals(Collections.singletonList("command 2000 0 " + regId + " null"), calls);
    }

    @Test
    public void huaweiAndOppoKeepTheirTokens() {
        for (IPushClient client : Arrays.asList(new HuaweiPushClient(), new OPPOPushClient())) {
            calls.clear();
            register(client);
            String token = PushUtils.getPushToken(client.getPlatformName());
            assertNotNull(token);
            assertEquals(token, Push.getPushToken());
            assertEquals(Collections.singletonList("command 2000 0 " + token + " null"), calls);
        }
    }
}
