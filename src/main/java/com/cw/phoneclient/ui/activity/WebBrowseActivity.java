/*
 * Configures the web view in initView and loads the page into it in initData, so initView has to
 * run first because it is where mWebView is set. The view is destroyed together with the activity.
 */
package com.cw.phoneclient.ui.activity;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.web.view.X5WebView;

/**
 * A web page under a title bar: extras "url" (the page) and "name" (the title).
 */
public class WebBrowseActivity extends MyActivity {

    protected X5WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_browse;
    }

    @Override
    protected void initView() {
        getTitleBar().setTitle(getIntent().getStringExtra("name"));
        mWebView = findViewById(R.id.web_view);
        mWebView.initSettings();
        mWebView.initChromeClient();
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed here so it does not outlive the activity that holds it.
        mWebView.destroy();
        super.onDestroy();
    }
}
