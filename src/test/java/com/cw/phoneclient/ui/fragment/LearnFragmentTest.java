/*
 * Tests how the page earns points by learning. learnWebGetIntegral and learnDocGetIntegral hide
 * the shell's web view behind a fragment that shows a web page or a downloaded document. After the
 * given number of seconds the shell evaluates nativeFunctionUpdatePageAfterLearnType with the id
 * and type "1". Before each test the static click time and FileProvider's root cache are reset,
 * the local server starts, a shell is launched and storage permissions are granted. Time is moved
 * with ShadowLooper.idleMainLooper, so the report can be pinned to the exact second.
 */
package com.cw.phoneclient.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.cw.appserver.TestServer;
import com.cw.phoneclient.R;
import com.cw.phoneclient.Shell;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.helper.DoubleClickHelper;
import com.cw.phoneclient.ui.activity.NewWebActivity;
import com.cw.phoneclient.util.FileUtils;
import com.cw.phoneclient.web.view.X5WebView;
import com.hjq.bar.TitleBar;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Learning for points: the page's learnWebGetIntegral / learnDocGetIntegral, the fragment in the shell, the points back to the page. */
@RunWith(RobolectricTestRunner.class)
public class LearnFragmentTest {

    /**
     * What the shell evaluates for id "7" once its time is up.
     */
    private static final String REPORT = "javascript:nativeFunctionUpdatePageAfterLearnType(\"{\\\"id\\\":\\\"7\\\",\\\"type\\\":\\\"1\\\"}\")";

    /**
     * Captured as each test instance is made, and put back in tearDown.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * One test replaces the launcher with a NewWebActivity here, so the helpers check that shell
     * instead.
     */
    private MyActivity shell;

    /** DoubleClickHelper keeps its last call in a static, read against a clock that each test starts anew. */
    private static void forgetClicks() throws Exception {
        Field last = DoubleClickHelper.class.getDeclaredField("sLastTime");
        last.setAccessible(true);
        // A time far below any clock reading, so a test's first click is never taken as the second
        // of a pair.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Before
    public void setUp() throws Exception {
        forgetClicks();
        // FileProvider keeps the storage roots it first saw, and each test has other ones: it finds them anew
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        TestServer.start();
        shell = Shell.launch();
        // The document flow writes a file and opens it, which needs both storage permissions.
        shadowOf(shell.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the SDKs the consent starts take it over
        forgetClicks();
    }

    /**
     * The learning fragment is showing exactly when its container is visible and the web view is
     * gone.
     */
    private Fragment shown() {
        Fragment fragment = shell.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals(View.VISIBLE, shell.findViewById(R.id.fragment).getVisibility());
        assertEquals(View.GONE, shell.findViewById(R.id.web_view).getVisibility());
        return fragment;
    }

    /** After time seconds (and not before) the page is told {"id":id,"type":"1"}. */
    private void assertReportedAfter(int seconds) {
        // For 30 seconds: nothing is reported after 29, and the report is evaluated at 30.
        ShadowLooper.idleMainLooper(seconds - 1, TimeUnit.SECONDS);
        assertNoReport();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(REPORT, Shell.page(shell).getLastEvaluatedJavascript());
    }

    private void assertNoReport() {
        assertFalse(String.valueOf(Shell.page(shell).getLastEvaluatedJavascript()).contains("nativeFunctionUpdatePageAfterLearnType"));
    }

    /** The fragment's title-bar back shows the page again. */
    private void closeWithTitleBarBack(Fragment fragment) {
        ((TitleBar) ((ViewGroup) fragment.getView()).getChildAt(0)).getLeftView().performClick();
        // Closing the fragment shows the web view again and removes the fragment from the
        // container.
        Shell.idle();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.web_view).getVisibility());
        assertEquals(View.GONE, shell.findViewById(R.id.fragment).getVisibility());
        assertNull(shell.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    @Test
    public void aWebPageEarnsItsPointsOnceLoaded() {
        assertTrue(Shell.bridge(shell).learnWebGetIntegral("{\"url\":\"https://learn.example/a.html\",\"time\":30,\"id\":\"7\"}"));
        Shell.idle();
        LearnWebFragment fragment = (LearnWebFragment) shown();
        WebView web = (WebView) ((X5WebView) fragment.getView().findViewById(R.id.learn_web_view)).getView();
        assertEquals("https://learn.example/a.html", shadowOf(web).getLastLoadedUrl());
        // Sixty seconds pass before the page finishes loading and bring no report, so the count
        // starts only at progress 100.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNoReport(); // nothing before the page has loaded
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertReportedAfter(30);
        closeWithTitleBarBack(fragment);
    }

    /** A view destroyed and made again (the fragment detached and attached back) still earns the points. */
    @Test
    public void aViewMadeAgainEarnsItsPointsOnceLoaded() {
        assertTrue(Shell.bridge(shell).learnWebGetIntegral("{\"url\":\"https://learn.example/a.html\",\"time\":30,\"id\":\"7\"}"));
        Shell.idle();
        Fragment fragment = shown();
        // Detaching and attaching destroys and rebuilds the view, so the WebView is looked up
        // afresh afterwards.
        shell.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        shell.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        WebView web = (WebView) ((X5WebView) fragment.getView().findViewById(R.id.learn_web_view)).getView();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertReportedAfter(30);
    }

    @Test
    public void aDocumentIsFetchedFromTheServerAndEarnsItsPoints() throws Exception {
        // The download goes to the TBS file directory under the given fileName.
        File file = new File(FileUtils.getTBSFileDir(shell), "用户协议.html");
        assertTrue(Shell.bridge(shell).learnDocGetIntegral("{\"filePath\":\"" + System.getProperty("phoneclient.server")
                + "/xy.html\",\"time\":20,\"fileName\":\"用户协议.html\",\"id\":\"7\"}"));
        Shell.idle();
        LearnDocFragment fragment = (LearnDocFragment) shown();
        byte[] served = Files.readAllBytes(Paths.get(TestServer.class.getResource("data/xy.html").toURI()));
        // The download runs off the main thread, so the test polls until the file reaches the
        // served size.
        Shell.await(() -> file.length() == served.length);
        Shell.idle();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        // shown by the system's viewer for its type
        Intent view = shadowOf(shell).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());
        // The data URI resolves through the content resolver to the same bytes as the downloaded
        // file.
        try (InputStream in = shell.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
        assertReportedAfter(20);
        closeWithTitleBarBack(fragment);
    }

    @Test
    public void aDocumentThatCannotBeFetchedIsToldAndEarnsNothing() throws Exception {
        // in a window the page opens (openNewWebPage)
        assertTrue(Shell.bridge(shell).openNewWebPage("{\"url\":\"file:///android_asset/dist/index.html#/learn\",\"titleName\":\"学习\"}"));
        // From here the helpers read the new window's shell.
        shell = Shell.open(shell, NewWebActivity.class);
        // The server does not serve none.pdf, so the download fails.
        assertTrue(Shell.bridge(shell).learnDocGetIntegral("{\"filePath\":\"" + System.getProperty("phoneclient.server")
                + "/none.pdf\",\"time\":5,\"fileName\":\"none.pdf\",\"id\":\"7\"}"));
        Shell.idle();
        shown();
        Shell.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("文件下载失败，无法打开。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the failure dialog closes the fragment and shows the page again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shell.idle();
        assertEquals(View.VISIBLE, shell.findViewById(R.id.web_view).getVisibility());
        // Ten seconds is twice the requested time, and still nothing is reported.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertNoReport();
    }
}
