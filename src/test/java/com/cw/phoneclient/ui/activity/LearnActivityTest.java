/*
 * Drives the two learning screens under Robolectric and checks the reading time they hand back.
 * Each test builds LearnActivity or LearnWebActivity from an intent carrying the learn page URL.
 * Then load/loaded confirm that URL reached the web view and report progress 100 through its
 * chrome client, which is the moment the tests treat as the start of timing. The first test
 * follows the whole round trip, from the shell's bridge call to the JavaScript the shell evaluates
 * with the formatted time. The others cover the back key against page history, closing before the
 * page loaded, and LearnWebActivity's countdown across a pause and resume.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;


import com.cw.phoneclient.R;
import com.cw.phoneclient.Shell;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.web.view.X5WebView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Timed reading (LearnActivity, as the page starts it) and the timed page (LearnWebActivity). */
@RunWith(RobolectricTestRunner.class)
public class LearnActivityTest {

    /**
     * The same string is sent as the "url" extra and expected as the last loaded URL, so the
     * activity must load exactly the extra it was given.
     */
    private static final String URL = "file:///android_asset/dist/index.html#/learn";

    /**
     * Captured when the test instance is built, before any activity runs, so tearDown restores the
     * handler that was in place before this test.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the SDKs the consent starts take it over
    }

    /** Starts the activity as its caller does and lets the engine report the page loaded. */
    private static <T extends MyActivity> T load(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume, so the web view exists and
        // has been told to load before loaded() inspects it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        loaded(activity);
        return activity;
    }

    private static void loaded(Activity activity) {
        WebView web = web(activity);
        // Fails before any timing is checked if the activity loaded some other page.
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Progress 100 is what the tests use as "page loaded";
        // closedBeforeItsPageLoadedGivesNoTime skips this call and gets a time of 0.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
    }

    private static Intent start(Class<?> type) {
        // Only the URL is set here; the LearnWebActivity tests add their "time" extra on top.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("url", URL);
    }

    private static WebView web(Activity activity) {
        // The X5WebView holder is unwrapped and its view cast to the platform WebView, so that
        // shadowOf can reach its load and history records.
        return (WebView) ((X5WebView) activity.findViewById(R.id.learn_web_view)).getView();
    }

    /** The page's learningDocument(url): LearnActivity for request 1002, back 1.2 s after the page loaded, the time written out to the page. */
    @Test
    public void thePageGetsTheTimeSinceItsPageLoaded() throws Exception {
        WebActivity shell = Shell.launch();
        assertTrue(Shell.bridge(shell).learningDocument(URL));
        ShadowActivity.IntentForResult learn = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(1002, learn.requestCode);
        // Built from the intent the shell actually started, so the extras the shell set are the
        // ones under test, not those of start().
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, learn.intent).setup().get();
        assertEquals("学习", activity.getTitleBar().getTitleView().getText().toString());
        Thread.sleep(1000); // not counted: the page is still loading
        // Marked after the one-second sleep, so elapsed covers only the time since load; a time
        // that included loading would exceed elapsed and fail the upper bound below.
        long loaded = System.currentTimeMillis();
        loaded(activity);
        Thread.sleep(1200);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        long elapsed = System.currentTimeMillis() - loaded;
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        long time = shadowOf(activity).getResultIntent().getLongExtra("time", 0);
        // For example, with elapsed 1250, a time of 1234 passes; 1100 would be too short and 2240
        // would show the loading second was counted.
        assertTrue(time + " of " + elapsed, time >= 1200 && time <= elapsed);
        // Delivers the result to the shell as the system would, so the shell's own result handling
        // builds the page call.
        shadowOf(shell).receiveResult(learn.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // Worked cases of the expected text: 1234 ms becomes "1秒234毫秒", while 2000 ms becomes just
        // "2秒" because a zero remainder drops the second part.
        assertEquals("javascript:nativeFunctionUpdatePageAfterLearn(\"" + time / 1000 + "秒" + (time % 1000 == 0 ? "" : time % 1000 + "毫秒") + "\")",
                Shell.page(shell).getLastEvaluatedJavascript());
    }

    @Test
    public void backWalksThePageHistoryAndTitleBarBackCloses() throws Exception {
        LearnActivity activity = load(LearnActivity.class, start(LearnActivity.class));
        // Two history entries let the web view go back, so the back key should step back in the
        // page instead of closing.
        shadowOf(web(activity)).pushEntryToHistory(URL);
        shadowOf(web(activity)).pushEntryToHistory(URL + "/2");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        // One key press gives exactly one goBack.
        assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
        Thread.sleep(300);
        // The title bar's left view closes even though page history remains, and the time covers
        // at least the 300 ms slept after load.
        activity.getTitleBar().getLeftView().performClick();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getLongExtra("time", 0) >= 300);
    }

    @Test
    public void closedBeforeItsPageLoadedGivesNoTime() {
        // No loaded() call, so the page never reports progress 100.
        LearnActivity activity = Robolectric.buildActivity(LearnActivity.class, start(LearnActivity.class)).setup().get();
        activity.getTitleBar().getLeftView().performClick();
        // The default of -1 tells a missing extra apart from a written 0.
        assertEquals(0, shadowOf(activity).getResultIntent().getLongExtra("time", -1));
    }

    @Test
    public void timedPageSetsItsResultAfterItsTime() {
        // A "time" of 5 is treated as seconds, as the looper steps below show.
        LearnWebActivity activity = load(LearnWebActivity.class, start(LearnWebActivity.class).putExtra("time", 5));
        // Four seconds of the paused main-looper clock leave the result at RESULT_CANCELED, an
        // activity's default before any setResult.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The fifth second reaches the 5 s mark and the result is set.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("time"));
    }

    /** Left for a moment (another app, a call) and back: the page stays and the result is still set. */
    @Test
    public void timedPageLeftBrieflyStillSetsItsResult() {
        ActivityController<LearnWebActivity> controller = Robolectric.buildActivity(LearnWebActivity.class,
                start(LearnWebActivity.class).putExtra("time", 5)).setup();
        loaded(controller.get());
        // A full stop-and-restart cycle happens before any time passes; the countdown must still
        // fire afterwards, and the web view must not be destroyed by it.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertFalse(shadowOf(web(controller.get())).wasDestroyCalled());
    }
}
