/*
 * Loads a page bundled in the app's assets into a web view and uses the back key to step back
 * through the page history inside it. initView looks up the view, sets it up, loads the home
 * address and attaches a listener that only logs a completed load. onKeyDown compares the current
 * url with the same home address to decide whether to go back.
 */
package com.cw.phoneclient.ui.fragment;

import android.util.Log;
import android.view.KeyEvent;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.ui.activity.HomeActivity;
import com.cw.phoneclient.web.view.X5WebView;
import com.tencent.smtt.sdk.WebView;

/**
 * @description: 应用内置web页面
 */
public final class WorkFragment extends MyLazyFragment<HomeActivity> {
    // 区分fragment
    private final static String TAG = "WorkFragment";

    private X5WebView mWebView;

    /**
     * Must match getUrl exactly, including the fragment part, for the home check in onKeyDown to
     * hold.
     */
    private static final String HOME = "file:///android_asset/dist/index.html#/home?env=pro";
    public static WorkFragment newInstance() {
        return new WorkFragment();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mWebView = findViewById(R.id.web_view);
        mWebView.initSettings();
        mWebView.initChromeClient();
        mWebView.loadUrl(HOME);

        mWebView.setOnWebViewListener(new X5WebView.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only logged; no other work is tied to the load finishing here.
                if (newProgress == 100) {
                    Log.e(TAG, "网页加载成功！");
                }
            }

            @Override
            public void onWebError(WebView webView, String url) {}
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    /**
     * Always returns true, so every key press is reported as handled, even when there is no
     * history or the page is home.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果按下返回键且不是主页时，先一步步返回
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            String currentUrl = mWebView.getUrl();
            // On the home address nothing happens, so back does not leave home even with history
            // behind it.
            if (!HOME.equals(currentUrl)) {
                mWebView.goBack();
            }
        }
        return true;
    }
}
