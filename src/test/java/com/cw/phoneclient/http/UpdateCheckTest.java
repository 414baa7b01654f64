/*
 * Drives the XUpdate version check against the local TestServer and checks both of its outcomes.
 * setUp clears FileProvider's cached roots, resets the served update.json, builds a plain Activity
 * and configures XUpdate with a listener that adds every UpdateError to failures. update starts a
 * check from that activity. await polls a condition, draining the main looper between polls, until
 * the condition gives a non-null value or ten seconds pass. One test confirms the dialog and
 * follows the download to the install intent; the other serves an equal version code and then a
 * failing path, and reads the failure codes in order.
 */
package com.cw.phoneclient.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.cw.appserver.TestServer;
import com.cw.phoneclient.web.constant.Constants;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check WebActivity starts: version record → dialog → apk to the installer, or 2004. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Filled by XUpdate's failure listener in the order errors arrive; the second test reads
     * entries 0 and 1 by position, so a stray earlier failure would shift them.
     */
    private final List<UpdateError> failures = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /**
     * FileProvider keeps the roots it resolved first in a static map, but Robolectric gives each test other
     * directories: cleared before and after, so that this test and any other FileProvider user run in any order.
     */
    private static void clearFileProviderRoots() throws Exception {
        // Reads the private static field by reflection; if FileProvider has no field of this name,
        // getDeclaredField throws and every test in the class fails in setUp.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
        // Called with null in both setUp and tearDown, so the body the second test sets through
        // the same call does not carry into the next test.
        TestServer.set("update.json", null);
        // setup() takes the activity through create, start and resume, so XUpdate has a live
        // activity to show its dialog on.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as MyApplication.initUpdateFun configures it
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)
                .isGet(true)
                .isAutoMode(false)
                .param("versionCode", UpdateUtils.getVersionCode(app))
                .param("appKey", app.getPackageName())
                .setOnUpdateFailureListener(failures::add)
                .supportSilentInstall(false)
                .setIUpdateHttpService(new OKHttpUpdateHttpService())
                .init(app);
    }

    @After
    public void tearDown() throws Exception {
        clearFileProviderRoots();
        TestServer.set("update.json", null);
    }

    private void update(String url) {
        XUpdate.newBuild(activity).updateUrl(url).update();
    }

    private <T> T await(Callable<T> what) throws Exception {
        // Wall-clock deadline of 10000 ms; each pass sleeps 20 ms so the HTTP threads can
        // progress, then idles the main looper so callbacks posted there, such as showing the
        // dialog, run.
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = what.call()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the deadline passed while the callable still returned null.
        assertNotNull(result);
        return result;
    }

    @Test
    public void newerVersionShowsTheDialogAndItsConfirmHandsTheApkToTheInstaller() throws Exception {
        update(Constants.UPDATE_REQUEST_URL); // the server's update.json: VersionCode 74, the installed app 73

        // getLatestAlertDialog stays null until XUpdate has fetched the record and shown its
        // prompt, which is what await waits for.
        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("发现新版本 1.7.8", shadowOf(dialog).getTitle());
        assertEquals("1. 修复已知问题\n2. 优化使用体验", shadowOf(dialog).getMessage());
        // Confirming starts the apk download; the installer intent only appears after that
        // download completes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // getNextStartedActivity removes the intent it returns and gives null until XUpdate has
        // started the installer.
        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The content URI is built by FileProvider from the package authority and a cache root,
        // which is why its static root cache is cleared around each test.
        assertEquals("content://com.cw.phoneclient/cache/phoneclient-1.7.8.apk", install.getData().toString());
        // Compares the downloaded file in the app cache byte for byte with the apk the test server
        // serves from the stubs directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/cw/appserver/data/phoneclient-1.7.8.apk")),
                Files.readAllBytes(new File(app.getCacheDir(), "phoneclient-1.7.8.apk").toPath()));
        assertEquals(0, failures.size());
    }

    @Test
    public void sameVersionReports2004AndAFailedRequestItsError() throws Exception {
        // VersionCode 73 equals the installed app's code, so XUpdate finds no newer version and
        // shows no dialog.
        TestServer.set("update.json", "{\"Code\":0,\"UpdateStatus\":1,\"VersionCode\":73,\"VersionName\":\"1.0.7.7\","
                + "\"ModifyContent\":\"\",\"DownloadUrl\":\"/download/apk/phoneclient-1.7.8.apk\",\"ApkSize\":1,\"ApkMd5\":\"\"}");
        update(Constants.UPDATE_REQUEST_URL);
        // The ternary turns an empty list into null so await keeps polling; the first failure must
        // be CHECK_NO_NEW_VERSION.
        assertEquals(UpdateError.CHECK_NO_NEW_VERSION, (int) await(() -> failures.isEmpty() ? null : failures.get(0).getCode()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // This URL is expected to fail as a request, so a second failure is appended after the
        // first.
        update(Constants.URL + "/download/apk/none.json");
        assertEquals(UpdateError.CHECK_NET_REQUEST, (int) await(() -> failures.size() < 2 ? null : failures.get(1).getCode()));
    }
}
