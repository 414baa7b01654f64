/*
 * Shows a live QR-code scanner and hands the first decoded text back to the caller. The camera
 * runs from onStart to onStop, the flash button toggles the torch, and the scanner reports back to
 * this activity as its delegate. On success, handleResult vibrates, puts the text in the "result"
 * extra and finishes with RESULT_OK. When the camera reports low light, a hint is added to the
 * scan box's tip and removed again once the scene brightens.
 */
package com.cw.phoneclient.ui.activity;

import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;

/**
 * 扫描
 */
public final class ScanActivity extends MyActivity implements QRCodeView.Delegate {

    private static final String TAG = "ScanActivity";

    @BindView(R.id.zxingview)
    ZXingView mZxingview;
    @BindView(R.id.flash)
    ImageView flash;

    /**
     * Starts false, meaning the light is off. switchFlashLight flips it after each toggle, and
     * onStop sets it back to false, as stopping the camera puts the light out.
     */
    private boolean mFlashLightState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initView() {
        mZxingview.setDelegate(this);
    }

    @Override
    protected void initData() {
        flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               switchFlashLight();
            }
        });

    }
    /**
     * 切换闪光灯亮灭状态
     */
    private void switchFlashLight() {
        if (!mFlashLightState) {
            flash.setImageResource(R.drawable.notify_flash_light_on);
            mZxingview.openFlashlight(); // 打开闪光灯
        } else {
            flash.setImageResource(R.drawable.notify_flash_light_off);
            mZxingview.closeFlashlight(); // 关闭闪光灯
        }
        mFlashLightState = !mFlashLightState;
    }


    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mZxingview.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        mZxingview.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        super.onStop();
        mZxingview.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        // Resetting the flag and the icon here keeps them in step with the dark torch after a
        // restart, so the next tap turns the light on.
        mFlashLightState = false;
        flash.setImageResource(R.drawable.notify_flash_light_off);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view binding's unbind sets this field to null, hence the check.
        if (mZxingview != null) {
            mZxingview.onDestroy();// 销毁二维码扫描控件
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        handleResult(result);
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZxingview.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            // The contains check keeps the hint from being added twice when darkness is reported
            // again and again.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZxingview.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts from the first occurrence of the hint to the end: with tip "A", darkness
                // gives "A" plus the hint, and brightness trims it back to "A".
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZxingview.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        toast("打开相机错误");
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    private void handleResult(String result) {
        vibrate();
        Log.e(TAG, result);
        // The intent only carries the text back through setResult; WebActivity is not started
        // here, and the data goes to whoever started this activity for a result.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
