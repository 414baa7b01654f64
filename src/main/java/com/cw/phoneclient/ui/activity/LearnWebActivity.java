/*
 * Shows the page from the "url" extra and, once it has fully loaded, starts a timer of "time"
 * seconds, 10 by default. When the timer fires, the milliseconds since the load are set as the
 * activity result under "time", but the activity stays open. Back and the title bar's left button
 * call finish without setting anything, so a result exists only if the timer ran first. The
 * handler callback and the web view are released in onDestroy.
 */
package com.cw.phoneclient.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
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

public class LearnWebActivity extends MyActivity  {
    private final static String TAG = "LearnWebActivity";

    /**
     * Created during construction on the main thread, so the delayed runnable runs there.
     */
    private Handler myHandler = new Handler();//计时器

    /**
     * Runs once the page has stayed loaded for myTime seconds. It records the result without
     * finishing the activity.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {//运行时间结束，则设置返回结果
            X5LogUtils.e(TAG,"计时结束");
            closePage();
        }
    };

    @BindView(R.id.learn_web_view)
    X5WebView mWebView;
    private String url;//传入的url
    private long startTime;
    /**
     * Seconds the page must stay open. initView overwrites it from the "time" extra.
     */
    private int myTime = 10;//应该运行的时间（秒）

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn;
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle("");
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        myTime = intent.getIntExtra("time",10);

        mWebView.initSettings();
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        mWebView.initChromeClient();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //判断是否有网
        if (NetUtils.isNetworkAvailable(this)) {//有网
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
                    startTime = System.currentTimeMillis();
                    // The delay is in milliseconds, so the default of 10 seconds gives 10000. Each
                    // report of 100 resets startTime and posts another callback.
                    myHandler.postDelayed(runnable,myTime * 1000);//设置定时器   运行myTime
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
                // Going back stops at the starting address; from there the back key finishes the
                // activity even if the view still has history.
                if (mWebView.canGoBack() && !url.equals(mWebView.getUrl())){
                    mWebView.goBack();//返回上个页面
                    return true;
                }else {
                    // No result is set on this path, so the caller gets one only if the timer
                    // already fired.
                    finish();
                }
            }else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // Finishes directly, without calling the base class handler.
        finish();
    }

    /**
     * 设置返回结果（已浏览时长）
     */
    private void closePage(){
        Intent intent = new Intent(LearnWebActivity.this,WebActivity.class);
        // Measured from the last full load. Example: startTime 2000 and now 12000 give 10000 ms.
        intent.putExtra("time",System.currentTimeMillis() - startTime);
        setResult(RESULT_OK,intent);

    }

    /**
     * 重写：是否启用状态栏
     */
    @Override
    public boolean isStatusBarEnabled(){
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // At destroy, the web view and timer are released; removing the callback keeps the
        // timer from setting a result afterwards.
        if (mWebView != null){
            Log.e(TAG,"web destroy");
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        if (myHandler != null){
            Log.e(TAG,"myHandler destroy");
            myHandler.removeCallbacks(runnable);
            myHandler = null;
        }
        Log.e(TAG,"on destroy");
    }
}
