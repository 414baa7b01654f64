/*
 * Checks push registration per phone maker, either by launching the shell on a faked manufacturer,
 * brand and ROM property or by calling Push.register with a client, and then where the token ends
 * up. Register results arrive through AppReceiver, which appends one text line per callback to
 * calls, and the tests compare that list whole. Tokens are read back from the push_token
 * preferences, from Push and from the vendor SDK classes. What the page got is read as the last
 * JavaScript the shell's page evaluated, and pushed Xiaomi messages are followed from the posted
 * notification through its tap to the page NewWebActivity loads.
 */
package com.cw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.cw.phoneclient.Shell;
import com.cw.phoneclient.ui.activity.NewWebActivity;
import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.push.core.AbstractPushReceiver;
import com.cw.push.core.IPushClient;
import com.cw.push.core.dispatcher.impl.Android26PushDispatcherImpl;
import com.cw.push.huawei.HuaweiPushClient;
import com.cw.push.oppo.OPPOPushClient;
import com.cw.push.util.PushUtils;
import com.cw.push.xiaomi.XiaoMiPushClient;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

/** Push registration per maker (direct and at app start), the token for the page, pushed messages to notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Static because AppReceiver is a static nested class with no outer instance to reach; setUp
     * clears it, since it would otherwise carry lines over between tests.
     */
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
            // A register result reads, for example, "command 2000 0 TOKEN null" on success or
            // "command 2000 1 null app id or app key missing" on failure, as the tests below
            // expect.
            calls.add("command " + commandType + " " + resultCode + " " + content + " " + error);
        }
    }

    private Application app;

    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        calls.clear();
        app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new AppReceiver(), new IntentFilter());
        // Taken in each test before any shell launch in that test, for tearDown to restore.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** The SDKs the consent starts take over the JVM's crash handler: the next tests get it back. */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void register(IPushClient client) {
        // The client and a dispatcher that targets AppReceiver are set before register(); idling
        // the main looper then runs the work posted to it meanwhile, so callbacks posted there
        // have run when this returns.
        Push.init(app, client);
        Push.setIPushDispatcher(new Android26PushDispatcherImpl(AppReceiver.class));
        Push.register();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone as it reports its maker and ROM; the consent then starts push (initThirdSDK). */
    private WebActivity launchOn(String manufacturer, String brand, String romProperty, String romVersion) {
        // ShadowBuild sets Build.MANUFACTURER and Build.BRAND; the overridden system property is
        // the ROM marker, and null leaves every property as it was.
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        if (romProperty != null) {
            ShadowSystemProperties.override(romProperty, romVersion);
        }
        return Shell.launch();
    }

    /** The tokens this start of the app saved (Push keeps its context between tests). */
    private SharedPreferences saved() {
        return app.getSharedPreferences("push_token", Context.MODE_PRIVATE);
    }

    /** The page's getDeviceId() through the bridge; returns what nativeFunctionGetDeviceID was called with. */
    private static String deviceIdCall(WebActivity web) {
        // The idle lets work the bridge posted run before the page's last evaluated script is
        // read.
        assertTrue(Shell.bridge(web).getDeviceId());
        Shell.idle();
        return Shell.page(web).getLastEvaluatedJavascript();
    }

    @Test
    public void xiaomiRegistersAtStartAndThePageGetsTheToken() {
        // A Redmi brand on a Xiaomi maker with a MIUI version property; the launch alone is
        // expected to register.
        WebActivity web = launchOn("Xiaomi", "Redmi", "ro.miui.ui.version.name", "V125");
        String token = Push.getPushToken();
        assertNotNull(token);
        assertEquals(token, MiPushClient.getRegId(app));
        assertEquals(token, saved().getString("MIPush", null));
        // The page call is expected to end with the Mi push app id and then the token, each
        // JSON-quoted, as in ,"YOUR_MI_PUSH_APP_ID","TOKEN").
        assertTrue(deviceIdCall(web).endsWith("," + JSONObject.quote("YOUR_MI_PUSH_APP_ID") + "," + JSONObject.quote(token) + ")"));
    }

    /** A pass-through message and a notification become notifications; a tap opens NewWebActivity on the pushed page. */
    @Test
    public void xiaomiMessagesBecomeNotificationsThatOpenThePage() throws Exception {
        launchOn("Xiaomi", "Xiaomi", "ro.miui.ui.version.name", "V125");
        String token = Push.getPushToken();
        String notice = "https://app-server.example/dj-app/notice?id=9";
        PushServer.send(app, token, new MiPushMessage(0, null, "通知公告", "会议改到三点", Collections.singletonMap("url", notice)), PushServer.PASS_THROUGH);
        PushServer.send(app, token, new MiPushMessage(7, "新消息", "请查看", "{\"id\":9}", null), PushServer.ARRIVED);
        Shell.idle();
        // Each of the two deliveries is expected to post a notification of its own.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        Map<String, String> pages = new HashMap<>();
        for (Notification n : posted) {
            // Sending the content intent acts as the tap; the activity intent it starts is then
            // built into a NewWebActivity so the URL it loads can be read.
            n.contentIntent.send();
            Shell.idle();
            Intent tap = shadowOf(app).getNextStartedActivity();
            assertEquals(NewWebActivity.class.getName(), tap.getComponent().getClassName());
            NewWebActivity page = Robolectric.buildActivity(NewWebActivity.class, tap).setup().get();
            pages.put(tap.getStringExtra("key1"), Shell.page(page).getLastLoadedUrl());
        }
        // Keyed by the key1 extra of each tap: the pass-through carrying a url extra opens that
        // url, and the notification without one opens Constants.PUSH_URL.
        Map<String, String> expected = new HashMap<>();
        expected.put("通知公告", notice);
        expected.put("新消息", Constants.PUSH_URL);
        assertEquals(expected, pages);
        // A tapped vendor notification opens the page the same way.
        PushServer.send(app, token, new MiPushMessage(8, "新消息", "请查看", null, Collections.singletonMap("url", notice)), PushServer.CLICKED);
        Shell.idle();
        // No notification is read for CLICKED; the started intent is expected to carry the url
        // directly in the key extra.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(NewWebActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(notice, tap.getStringExtra("key"));
    }

    @Test
    public void aFailedXiaomiRegisterKeepsNoToken() {
        // Taking MI_PUSH_APP_KEY out of the installed package's manifest meta-data makes the
        // Xiaomi register fail with result code 1 and no token.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("MI_PUSH_APP_KEY");
        register(new XiaoMiPushClient());
        assertNull(Push.getPushToken());
        assertEquals(Collections.singletonList("command 2000 1 null app id or app key missing"), calls);
    }

    @Test
    public void vivoRegistersAtStartAndSavesItsToken() {
        // A vivo maker with the vivo OS version property; its token is read from the vivo SDK's
        // PushClient and expected under VIVOPush.
        WebActivity web = launchOn("vivo", "vivo", "ro.vivo.os.version", "11");
        String regId = PushClient.getInstance(app).getRegId();
        assertNotNull(regId);
        assertEquals(regId, saved().getString("VIVOPush", null));
        // Only the last argument is checked here: the quoted regId.
        assertTrue(deviceIdCall(web).endsWith("," + JSONObject.quote(regId) + ")"));
    }

    @Test
    public void noKnownMakerRegistersNothingAndThePageGetsMinusOne() {
        // No known maker and no ROM property, so no preference is expected and the page's last two
        // arguments are "-1".
        WebActivity web = launchOn("Google", "google", null, null);
        assertTrue(saved().getAll().isEmpty());
        assertTrue(deviceIdCall(web).endsWith(",\"-1\",\"-1\")"));
    }

    /** Two phones that give neither an IMEI nor a MAC address, each with no saved id yet, get different ids. */
    @Test
    public void phonesWithoutImeiOrMacGetTheirOwnDeviceIds() {
        WebActivity web = launchOn("Google", "google", null, null);
        String first = deviceIdCall(web);
        // The saved id may sit under external storage or the app's files dir, so the .DEVICES file
        // is removed from both before the second call.
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), app.getFilesDir()}) {
            new File(dir, "csair-mmp-devices/devices/.DEVICES").delete(); // the other phone has none
        }
        assertNotEquals(first, deviceIdCall(web));
    }

    @Test
    public void huaweiAndOppoKeepTheirTokens() {
        // Registered directly, not by a launch; calls is cleared per client so the list holds only
        // that client's one command line.
        for (IPushClient client : Arrays.asList(new HuaweiPushClient(), new OPPOPushClient())) {
            calls.clear();
            register(client);
            // The saved token is looked up by the client's platform name and must match Push's
            // current token.
            String token = PushUtils.getPushToken(client.getPlatformName());
            assertNotNull(token);
            assertEquals(token, Push.getPushToken());
            assertEquals(Collections.singletonList("command 2000 0 " + token + " null"), calls);
        }
    }
}
