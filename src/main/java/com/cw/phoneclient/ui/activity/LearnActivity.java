/*
 * Shows the web page from the "url" extra in an X5WebView and reports back to the caller how long
 * the page was viewed. initView sets up the view, loads the page and starts the clock when loading
 * reaches 100 percent. The back key and the title bar's left button both end in closePage, which
 * puts the elapsed milliseconds in the result intent under "time" and finishes. The web view is
 * torn down in onDestroy.
 */
package com.cw.phoneclient.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.KeyEvent;

import butterknife.BindView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.util.NetUtils;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.web.view.X5WebView;
import com.hjq.bar.TitleBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class LearnActivity extends MyActivity  {
    private final static String TAG = "LearnActivity";

    @BindView(R.id.learn_web_view)
    X5WebView mWebView;
    private String url;//传入的url
    /**
     * Wall-clock milliseconds from the last time loading reported 100 percent. It stays 0 if the
     * page never finished loading, and closePage then reports zero viewing time.
     */
    private long startTime;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn;
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle("学习");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        mWebView.initSettings();
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        mWebView.initChromeClient();
        // Remote debugging of page content is turned on only for debuggable builds on API 19 or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //判断是否有网
        if (NetUtils.isNetworkAvailable(this)) {//有网
            // Online, the normal cache rules apply. Offline, cached copies are used even when
            // stale, so pages seen before can still show.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {//无网
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(url);
        //webview进度变化
        mWebView.setOnWebViewListener(new X5WebView.OnWebViewListener() {
            @Override
            public void onWebError(WebView view, String url) {

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100){
                    X5LogUtils.e(TAG,"网页加载成功！");
                    // Reset on every report of 100, so a later full load restarts the measured
                    // time.
                    startTime = System.currentTimeMillis();
                }
            }

        });
    }


    @Override
    protected void initData() {

    }

    //重写返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
            if (mWebView != null){
                // Back steps through page history only until the view shows the starting address
                // again; there it closes the activity even if older history exists.
                if (mWebView.canGoBack() && !url.equals(mWebView.getUrl())){
                    mWebView.goBack();//返回上个页面
                    return true;
                }else {
                    closePage();
                }
            }else {
                closePage();
            }
        }
        // Returns true for every key, so no key event goes on to the base class handling.
        return true;
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        closePage();
        super.onLeftClick(titleBar);
    }

    /**
     * 关闭页面
     */
    private void closePage(){
        Intent intent = new Intent(LearnActivity.this,WebActivity.class);
        // Example: startTime 1000 and now 6000 give 5000 ms, while startTime 0 gives 0.
        long time = startTime == 0 ? 0 : (System.currentTimeMillis() - startTime);
        intent.putExtra("time",time);
        setResult(RESULT_OK,intent);
        finish();

    }

    /**
     * 重写：是否启用状态栏
     */
    @Override
    public boolean isStatusBarEnabled(){
        // Inverts whatever the base class reports.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Child views are removed and the view is destroyed before super.onDestroy. The field is
        // then cleared, so a later back key takes the null-view branch.
        if (mWebView != null){
            X5LogUtils.e(TAG,"web destroy");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        X5LogUtils.e(TAG,"on destroy");
    }
}
