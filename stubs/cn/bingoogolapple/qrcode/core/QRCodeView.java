package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for BGAQRCode's QRCodeView (camera preview, scan box and spotting). The camera is a
 * device: its frame is the picture file named by the system property {@link #CAMERA_PICTURE}.
 * Without a readable picture the camera cannot open. A dark frame (mean luminance under 60 of
 * 255) is reported to the delegate before the frame is decoded.
 */
public abstract class QRCodeView extends RelativeLayout {

    public static final String CAMERA_PICTURE = "phoneclient.camera.picture";

    protected Delegate mDelegate;
    protected ScanBoxView mScanBoxView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Bitmap mFrame;
    private boolean mDark;

    private final Runnable mSpot = new Runnable() {
        @Override
        public void run() {
            if (mFrame == null || mDelegate == null) {
                return;
            }
            int w = mFrame.getWidth(), h = mFrame.getHeight();
            int[] pixels = new int[w * h];
            mFrame.getPixels(pixels, 0, w, 0, 0, w, h);
            long sum = 0;
            for (int p : pixels) {
                sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            }
            boolean dark = sum / pixels.length < 60;
            if (dark != mDark) {
                mDark = dark;
                mDelegate.onCameraAmbientBrightnessChanged(dark);
            }
            String result = processData(pixels, w, h);
            if (result != null && mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScanBoxView = new ScanBoxView(context, attrs);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Returns the text of the code found in the ARGB frame, or null. */
    protected abstract String processData(int[] pixels, int width, int height);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void startCamera() {
        if (mFrame != null) {
            return;
        }
        String picture = System.getProperty(CAMERA_PICTURE);
        mFrame = picture == null ? null : BitmapFactory.decodeFile(picture);
        if (mFrame == null && mDelegate != null) {
            mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void startSpotAndShowRect() {
        mScanBoxView.setVisibility(VISIBLE);
        mHandler.removeCallbacks(mSpot);
        mHandler.post(mSpot);
    }

    public void stopCamera() {
        mHandler.removeCallbacks(mSpot);
        mScanBoxView.setVisibility(GONE);
        mFrame = null;
    }

    /** The picture has no torch to light it. */
    public void openFlashlight() {
    }

    public void closeFlashlight() {
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
