/*
 * Exercises ScanActivity with the camera fed from a picture file whose path is placed in the
 * system property QRCodeView.CAMERA_PICTURE. picture() writes either a QR code or an all-dark
 * image into a temporary folder and sets that property, and tearDown clears it so the next test
 * starts with no picture. The main test follows the shell's scanQRCode bridge call through the
 * camera permission and request 1001 to the JavaScript that carries the decoded text, with quotes
 * and slashes escaped. The others check the permission dialog after the shell is recreated, the
 * toast shown when no picture is set, and the tip shown for a dark scene.
 */
package com.cw.phoneclient.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.Shell;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QR scan: ScanActivity as the shell starts it (request 1001, no extras), the camera seeing a picture. */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * A fresh folder per test, deleted afterwards with the picture files in it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler); // the SDKs the consent starts take it over
        // System properties are process-wide; left set, the property would give later tests a
        // picture they did not ask for.
        System.clearProperty(QRCodeView.CAMERA_PICTURE);
    }

    /** Puts a picture before the camera: the QR code of text (black on white), or all dark for null. */
    private void picture(String text) throws Exception {
        // A 240 by 240 image, the same size the code is encoded at, so the loop below covers every
        // cell of the matrix.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        if (text != null) {
            // The UTF-8 hint keeps non-ASCII text intact inside the code.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 240; x++) {
                for (int y = 0; y < 240; y++) {
                    // Set matrix cells become black pixels (0) and unset cells white (0xffffff).
                    image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
                }
            }
        }
        File file = folder.newFile();
        ImageIO.write(image, "png", file);
        // QRCodeView reads this path to get the camera's picture.
        System.setProperty(QRCodeView.CAMERA_PICTURE, file.getPath());
    }

    private ScanActivity start() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)).setup().get();
        // Runs the work posted to the main looper, such as opening the camera and decoding, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page's scanQRCode(): the camera permission, ScanActivity for request 1001, its text back to the page. */
    @Test
    public void thePageGetsTheScannedText() throws Exception {
        WebActivity web = Shell.launch();
        // Granted up front so scanQRCode does not have to ask and can start the scanner directly.
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Shell.bridge(web).scanQRCode());
        Shell.idle();
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1001, scan.requestCode);
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        picture("会议签到 \"https://example.com/sign?id=7\"");
        // The picture is set before the activity is built, so the camera already sees it when it
        // opens.
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
        Shell.idle();
        // The scanner finishes on its own once it has decoded the code.
        assertTrue(activity.isFinishing());
        shadowOf(web).receiveResult(scan.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // In the expected call, each quote in the text appears as \" and each slash as \/ inside
        // the page function's string argument.
        assertEquals("javascript:nativeFunctionUpdatePageAfterCode(\"会议签到 \\\"https:\\/\\/example.com\\/sign?id=7\\\"\")",
                Shell.page(web).getLastEvaluatedJavascript());
    }

    /** Turned while the camera permission is asked: the screen comes back, without the tip of the request it lost. */
    @Test
    public void turnedWhileThePermissionIsAsked() {
        WebActivity web = Shell.launch();
        // No permission is granted here, so the request and its tip are still pending when the
        // shell is recreated.
        assertTrue(Shell.bridge(web).scanQRCode());
        Shell.idle();
        // Recreating the activity stands in for turning the phone.
        web.recreate();
        Shell.idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every shown dialog is checked: any that is still showing must not contain the tip's
            // title view.
            assertFalse(dialog.isShowing() && dialog.findViewById(R.id.pop_tip_title) != null);
        }
    }

    @Test
    public void withoutAPictureTheCameraErrorIsToasted() {
        // No picture property is set, so opening the camera fails.
        ScanActivity activity = start();
        assertEquals("打开相机错误", ShadowToast.getTextOfLatestToast());
        // The error leaves the scanner open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inTheDarkTheTipAsksForTheFlashlight() throws Exception {
        // null writes an image with every pixel left dark.
        picture(null);
        ScanActivity activity = start();
        // The usual instruction line stays, with the dark-scene line appended after a newline.
        assertEquals("将二维码放入框内，即可自动扫描\n环境过暗，请打开闪光灯", activity.mZxingview.getScanBoxView().getTipText());
        assertFalse(activity.isFinishing());
    }
}
