/*
 * Drives the app's web shells under Robolectric and checks them through the page's JavaScript
 * bridge. Each test gets a shell from the Shell helpers: start() leaves the first-open consent
 * pending, and launch() returns a shell whose home page is already loaded. The test then calls the
 * bridge directly, runs the main looper with idle(), or polls with Shell.await for work done off
 * the main thread. It reads back what the shell loaded or evaluated through page(). Child shells
 * are reached with open(), which follows the activity the parent started, and noExit turns
 * System.exit into an assertable exception.
 */
package com.cw.phoneclient.ui.activity;

import static com.cw.phoneclient.Shell.bridge;
import static com.cw.phoneclient.Shell.idle;
import static com.cw.phoneclient.Shell.launch;
import static com.cw.phoneclient.Shell.open;
import static com.cw.phoneclient.Shell.page;
import static com.cw.phoneclient.Shell.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.cw.appserver.TestServer;
import com.cw.phoneclient.R;
import com.cw.phoneclient.Shell;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.common.MyApplication;
import com.cw.phoneclient.util.AppExecutors;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.web.interfaces.EPioneerScriptInterface;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;
import com.cw.phoneclient.web.view.X5WebView;
import com.cw.phoneclient.widget.XUI;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's start and the three web shells' own jobs, each called through the page's androidJSBridge. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * The Robolectric application. It is compared with XUI.getApplication() to tell whether the
     * consent step has initialised the SDKs.
     */
    private Application app;
    /**
     * The default uncaught-exception handler as it was before the test, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler handler;

    @Before
    public void setUp() {
        // Started before every test so that bridge calls that go over the network, such as the
        // intranet check, get an answer.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /** The SDKs the consent starts (Bugly, the crash screen) take over the JVM's crash handler: the next tests get it back. */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Reads the centre text of the shell's title bar. The cast means it works only for activities
     * that extend MyActivity.
     */
    private static CharSequence title(Activity activity) {
        return ((MyActivity) activity).getTitleBar().getTitleView().getText();
    }

    @Test
    public void startsTheLauncherOnTheWebHome() {
        assertTrue(app instanceof MyApplication);
        // launch() gets past the consent, so the home page is already loaded and the bridge is
        // registered.
        WebActivity web = launch();
        assertEquals(Constants.WORK_WEB_URL, page(web).getLastLoadedUrl());
        assertTrue(bridge(web) != null);
    }

    @Test
    public void firstOpenAsksConsentBeforeAnySdk() {
        // start() on a first open stops at the consent dialog, before any SDK starts or any page
        // loads.
        WebActivity web = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotSame(app, XUI.getApplication());
        assertNull(page(web).getLastLoadedUrl());
        // the agreement's link opens it in WebBrowseActivity
        TextView message = dialog.findViewById(R.id.tv_dialog_message);
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);
        // The clickable span in the dialog message starts WebBrowseActivity with the user
        // agreement URL as its "url" extra.
        assertEquals(Constants.USER_URL, shadowOf(web).getNextStartedActivity().getStringExtra("url"));
        // Agreeing clears the first-open flag, initialises XUI with this application and only then
        // loads the home page.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertFalse(SettingSPUtils.getInstance().isFirstOpen());
        assertSame(app, XUI.getApplication());
        assertEquals(Constants.WORK_WEB_URL, page(web).getLastLoadedUrl());
        // later launches: no consent
        WebActivity again = start();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_dialog_message) != null
                && d.<TextView>findViewById(R.id.tv_dialog_message).getText().toString().contains("《隐私政策》")).count());
        assertEquals(Constants.WORK_WEB_URL, page(again).getLastLoadedUrl());
    }

    @Test
    public void notificationsOffLeadToTheirSettings() {
        // With notifications reported as disabled, launch raises a prompt. It is picked as the
        // still-showing dialog that has a confirm button.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        WebActivity web = launch();
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_dialog_confirm) != null && d.isShowing()).findFirst().get();
        prompt.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    public void refusingConsentCloses() {
        WebActivity web = start();
        // Cancelling the consent finishes the shell and leaves the first-open flag set, so the
        // next start asks again.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(web.isFinishing());
        assertTrue(SettingSPUtils.getInstance().isFirstOpen());
    }

    @Test
    public void versionReloadAndClose() {
        WebActivity web = launch();
        bridge(web).getNativeVersion();
        // The version answer reaches the page asynchronously, so the looper runs before the
        // evaluated script is read.
        idle();
        assertEquals("javascript:nativeFunctionNativeVersion('pro-V202311281414')", page(web).getLastEvaluatedJavascript());
        bridge(web).reloadWeb();
        assertEquals(1, page(web).getReloadInvocations());
        // On the launcher closeNowNativeWebPage does not finish the activity. The same call does
        // finish NewWebActivity in newWindowAndItsSpecialLinks.
        bridge(web).closeNowNativeWebPage();
        assertFalse(web.isFinishing());
    }

    @Test
    public void tokenAndUserAreKept() throws Exception {
        MyJavaScriptInterface bridge = bridge(launch());
        assertTrue(bridge.saveToken("token-zhangsan"));
        assertEquals("token-zhangsan", bridge.getToken());
        assertTrue(bridge.clearToken());
        // A cleared token reads back as an empty string, not null.
        assertEquals("", bridge.getToken());
        // login("") reads the stored user and gives "" while nothing is stored. A non-empty
        // argument is stored and echoed, and the next login("") returns it.
        assertEquals("", bridge.login(""));
        String user = "{\"username\":\"zhangsan\",\"password\":\"123456\"}";
        assertEquals(user, bridge.login(user));
        JSONObject recalled = new JSONObject(bridge.login(""));
        assertEquals("zhangsan", recalled.getString("username"));
        assertEquals("123456", recalled.getString("password"));
    }

    @Test
    public void titleBarRunsTheCallbackOrShowsTheMenu() {
        WebActivity web = launch();
        // The %s adds more right-menu entries. With the single method "新建", a right click
        // evaluates its callback at once. With two methods it opens a popup list instead.
        String bar = "{\"show\":1,\"color\":\"#FFFFFF\",\"left\":{\"show\":1,\"type\":1,\"content\":\"返回\"},"
                + "\"center\":{\"show\":1,\"type\":1,\"content\":\"首页\"},\"right\":{\"show\":1,\"type\":0,\"content\":\"新建\","
                + "\"methods\":[{\"name\":\"新建\",\"callback\":\"create()\"}%s]}}";
        bridge(web).setTitleBar(String.format(bar, ""));
        idle();
        assertEquals("返回", web.getTitleBar().getLeftView().getText().toString());
        assertEquals("首页", title(web).toString());
        web.getTitleBar().getRightView().performClick();
        assertEquals("create()", page(web).getLastEvaluatedJavascript());
        // Adding a second method, "删除" with "remove()", turns the right button into a two-entry
        // menu.
        bridge(web).setTitleBar(String.format(bar, ",{\"name\":\"删除\",\"callback\":\"remove()\"}"));
        idle();
        web.getTitleBar().getRightView().performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ListView list = (ListView) menu.getContentView();
        assertEquals(2, list.getCount());
        // Position 1 is the second entry, so its callback remove() is evaluated and the menu
        // closes.
        list.performItemClick(null, 1, 1);
        assertEquals("remove()", page(web).getLastEvaluatedJavascript());
        assertFalse(menu.isShowing());
        // show 0 hides the whole title bar.
        bridge(web).setTitleBar("{\"show\":0}");
        idle();
        assertEquals(View.GONE, web.getTitleBar().getVisibility());
    }

    @Test
    public void navigationBarCallsThePageFunctions() {
        WebActivity web = launch();
        // Each region names a page function and a parameter, and a click evaluates
        // javascript:function("parameter"). For example, the left region with back and a gives
        // javascript:back("a"). close 1 shows the close icon.
        bridge(web).setNavigationBar("{\"show\":1,\"close\":1,\"left\":{\"show\":1,\"methods\":\"back\",\"parameter\":\"a\"},"
                + "\"center\":{\"show\":1,\"type\":0,\"content\":\"通知\",\"methods\":\"pick\",\"parameter\":\"b\"},"
                + "\"right\":{\"show\":1,\"type\":0,\"content\":\"全部\",\"methods\":\"all\",\"parameter\":\"c\"}}");
        idle();
        assertEquals("通知", title(web).toString());
        assertEquals(View.VISIBLE, web.findViewById(R.id.iv_web_close).getVisibility());
        web.findViewById(R.id.iv_web_back).performClick();
        assertEquals("javascript:back(\"a\")", page(web).getLastEvaluatedJavascript());
        web.getTitleBar().getTitleView().performClick();
        assertEquals("javascript:pick(\"b\")", page(web).getLastEvaluatedJavascript());
        web.getTitleBar().getRightView().performClick();
        assertEquals("javascript:all(\"c\")", page(web).getLastEvaluatedJavascript());
        // show 0 hides both the bar and the back icon.
        bridge(web).setNavigationBar("{\"show\":0}");
        idle();
        assertEquals(View.GONE, web.getTitleBar().getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.iv_web_back).getVisibility());
    }

    /** Also after an intranet check, which once shut the shared thread pool down. */
    @Test
    public void cacheIsStoredAndReadBack() throws Exception {
        WebActivity web = launch();
        // The intranet check reports through a script containing NetWorkStatus from a pool thread,
        // so the test polls for it instead of calling idle().
        bridge(web).getStatusNetwork("token-zhangsan");
        Shell.await(() -> String.valueOf(page(web).getLastEvaluatedJavascript()).contains("NetWorkStatus"));
        // type 0 stores data. The answer is loaded as a URL that calls
        // nativeFunctionManagementCacheData with a fixed quoted string.
        bridge(web).managementCache("{\"type\":0,\"data\":\"abc\"}");
        idle();
        String answer = "javascript:if(window.nativeFunctionManagementCacheData){window.nativeFunctionManagementCacheData(%s)}";
        assertEquals(String.format(answer, "\"eydtc2cnOidzdWNjZXNzJ30=\""), page(web).getLastLoadedUrl());
        // type 1 reads back what was stored ("abc") and ignores its own data field.
        bridge(web).managementCache("{\"type\":1,\"data\":\"\"}");
        idle();
        assertEquals(String.format(answer, "\"abc\""), page(web).getLastLoadedUrl());
    }

    /** The intranet check waits for its ping off the main thread: with the shared pool busy, the screen goes on. */
    @Test
    public void intranetCheckLeavesTheMainThreadFree() throws Exception {
        WebActivity web = launch();
        // The shared scheduled pool that the intranet check uses.
        ScheduledThreadPoolExecutor pool = AppExecutors.getInstance().schedule();
        CountDownLatch busy = new CountDownLatch(1);
        // One count for each core thread, so await() returns only when every core thread holds a
        // blocking task.
        CountDownLatch running = new CountDownLatch(pool.getCorePoolSize());
        for (int i = 0; i < pool.getCorePoolSize(); i++) {
            pool.execute(() -> {
                running.countDown();
                try {
                    // The five-second bound releases the threads even if the test fails before
                    // busy is counted down.
                    busy.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        running.await();
        // With every core thread blocked, this call must return without running the check inline.
        bridge(web).getStatusNetwork("token-zhangsan");
        // A non-empty queue shows the check was handed to the pool rather than done on the calling
        // thread.
        Shell.await(() -> !pool.getQueue().isEmpty());
        // Releasing the blockers lets the queued check run. Its report carries msg "success".
        busy.countDown();
        Shell.await(() -> String.valueOf(page(web).getLastEvaluatedJavascript()).contains("NetWorkStatus(\"{\\\"msg\\\":\\\"success\\\""));
    }

    @Test
    public void loginPageReplacesTheShell() {
        WebActivity web = launch();
        // A stored string is set so the test can see jumpLoginPage clear it.
        SettingSPUtils.getInstance().putString("abc");
        bridge(web).jumpLoginPage();
        idle();
        // The current shell finishes, and a new WebActivity is started on WEB_LOGIN_URL.
        assertTrue(web.isFinishing());
        assertNull(SettingSPUtils.getInstance().getString());
        WebActivity login = open(web, WebActivity.class);
        assertEquals(Constants.WEB_LOGIN_URL, page(login).getLastLoadedUrl());
    }

    @Test
    public void newWindowAndItsSpecialLinks() {
        WebActivity web = launch();
        // An empty url starts no activity, even with a title given.
        bridge(web).openNewWebPage("{\"url\":\"\",\"titleName\":\"新闻\"}");
        assertNull(shadowOf(web).getNextStartedActivity());
        String url = "file:///android_asset/dist/index.html#/news";
        bridge(web).openNewWebPage("{\"url\":\"" + url + "\",\"titleName\":\"新闻\"}");
        NewWebActivity news = open(web, NewWebActivity.class);
        assertEquals(url, page(news).getLastLoadedUrl());
        assertEquals("新闻", title(news).toString());
        String special = url + "?special=true";
        // X5WebView wraps a platform WebView, reached through getView(), which is what the
        // client's callback expects.
        android.webkit.WebView view = (android.webkit.WebView) ((X5WebView) news.findViewById(R.id.web_view)).getView();
        // A URL carrying special=true is taken over by the client, which returns true and starts
        // ThirdWebActivity with that exact URL.
        assertTrue(page(news).getWebViewClient().shouldOverrideUrlLoading(view, special));
        ThirdWebActivity third = open(news, ThirdWebActivity.class);
        assertEquals(special, page(third).getLastLoadedUrl());
        bridge(news).closeNowNativeWebPage();
        assertTrue(news.isFinishing());
    }

    /** The three shells: the launcher, and the child shells as its page opens them (ThirdWebActivity by a special link). */
    private Activity[] shells(String titleName) {
        // Builds the three shells. NewWebActivity comes from the launcher's openNewWebPage.
        // ThirdWebActivity is built directly from an intent that carries the special URL its link
        // would pass.
        WebActivity web = launch();
        String url = "file:///android_asset/dist/index.html#/news";
        bridge(web).openNewWebPage("{\"url\":\"" + url + "\",\"titleName\":\"" + titleName + "\"}");
        Intent third = new Intent(app, ThirdWebActivity.class).putExtra("url", url + "?special=true");
        return new Activity[]{web, open(web, NewWebActivity.class), Robolectric.buildActivity(ThirdWebActivity.class, third).setup().get()};
    }

    @Test
    public void keysOtherThanBackGoOnToTheSystem() {
        for (Activity shell : shells("新闻")) {
            // Every shell returns false for a volume key, so the system still handles it.
            assertFalse(shell.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        }
    }

    @Test
    public void titleWithAnApostropheIsShown() {
        // Index 1 is the NewWebActivity, whose title comes from titleName unchanged, apostrophe
        // included.
        assertEquals("Xi'an 支部", title(shells("Xi'an 支部")[1]).toString());
    }

    /** A picked contact reaches the page whole, whatever its name holds. */
    @Test
    public void pickedContactWithAnApostropheReachesThePage() throws Exception {
        // The picker's result is JSON whose msg field holds an escaped JSON string with an
        // apostrophe.
        String people = "{\"msg\":\"[{\\\"name\\\":\\\"O'Neil\\\"}]\",\"code\":0}";
        String prefix = "javascript:nativeFunctionUpdatePageAfterSelectedPeople(";
        for (Activity shell : shells("新闻")) {
            bridge(shell).getPeopleData("token-zhangsan");
            // getPeopleData starts the picker. Its result is fed back with a "people" extra.
            shadowOf(shell).receiveResult(shadowOf(shell).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("people", people));
            String js = page(shell).getLastEvaluatedJavascript();
            // Cutting the prefix and the closing ")" leaves the script's argument. Parsed as a
            // JSON array element, it must equal the original text, so the shell passed it as an
            // escaped JS string literal.
            assertEquals(people, new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0));
        }
    }

    @Test
    public void webBrowseOpensATitledPage() {
        WebActivity web = launch();
        bridge(web).webBrowse("{\"url\":\"file:///android_asset/dist/index.html#/help\",\"titleName\":\"帮助\"}");
        WebBrowseActivity browse = open(web, WebBrowseActivity.class);
        assertEquals("帮助", title(browse).toString());
        assertEquals("file:///android_asset/dist/index.html#/help", page(browse).getLastLoadedUrl());
    }

    @Test
    public void meetingDataIsSyncedToPioneerAndBack() {
        WebActivity web = launch();
        bridge(web).synchronousDataToPioneer("not json");
        // Input that is not JSON only gets a toast.
        assertEquals("会议数据格式出错，无法同步", ShadowToast.getTextOfLatestToast());
        bridge(web).synchronousDataToPioneer("{\"token\":\"token-zhangsan\",\"data\":\"{\\\"meetId\\\":7}\"}");
        // Valid input starts an activity for a result. Its url is WORK_LOCAL_URL plus env=pro and
        // the given token.
        Intent intent = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Constants.WORK_LOCAL_URL + "?env=pro&token=token-zhangsan", intent.getStringExtra("url"));
        // Built from the same intent, since Robolectric does not start the activity itself.
        SynchronousPioneerActivity sync = Robolectric.buildActivity(SynchronousPioneerActivity.class, intent).setup().get();
        assertEquals("同步数据到E先锋", title(sync).toString());
        // This shell registers an EPioneerScriptInterface under the same bridge name.
        EPioneerScriptInterface pioneer = (EPioneerScriptInterface) page(sync).getJavascriptInterface("androidJSBridge");
        // getMeetingData answers with the data string passed to synchronousDataToPioneer, quoted,
        // through a loaded URL.
        pioneer.getMeetingData();
        idle();
        assertEquals("javascript:if(window.nativeFunctionMeetingData){window.nativeFunctionMeetingData(\"{\\\"meetId\\\":7}\")}",
                page(sync).getLastLoadedUrl());
        // Finishing the sync sets RESULT_OK and closes the activity.
        pioneer.finishSynchronousDataToPioneer("{\"code\":0}");
        idle();
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        // Handing that result back makes the launcher pass the result JSON to
        // nativeFunctionSynchronousDataToAfterUpload.
        shadowOf(web).receiveResult(intent, Activity.RESULT_OK, shadowOf(sync).getResultIntent());
        assertEquals("javascript:nativeFunctionSynchronousDataToAfterUpload(\"{\\\"code\\\":0}\")", page(web).getLastEvaluatedJavascript());
    }

    /** System.exit throws instead, for the test to see. */
    private static void noExit(Runnable run, int status) {
        // The replacement allows every permission and throws only on exit, with the status in the
        // message.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                throw new SecurityException("exit " + code);
            }
        });
        try {
            run.run();
            // Reached only if run returned without calling System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit " + status, e.getMessage());
        } finally {
            // Always put back, so the next test can exit normally.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void backWalksTheHistoryThenTwiceExits() {
        WebActivity web = launch();
        // While the page can go back, Back walks its history instead of exiting.
        page(web).setCanGoBack(true);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page(web).getGoBackInvocations());
        page(web).setCanGoBack(false);
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no history, the first Back only shows a toast. A second Back right after exits with
        // status 0.
        idle();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        noExit(() -> web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)), 0);
    }

    /** Robolectric creates no CaocInitProvider: the crash handler is installed as that provider would. */
    @Test
    public void crashShowsCrashActivity() {
        WebActivity web = launch();
        // Installing the handler replaces the JVM's default one, which tearDown restores.
        CustomActivityOnCrash.install(app);
        // An uncaught exception exits with status 10, after starting CrashActivity with the
        // error's message.
        noExit(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom")), 10);
        CrashActivity crash = open(web, CrashActivity.class);
        assertTrue(((TextView) crash.findViewById(R.id.tv_crash_message)).getText().toString().contains("boom"));
    }
}
