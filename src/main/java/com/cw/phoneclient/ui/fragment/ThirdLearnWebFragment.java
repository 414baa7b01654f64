/*
 * Shows a third-party learning page in an X5 web view and, once the page reports full load
 * progress, waits the given number of seconds before handing a JSON result with the id to the host
 * activity. The url, seconds and id go into the arguments Bundle in newInstance and are read back
 * in initView, which also sets up the web view and attaches the listener that starts or cancels
 * the countdown. A web error on an about:blank url cancels the pending countdown and shows an
 * alert whose button closes the fragment. onDestroyView cancels any pending countdown, drops the
 * handler and destroys the web view.
 */
package com.cw.phoneclient.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.helper.DoubleClickHelper;
import com.cw.phoneclient.ui.activity.ThirdWebActivity;
import com.cw.phoneclient.util.NetUtils;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.web.view.X5WebView;
import com.cw.phoneclient.widget.CommonDialog;
import com.hjq.bar.TitleBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：第三方学习网页页面展示
 */
public final class ThirdLearnWebFragment extends MyLazyFragment<ThirdWebActivity> {
    // 区分fragment
    private final static String TAG = "ThirdLearnWebFragment";
    // 接受Bundle的参数
    private static final String ARG_PARAM1 = "param1";  // Url
    /**
     * Read back in initView as an int and used as seconds by the countdown.
     */
    private static final String ARG_PARAM2 = "param2";  //时长
    private static final String ARG_PARAM3 = "param3";  //id
    private static final String ERROR_TIP = "无效的链接，无法打开。";  //错误提示信息

    /**
     * These stay null or zero when no arguments were set; a null url is then passed straight to
     * loadUrl.
     */
    private String url;
    private int time;
    private String id;

    @BindView(R.id.learn_web_view)
    X5WebView mWebView;

    /**
     * The handler that runs the countdown; onDestroyView sets it to null and onViewCreated creates
     * a new one.
     */
    private Handler myHandler = new Handler();

    // 计时结束后，将学习结果回传至页面
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            X5LogUtils.e(TAG, "获得积分");
            // With id "42" this sends {"id":"42","type":"1"} to the activity.
            getAttachActivity().webFunctionLearnAfterUpdatePage(resultJson(id, "1"));
        }
    };

    // 提示框
    private CommonDialog dialog = null;

    public static ThirdLearnWebFragment newInstance(String url, int time, String id) {
        ThirdLearnWebFragment fragment = new ThirdLearnWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        args.putInt(ARG_PARAM2, time);
        args.putString(ARG_PARAM3, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            time = getArguments().getInt(ARG_PARAM2);
            id = getArguments().getString(ARG_PARAM3);
        }
        // 初始化Settings
        mWebView.initSettings();
        WebSettings settings = mWebView.getSettings();
        // 启用支持缩放
        settings.setSupportZoom(true);
        // 启用内置缩放装置
        settings.setBuiltInZoomControls(true);
        // A wide viewport together with overview mode lets a page wider than the screen open
        // zoomed out to fit.
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);

        // 初始化client
        mWebView.initChromeClient();

        // Remote debugging of web contents is turned on only when the app is built debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getAttachActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // 判断有无网络
        if (NetUtils.isNetworkAvailable(getAttachActivity())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(url);
        mWebView.setOnWebViewListener(new X5WebView.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The timer starts only at full progress, and not again for a repeated report
                // within DoubleClickHelper's interval.
                if (newProgress == 100 && !DoubleClickHelper.isOnDoubleClick()) {
                    X5LogUtils.e(TAG, "网页加载成功！");
                    // The delay is in milliseconds, so time 30 gives 30000 ms; a later success
                    // report outside the double-click interval posts a second countdown.
                    myHandler.postDelayed(runnable, time * 1000);
                }
            }
            @Override
            public void onWebError(WebView webView, String url) {
                // Other errors leave the countdown running; only an about:blank url stops it.
                if (url.contains("about:blank")) {
                    X5LogUtils.e(TAG, "界面为空清空计时");
                    getAttachActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // Cancelled before the alert appears, so no result is sent for a page
                           // that failed to load.
                           myHandler.removeCallbacks(runnable);
                            showSystemDialog(ERROR_TIP);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn;
    }

    /**
     * Returns the opposite of the base class setting.
     */
    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        closePage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recreates the handler only if onDestroyView has already cleared it.
        if (myHandler == null) {
            myHandler = new Handler();
        }
    }

    @Override
    public void onDestroyView() {
        X5LogUtils.e(TAG, "fragment关闭");
        super.onDestroyView();
        // Removing the pending runnable keeps it from calling the activity after this view is
        // gone.
        if (myHandler != null) {
            X5LogUtils.e(TAG, "清空计时");
            myHandler.removeCallbacks(runnable);
            myHandler = null;
        }
        if (mWebView != null) {
            X5LogUtils.e(TAG, "web destroy");
            // Child views are removed before destroy is called on the web view.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * 关闭当前fragment，跳转到原来的fragment
     */
    private void closePage() {
        // The activity is told first, then this fragment is removed in its own transaction.
        getAttachActivity().learnAfterClose();
        getFragmentManager().beginTransaction().remove(ThirdLearnWebFragment.this).commit();
    }

    /**
     * 构造返回页面的JSON
     *
     * @param id 返回的主键id，回传至页面
     */
    private String resultJson(String id, String type) {

        // A JSONException is only caught and printed, so the string returned may lack the keys not
        // yet put.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", id);
            jsonObject.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * 提示框
     */
    private void showDialog(String content) {
        // While dialog is set, later calls show nothing, so only the first content is ever shown.
        if (dialog == null) {
            dialog = new CommonDialog(getAttachActivity(), R.style.style_dialog, content, new CommonDialog.OnCloseListener() {
                @Override
                public void onClick(View view, Dialog dialog, boolean confirm) {
                    dialog.dismiss();
                    closePage();
                }
            }).setTitle("提示").setCancelVisible(false);
            dialog.show();
        }
    }

    /**
     * 系统弹框提示框
     * @param message 内容
     */
    private void showSystemDialog(String message) {
        // The single confirm button both dismisses the alert and closes the page through
        // closePage.
        new AlertDialog.Builder(getAttachActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        closePage();
                    }
                })
                .create()
                .show();
    }
}
