package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cw.phoneclient.R;

/**
 * Stand-in for BGAQRCode's ScanBoxView: the scan box over the camera frame, showing the tip text
 * set by the layout attribute qrcv_qrCodeTipText (declared in the app's res, as the stand-in has
 * no resources of its own).
 */
public class ScanBoxView extends TextView {

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView);
        setText(a.getString(R.styleable.QRCodeView_qrcv_qrCodeTipText));
        a.recycle();
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public String getTipText() {
        return getText().toString();
    }

    public void setTipText(String tipText) {
        setText(tipText);
    }
}
