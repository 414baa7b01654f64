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

import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.utils.UpdateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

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

    private final List<UpdateError> failures = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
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
        server.shutdown();
    }

    private void serveRecord(int versionCode) {
        server.enqueue(new MockResponse().setBody("{\"Code\":0,\"UpdateStatus\":1,\"VersionCode\":" + versionCode
                + ",\"VersionName\":\"1.0.7.8\",\"ModifyContent\":\"修复问题\",\"DownloadUrl\":\""
                + server.url("/download/apk/phoneclient.apk") + "\",\"ApkSize\":4,\"ApkMd5\":\"\"}"));
    }

    private void update() {
        XUpdate.newBuild(activity).updateUrl(server.url("/download/apk/update.json").toString()).update();
    }

    private <T> T await(Callable<T> what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T result;
        while ((result = what.call()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result);
        return result;
    }

    @Test
    public void newerVersionShowsTheDialogAndItsConfirmHandsTheApkToTheInstaller() throws Exception {
        byte[] apk = {'P', 'K', 3, 4};
        serveRecord(74);
        server.enqueue(new MockResponse().setBody(new Buffer().write(apk)));
        update();

        AlertDialog dialog = await(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("/download/apk/update.json?versionCode=73&appKey=com.cw.phoneclient",
                server.takeRequest().getPath());
        assertEquals("修复问题", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent install = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.cw.phoneclient/cache/phoneclient.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getCacheDir(), "phoneclient.apk").toPath()));
        assertEquals(0, failures.size());
    }

    @Test
    public void sameVersionReports2004AndAFailedRequestItsError() throws Exception {
        serveRecord(73);
        update();
        assertEquals(UpdateError.CHECK_NO_NEW_VERSION, (int) await(() -> failures.isEmpty() ? null : failures.get(0).getCode()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        server.enqueue(new MockResponse().setResponseCode(404));
        update();
        assertEquals(UpdateError.CHECK_NET_REQUEST, (int) await(() -> failures.size() < 2 ? null : failures.get(1).getCode()));
    }
}
