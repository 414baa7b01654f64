/*
 * Runs the shell's upload, document, network-status and mourning bridge calls against TestServer
 * and checks what the shell starts and which page function it calls back. A test calls bridge() to
 * advance the clock and record the last evaluated script as mark, and started() waits for the
 * screen the shell opens for a given request code. Then answer() or returnTo() delivers that
 * screen's result, and reply() waits for a new call to the named page function and parses its one
 * JSON argument. Pictures are JPEG files generated in the cache directory, and uploaded bytes are
 * fetched back from the server by URL and compared. setUp and tearDown reset static state that
 * would otherwise carry over between tests: FileProvider's root cache, the picker's last tap time,
 * the server's LOCAL_SERVER and mourning.json settings, and the default uncaught-exception
 * handler.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.cw.appserver.TestServer;
import com.cw.phoneclient.R;
import com.cw.phoneclient.Shell;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;
import com.cw.phoneclient.web.view.X5WebView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher shell's uploads, documents, network status and mourning mode, from the page's bridge against the
 * app-server stand-in (its myConfig names itself as the intranet file server, reached by /system/bin/ping).
 * The picker, camera, file chooser and cropper's gestures are the user's: their results go to onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Base URL of the server, given to the JVM as a system property; the download URLs below are
     * built on it.
     */
    private static final String SERVER = System.getProperty("phoneclient.server");
    /**
     * The exact reply each job gives when the file server cannot be reached, compared as the text
     * of the parsed reply.
     */
    private static final String WARNING = "{\"msg\":\"请切换到内网使用\",\"code\":-1}";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read in setUp, before TestServer starts and the shell launches, so tearDown restores the
     * handler from before anything this test started.
     */
    private Thread.UncaughtExceptionHandler handler;
    /**
     * The shell in front; third() and the recreate test replace it, so every helper acts on
     * whichever shell is current.
     */
    private Activity web;
    /**
     * The script object that was last evaluated at the latest bridge() call; reply() compares by
     * reference to detect a newer call, and the size-limit test uses assertSame to prove there was
     * none.
     */
    private String mark;

    @Before
    public void setUp() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        TestServer.start();
        // All three permissions are granted so the picker, camera and chooser open without a
        // request; the file-input test later denies storage itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage reported as mounted so the shell's external-storage paths are usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a new process: the picker's double-tap guard has seen no tap (the clock restarts with each test)
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Cleared before the launch so the provider works out its roots for this test's
        // directories.
        clearFileProviderRoots();
        web = Shell.launch();
    }

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        clearFileProviderRoots();
        // Both overrides are set back to null so the next test does not inherit a changed file
        // server or mourning flag.
        TestServer.set("LOCAL_SERVER", null);
        TestServer.set("mourning.json", null);
    }

    /** FileProvider keeps the storage roots it first saw, and each test has other ones: it finds them anew. */
    private static void clearFileProviderRoots() {
        // The static cache is reached by reflection and emptied; the next Uri lookup then rebuilds
        // the roots from the current directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The shell for pages that ask for a third window, in front from now on. */
    private ActivityController<ThirdWebActivity> third() {
        // Opens the home page rather than the learn page used elsewhere.
        ActivityController<ThirdWebActivity> third = Robolectric.buildActivity(ThirdWebActivity.class,
                new Intent().putExtra("url", "file:///android_asset/dist/index.html#/home")).setup();
        // From here on, bridge(), reply() and started() all act on this third shell.
        web = third.get();
        return third;
    }

    /** The page's bridge, a second after the user's last tap (the picker ignores taps 600 ms apart). */
    private MyJavaScriptInterface bridge() {
        // Advancing the clock before every call also keeps two bridge calls within one test apart
        // in time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Taken before the call so that any script the call causes counts as new in reply().
        mark = Shell.page(web).getLastEvaluatedJavascript();
        return Shell.bridge(web);
    }

    /** The one argument of the page function the shell called after the last bridge call, parsed. */
    private JSONObject reply(String function) throws Exception {
        String prefix = "javascript:" + function + "(";
        Shell.await(() -> {
            String js = Shell.page(web).getLastEvaluatedJavascript();
            // The reference test (not equals) means a later call with the same text still counts
            // once it is a different string object.
            return js != mark && js != null && js.startsWith(prefix);
        });
        String js = Shell.page(web).getLastEvaluatedJavascript();
        // Worked example: for javascript:f("{\"code\":0}"), the prefix and final ")" are cut off,
        // the quoted literal is wrapped as a one-element JSON array, getString(0) yields
        // {"code":0}, and that text is parsed as the object.
        return new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0));
    }

    /** The screen the shell started for this request code. */
    private IntentForResult started(int requestCode) throws Exception {
        // Polls because the shell may start the screen from background work rather than at once.
        Shell.await(() -> shadowOf(web).peekNextStartedActivityForResult() != null);
        // Consumed here so the next started() sees the following screen; a wrong request code
        // fails on the next line.
        IntentForResult next = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    /** The picker started for this request code returns these pictures. */
    private void pick(int requestCode, File... pictures) throws Exception {
        answer(started(requestCode), Activity.RESULT_OK, picked(pictures));
    }

    /** The picker's result holding these pictures. */
    private static Intent picked(File... pictures) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (File picture : pictures) {
            LocalMedia media = LocalMedia.create();
            media.setPath(picture.getPath());
            // Both paths point at the same file, so the shell finds it whichever path it reads.
            media.setSandboxPath(picture.getPath());
            // Matches the JPEG files that picture() writes.
            media.setMimeType("image/jpeg");
            list.add(media);
        }
        // Packs the list into the result intent format the shell reads in its result handling.
        return PictureSelector.putIntentResult(list);
    }

    private void answer(IntentForResult request, int resultCode, Intent data) {
        shadowOf(web).receiveResult(request.intent, resultCode, data);
        // Lets the shell's handling of the result, and what it posts, finish before the test goes
        // on.
        Shell.idle();
    }

    /** The result in a phone's order: the shell, stopped behind the picker, is restarted and started, gets it, is resumed. */
    private void returnTo(IntentForResult request, int resultCode, Intent data) {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(web);
        phone.callActivityOnStop(web);
        phone.callActivityOnRestart(web);
        phone.callActivityOnStart(web);
        // The result arrives after onRestart and onStart but before onResume, so anything the
        // shell resets while stopped or restarting has already run when it handles the result.
        shadowOf(web).receiveResult(request.intent, resultCode, data);
        phone.callActivityOnResume(web);
        Shell.idle();
    }

    /** The page's file input (input type=file) asks for pictures. */
    private void fileInput(ValueCallback<Uri[]> callback) {
        // Unwrapped to the platform WebView because the chrome client's file-chooser callback
        // takes one.
        WebView view = (WebView) ((X5WebView) web.findViewById(R.id.web_view)).getView();
        // Moves the clock on as bridge() does, since the file input opens the picker too.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The chooser parameters are passed as null, so the shell must answer without them.
        Shell.page(web).getWebChromeClient().onShowFileChooser(view, callback, null);
        Shell.idle();
    }

    /** The page asks for an icon and the user takes it with the camera. */
    private IntentForResult iconCamera() throws Exception {
        bridge().iconUpload("token-zhangsan");
        Shell.idle();
        // The popup opened by iconUpload offers camera and album; this taps camera, which the
        // shell starts with request code 1.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_camera).performClick();
        return started(1);
    }

    /** The cropper, run with the intent the shell gave it, returns its picture. */
    private File crop() throws Exception {
        IntentForResult request = started(UCrop.REQUEST_CROP);
        // The cropper really runs under Robolectric and sets RESULT_OK on its own, with no gesture
        // from the test.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        answer(request, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The cropped picture's file is taken from the output Uri in the cropper's result.
        return new File(UCrop.getOutput(shadowOf(cropper).getResultIntent()).getPath());
    }

    private File picture(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().setColor(Color.RED);
        // Fills the left half so the picture is not uniform; the tests only compare sizes and file
        // bytes.
        image.getGraphics().fillRect(0, 0, width / 2, height);
        File file = new File(app.getCacheDir(), name);
        // Written as JPEG; later checks compare whole file bytes or decoded sizes, never pixels.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            // Reads the whole response body; an error status makes openStream throw, which fails
            // the test.
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }

    private static void assertSize(byte[] jpeg, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image's dimensions, without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        // Compared as one "WxH" string so a failure shows both dimensions at once.
        assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    @Test
    public void uploadSendsPicturesToFileServerAndSavesTheirRecords() throws Exception {
        File a = picture("a.jpg", 40, 30);
        File b = picture("b.jpg", 30, 40);
        bridge().upload("token-zhangsan");
        // 1005 is the request code the upload call uses for its picker.
        pick(1005, a);
        JSONObject saved = reply("nativeFunctionUpdatePageAfterUpload");
        assertEquals(0, saved.getInt("code"));
        JSONObject record = saved.getJSONArray("attachments").getJSONObject(0);
        assertEquals("a.jpg", record.getString("name"));
        // The stored file must be byte-for-byte the picked one, downloaded with the server token
        // for this user.
        assertArrayEquals(Files.readAllBytes(a.toPath()), get(SERVER + "/preview/fastdfs/download/file?filePath="
                + record.getString("filePath") + "&serverToken=st-zhangsan"));

        bridge().upload("token-zhangsan");
        // Two pictures give two records in picking order, so b is at index 1.
        pick(1005, a, b);
        JSONArray records = reply("nativeFunctionUpdatePageAfterUpload").getJSONArray("attachments");
        assertEquals(2, records.length());
        assertArrayEquals(Files.readAllBytes(b.toPath()), get(SERVER + "/preview/fastdfs/download/file?filePath="
                + records.getJSONObject(1).getString("filePath") + "&serverToken=st-zhangsan"));
    }

    @Test
    public void networkStatusAndDocumentsNeedTheFileServer() throws Exception {
        bridge().getStatusNetwork("token-zhangsan");
        // The whole reply must match exactly, not just its code.
        assertEquals("{\"msg\":\"success\",\"code\":0}", reply("nativeFunctionNetWorkStatus").toString());

        bridge().switchPageToDocument("{\"filePath\":\"group1/M00/1.pdf\",\"flag\":false,\"fileName\":\"a.pdf\",\"domain\":\""
                + SERVER + "\",\"severToken\":\"st-zhangsan\"}");
        // Polled because the document preview is started only after the file server check.
        Shell.await(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent preview = shadowOf(web).getNextStartedActivity();
        assertEquals(FileOutputActivity.class.getName(), preview.getComponent().getClassName());
        // fileUrl is assembled from domain, the download path, filePath and the severToken value.
        assertEquals(SERVER + "/preview/fastdfs/download/file?filePath=group1/M00/1.pdf&serverToken=st-zhangsan",
                preview.getStringExtra("fileUrl"));
        assertEquals("a.pdf", preview.getStringExtra("fileName"));
        // Previews go to /Download/AppDocs/, while exports (below) go to its download/ subfolder.
        assertEquals("/Download/AppDocs/", preview.getStringExtra("path"));

        bridge().exportDocument("{\"filePath\":\"" + SERVER + "/upload/5.xlsx\",\"fileName\":\"b.xlsx\"}");
        Shell.idle();
        Intent export = shadowOf(web).getNextStartedActivity();
        assertEquals(FileOutputActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(SERVER + "/upload/5.xlsx", export.getStringExtra("fileUrl"));
        assertEquals("b.xlsx", export.getStringExtra("fileName"));
        assertEquals("/Download/AppDocs/download/", export.getStringExtra("path"));
    }

    @Test
    public void unreachableFileServerIsReportedToEachJob() throws Exception {
        // The .invalid top-level domain is reserved and never resolves, so the server is
        // unreachable.
        TestServer.set("LOCAL_SERVER", "http://file-server.invalid:8080");
        bridge().upload("token-zhangsan");
        assertEquals(WARNING, reply("nativeFunctionUpdatePageAfterUpload").toString());
        bridge().getStatusNetwork("token-zhangsan");
        assertEquals(WARNING, reply("nativeFunctionNetWorkStatus").toString());
        bridge().switchPageToDocument("{\"filePath\":\"group1/M00/1.pdf\",\"flag\":false,\"fileName\":\"a.pdf\","
                + "\"domain\":\"http://file-server.invalid:8080\",\"severToken\":\"st-zhangsan\"}");
        assertEquals(WARNING, reply("nativeFunctionDocumentStatus").toString());
        // With the server unreachable, the upload starts no picker.
        assertEquals(null, shadowOf(web).peekNextStartedActivityForResult());
    }

    @Test
    public void documentUploadStoresThePickedFile() throws Exception {
        File doc = new File(app.getCacheDir(), "报告.pdf");
        // A small file beginning like a PDF, with a non-ASCII name that must survive into the
        // record.
        Files.write(doc.toPath(), "%PDF-1.4 report".getBytes("UTF-8"));
        bridge().documentUpload("{\"token\":\"token-zhangsan\",\"number\":1,\"type\":1}");
        // 10401 is the document chooser's request code, opened with ACTION_OPEN_DOCUMENT.
        IntentForResult chooser = started(10401);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.intent.getAction());
        answer(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        JSONObject page = reply("nativeFunctionUpdateDocumentAfterUpload");
        assertEquals(0, page.getInt("code"));
        JSONObject record = page.getJSONArray("list").getJSONObject(0);
        assertEquals("报告.pdf", record.getString("name"));
        // The record's url must return exactly the bytes of the picked file.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), get(record.getString("url")));
    }

    @Test
    public void fileServerPageThatIsNotJsonIsReportedAsFailedUpload() throws Exception {
        TestServer.set("LOCAL_SERVER", SERVER + "/upload"); // its upload paths answer 404 with an empty body
        // Runs this case in the third shell.
        third();
        bridge().upload("token-zhangsan");
        pick(1005, picture("a.jpg", 40, 30));
        assertEquals(-1, reply("nativeFunctionUpdatePageAfterUpload").getInt("code"));
        // The latest dialog, shown during the upload, must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void documentOverTwoMegabytesIsRefusedWithATip() throws Exception {
        File big = new File(app.getCacheDir(), "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // One byte over 2 MiB; setLength extends the file without writing any data.
            f.setLength(2 * 1024 * 1024 + 1);
        }
        bridge().documentUpload("{\"token\":\"token-zhangsan\",\"number\":1,\"type\":1}");
        answer(started(10401), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals("文件大小不能超过2.00MB", ShadowToast.getTextOfLatestToast());
        Shell.idle();
        // The same script object as at the bridge call means no page function was called for the
        // refused file.
        assertSame(mark, Shell.page(web).getLastEvaluatedJavascript());
    }

    @Test
    public void iconFromCameraAndSignatureFromAlbumAreCroppedAndUploaded() throws Exception {
        File photo = picture("photo.jpg", 400, 300);
        bridge().iconUpload("token-zhangsan");
        Shell.idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_camera).performClick();
        IntentForResult camera = started(1);
        // Writes the photo to the Uri the shell put in EXTRA_OUTPUT, as a camera app would; the
        // result data is then null, as the next call passes.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        answer(camera, Activity.RESULT_OK, null);
        byte[] icon = Files.readAllBytes(crop().toPath());
        // A 400 by 300 photo comes back cropped to 150 by 150 for the icon; the signature below
        // comes out at 200 by 80.
        assertSize(icon, 150, 150);
        JSONObject page = reply("nativeFunctionIconAfterUpload");
        assertEquals(0, page.getInt("code"));
        assertArrayEquals(icon, get(page.getString("profile")));

        bridge().signatureUpload("token-zhangsan");
        Shell.idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo_album).performClick();
        // The album picker uses request code 0.
        pick(0, photo);
        byte[] signature = Files.readAllBytes(crop().toPath());
        assertSize(signature, 200, 80);
        page = reply("nativeFunctionSignatureAfterUpload");
        assertEquals(0, page.getInt("code"));
        // The signature's url sits inside the nested autograph object, unlike the icon's top-level
        // profile.
        assertArrayEquals(signature, get(page.getJSONObject("autograph").getString("url")));
    }

    @Test
    public void iconFromCameraInTheThirdShellIsCroppedAndUploaded() throws Exception {
        third();
        IntentForResult camera = iconCamera();
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(picture("photo.jpg", 400, 300).toPath()));
        }
        answer(camera, Activity.RESULT_OK, null);
        // The same camera-to-crop path has to work when the third shell is in front.
        assertSize(Files.readAllBytes(crop().toPath()), 150, 150);
        assertEquals(0, reply("nativeFunctionIconAfterUpload").getInt("code"));
    }

    @Test
    public void cameraCancelledOrReturningToARecreatedShellStartsNoCrop() throws Exception {
        ActivityController<ThirdWebActivity> third = third();
        IntentForResult camera = iconCamera();
        // A cancelled camera must not lead to a crop request.
        answer(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(web).peekNextStartedActivityForResult());
        // The recreated shell is a new instance; an OK result reaching it for the old request must
        // still start no crop.
        web = third.recreate().get();
        answer(camera, Activity.RESULT_OK, null);
        assertNull(shadowOf(web).peekNextStartedActivityForResult());
    }

    @Test
    public void activityPicturesGoToTheAppServer() throws Exception {
        // useCamera 0 and number 2; the picker for this call opens with request 1007.
        bridge().activityPictureUpload("{\"token\":\"token-zhangsan\",\"useCamera\":0,\"number\":2}");
        pick(1007, picture("a.jpg", 40, 30), picture("b.jpg", 30, 40));
        JSONObject page = reply("nativeFunctionUpdateActivityPictureAfterUpload");
        assertEquals(0, page.getInt("code"));
        JSONArray list = page.getJSONArray("list");
        assertEquals(2, list.length());
        // The sizes stay as uploaded, 40 by 30 and 30 by 40, so these pictures are neither cropped
        // nor resized.
        assertSize(get(list.getJSONObject(0).getString("url")), 40, 30);
        assertSize(get(list.getJSONObject(1).getString("url")), 30, 40);
    }

    @Test
    public void pageFileInputGetsThePickedPictures() throws Exception {
        // A one-element array lets the lambda store the Uris it is given.
        Uri[][] given = new Uri[1][];
        fileInput(uris -> given[0] = uris);
        // 889 is the request code the file input's picker uses.
        returnTo(started(889), Activity.RESULT_OK, picked(picture("a.jpg", 40, 30), picture("b.jpg", 30, 40)));
        assertEquals(2, given[0].length);
        assertNotNull(given[0][0]);
        assertNotNull(given[0][1]);
    }

    @Test
    public void pageFileInputIsAnsweredWithNoPicturesWhenNoneComes() throws Exception {
        Uri[][] given = new Uri[1][];
        fileInput(uris -> given[0] = uris);
        returnTo(started(889), Activity.RESULT_CANCELED, null);
        // A cancel is answered with an empty array, not null; a null would throw here instead of
        // failing the assertion.
        assertEquals(0, given[0].length);
        // storage refused: answered at once, so that the page's next file input opens
        given[0] = null;
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        fileInput(uris -> given[0] = uris);
        PermissionsRequest asked = shadowOf(web).getLastRequestedPermission();
        // Two denials, one for each storage permission requested.
        web.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Shell.idle();
        assertEquals(0, given[0].length);
    }

    @Test
    public void refusedTokenReachesThePage() throws Exception {
        bridge().upload("token-nobody");
        // The server's 401 reaches the page as the reply's code.
        assertEquals(401, reply("nativeFunctionUpdatePageAfterUpload").getInt("code"));
        File doc = new File(app.getCacheDir(), "a.txt");
        Files.write(doc.toPath(), "a".getBytes("UTF-8"));
        bridge().documentUpload("{\"token\":\"token-nobody\",\"number\":1,\"type\":1}");
        answer(started(10401), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals(401, reply("nativeFunctionUpdateDocumentAfterUpload").getInt("code"));
    }

    @Test
    public void mourningTurnsTheScreenGreyOnRestart() throws Exception {
        TestServer.set("mourning.json", "{\"mourning\":1}");
        // The first restart fetches the flag, and the wait below lasts until it is saved in
        // settings.
        restart();
        Shell.await(() -> SettingSPUtils.getInstance().isMourning());
        // The second restart applies the saved flag, turning the screen grey (saturation 0).
        restart();
        assertScreenSaturation(0);
        TestServer.set("mourning.json", "{\"mourning\":0}");
        restart();
        Shell.await(() -> !SettingSPUtils.getInstance().isMourning());
        restart();
        assertScreenSaturation(1);
    }

    private void restart() {
        // Only onRestart is called, which is enough to trigger the fetch and to apply the saved
        // flag.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(web);
        Shell.idle();
    }

    /** The screen's layer is drawn through a colour matrix of this saturation (1 = full colour, 0 = grey). */
    private void assertScreenSaturation(float saturation) {
        // The decor view's layer paint is read through reflection because the field is not public.
        Paint paint = ReflectionHelpers.getField(web.getWindow().getDecorView(), "mLayerPaint");
        ColorMatrix drawn = new ColorMatrix();
        ((ColorMatrixColorFilter) paint.getColorFilter()).getColorMatrix(drawn);
        ColorMatrix expected = new ColorMatrix();
        expected.setSaturation(saturation);
        // Compared with a tolerance of 0.001, since the matrix entries are floats.
        assertArrayEquals(expected.getArray(), drawn.getArray(), 0.001f);
    }
}
