package com.cw.phoneclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;
import com.cw.phoneclient.web.view.X5WebView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** Test support: the launcher as the system starts it, its page, the page's androidJSBridge, the main looper. */
public final class Shell {

    private Shell() {
    }

    /** The launcher as the system starts it (the first-open consent shows on a first launch). */
    public static WebActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WebActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, launcher).setup().get();
    }

    /** The launcher past the first-open consent, as a user gets there. */
    public static WebActivity launch() {
        WebActivity web = start();
        // the consent is the first dialog with a confirm button (an update found by an earlier test's SDKs may follow it)
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_dialog_confirm) != null) {
                dialog.findViewById(R.id.tv_dialog_confirm).performClick();
                break;
            }
        }
        idle();
        return web;
    }

    /** Starts the activity the given one started last, which must be of the given type. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static ShadowWebView page(Activity activity) {
        return shadowOf((android.webkit.WebView) ((X5WebView) activity.findViewById(R.id.web_view)).getView());
    }

    public static MyJavaScriptInterface bridge(Activity activity) {
        return (MyJavaScriptInterface) page(activity).getJavascriptInterface("androidJSBridge");
    }

    /** Lets work handed to other threads post back to the main thread. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (a server reply, say), for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
