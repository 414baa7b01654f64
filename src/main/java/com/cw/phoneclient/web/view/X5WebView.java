package com.cw.phoneclient.web.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The app's WebView: settings the asset pages need, and progress and load errors handed to an
 * OnWebViewListener (read when they happen, so it may be set after initChromeClient()).
 */
public class X5WebView extends WebView {

    private OnWebViewListener mListener;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            // The main-frame error of newer systems reaches this form too.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onWebError(view, failingUrl == null ? "" : failingUrl);
                }
            }
        });
    }

    /** JavaScript, DOM storage and file access for the pages under file:///android_asset. */
    public void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    public void initChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mListener != null) {
                    mListener.onProgressChanged(view, newProgress);
                }
            }
        });
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        mListener = listener;
    }

    public interface OnWebViewListener {

        void onProgressChanged(WebView view, int newProgress);

        /** @param url the address that failed to load */
        void onWebError(WebView view, String url);
    }
}
