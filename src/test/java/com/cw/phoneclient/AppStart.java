package com.cw.phoneclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.providers.calendar.CalendarProvider;
import com.cw.appserver.TestServer;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.web.view.X5WebView;
import com.hjq.bar.TitleBar;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app's host here (README's start command), not a test: starts the app-server stand-in and the app, launches
 * the launcher activity, saves a PNG of its window, then calls the page's androidJSBridge for each line read, such as
 * getNativeVersion() or setTitleBar({"show":1,...}), and prints what the app sends back to the page. "back" presses
 * the back key; "wait SECONDS" lets that much time pass for the app. As on a phone: started activities are brought to
 * the front and finished ones closed, their results handed back; a web view on screen reports each new page as
 * loaded; external storage is mounted; activities handed to the system (no component) are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /** Per page: the last script and javascript: URL printed, and the page's own URL. */
    private final Map<android.webkit.WebView, String[]> sent = new HashMap<>();
    /** Per web view on screen: the last page it was told it had loaded. */
    private final Map<android.webkit.WebView, String> loaded = new HashMap<>();
    private Toast toast;
    private Dialog dialog;

    @Test
    public void run() throws Exception {
        TestServer.start();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("app: " + app.getClass().getName());
        // the user allows what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // the first-open consent: the user agrees
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing() && consent.findViewById(R.id.tv_dialog_confirm) != null) {
            settle();
            consent.findViewById(R.id.tv_dialog_confirm).performClick();
        }
        settle();
        String png = "target/start.png";
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved: " + png);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            line = line.trim();
            try {
                if (line.equals("back")) {
                    // to the screen's dialog in front, else to the screen
                    Dialog front = ShadowDialog.getLatestDialog();
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (front != null && front.isShowing() && owner(front) == top()) {
                            front.dispatchKeyEvent(key);
                        } else {
                            top().dispatchKeyEvent(key);
                        }
                    }
                } else if (line.startsWith("wait ")) {
                    // time passes for the app, the real clock and the main looper's, while the looper runs
                    long now = System.currentTimeMillis(), end = now + (long) (Double.parseDouble(line.substring(5)) * 1000);
                    while (now < end) {
                        Thread.sleep(Math.min(50, end - now));
                        long then = now;
                        now = System.currentTimeMillis();
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
                    }
                } else if (line.contains("(") && line.endsWith(")")) {
                    call(line.substring(0, line.indexOf('(')).trim(), line.substring(line.indexOf('(') + 1, line.length() - 1).trim());
                } else if (!line.isEmpty()) {
                    System.out.println("? name(argument), back or wait SECONDS");
                    continue;
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    /** Calls the bridge method as the page's JavaScript would: one string argument (JSON text, or a quoted string), or none. */
    private void call(String name, String arg) throws Exception {
        Object bridge = shadowOf(web()).getJavascriptInterface("androidJSBridge");
        for (Method m : bridge.getClass().getMethods()) {
            boolean none = arg.isEmpty();
            if (m.getName().equals(name) && m.getParameterCount() == (none ? 0 : 1)) {
                if (arg.startsWith("\"")) {
                    arg = new JSONArray("[" + arg + "]").getString(0);
                }
                Object result = none ? m.invoke(bridge) : m.invoke(bridge, arg);
                System.out.println("returned: " + result);
                return;
            }
        }
        System.out.println("no bridge method " + name);
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(type, intent).setup());
        requestCodes.put(stack.peek().get(), requestCode);
    }

    /** Runs the main looper and other threads' posts until the screen stays put, then prints the foreground and the page calls. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 10 && !stack.isEmpty(); quiet++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null) {
                launch(next.intent, next.requestCode);
                quiet = 0;
            } else if (next != null) {
                Intent shown = Intent.ACTION_CHOOSER.equals(next.intent.getAction()) ? next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
                System.out.println("to the system: " + shown.getAction() + " " + shown.getType() + " " + shown.getData());
            }
            if (!stack.isEmpty()) {
                reportLoads(top().getWindow().getDecorView());
            }
            for (ActivityController<? extends Activity> done : stack.toArray(new ActivityController[0])) {
                if (done.get().isFinishing()) {
                    boolean wasTop = done == stack.peek();
                    stack.remove(done);
                    (wasTop ? done.pause().stop() : done).destroy();
                    if (wasTop && !stack.isEmpty()) {
                        // as on a phone: restarted and started, then the result, then resumed
                        stack.peek().restart();
                        if (requestCodes.get(done.get()) >= 0) {
                            shadowOf(top()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                        }
                        stack.peek().resume();
                    }
                    quiet = 0;
                }
            }
        }
        if (stack.isEmpty()) {
            System.out.println("foreground: none (the app has closed)");
            return;
        }
        android.webkit.WebView view = web();
        TitleBar bar = top() instanceof MyActivity ? ((MyActivity) top()).getTitleBar() : null;
        if (view != null) {
            String js = shadowOf(view).getLastEvaluatedJavascript(), url = shadowOf(view).getLastLoadedUrl();
            String[] seen = sent.containsKey(view) ? sent.get(view) : new String[3];
            if (url != null && !url.startsWith("javascript:")) {
                seen[2] = url;
            }
            System.out.println("foreground: " + top().getClass().getSimpleName() + ", page: " + seen[2]
                    + (bar == null ? "" : ", title: " + bar.getTitleView().getText()));
            if (js != null && !js.equals(seen[0])) {
                System.out.println("to the page: " + js);
            }
            if (url != null && url.startsWith("javascript:") && !url.equals(seen[1])) {
                System.out.println("to the page: " + url);
            }
            sent.put(view, new String[] {js, url, seen[2]});
        } else {
            System.out.println("foreground: " + top().getClass().getSimpleName());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            StringBuilder texts = new StringBuilder();
            texts(latest.getWindow().getDecorView(), texts);
            System.out.println("dialog:" + texts);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Tells each web view on screen that has a new page (not a javascript: call) that the page has loaded, as a phone's does. */
    private void reportLoads(View view) {
        if (view instanceof android.webkit.WebView && view.isShown()) {
            String url = shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
            if (url != null && !url.startsWith("javascript:") && !url.equals(loaded.put((android.webkit.WebView) view, url))) {
                // the page-load callbacks Robolectric runs for a load after performSuccessfulPageLoadClientCallbacks()
                ReflectionHelpers.callInstanceMethod(shadowOf((android.webkit.WebView) view), "performSuccessfulPageLoad", ClassParameter.from(String.class, url));
            } else if (url != null && url.startsWith("javascript:") && loaded.containsKey(view)) {
                // a phone's getUrl() stays on the page through javascript: calls; Robolectric's gives the call
                ReflectionHelpers.setField(shadowOf((android.webkit.WebView) view), "originalUrl", loaded.get(view));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                reportLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private android.webkit.WebView web() {
        X5WebView x5 = top().findViewById(R.id.web_view);
        return x5 == null ? null : (android.webkit.WebView) x5.getView();
    }

    /** The activity a dialog was made for. */
    private static Context owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
