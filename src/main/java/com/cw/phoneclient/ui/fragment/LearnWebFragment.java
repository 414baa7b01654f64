/*
 * Shows a learning page in an X5WebView and, once the page reports full progress, waits a number
 * of seconds before handing a JSON result to the hosting WebActivity. newInstance puts url, time
 * and id into the arguments bundle. initView reads them back, configures the web view and its
 * cache mode, loads the url and installs a listener that starts or cancels the timer on myHandler.
 * The timer ends in the activity callback, and the error dialog ends in closePage. onDestroyView
 * cancels a pending timer and destroys the web view.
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
import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.util.NetUtils;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.web.view.X5WebView;
import com.cw.phoneclient.widget.CommonDialog;
import com.hjq.bar.TitleBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class LearnWebFragment extends MyLazyFragment<WebActivity> {
    private static final String TAG = "LearnWebFragment";
    // url链接、时间和id
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ERROR_TIP = "无效的链接，无法打开。";

    /**
     * Set by LearnWebFragment_ViewBinding from R.id.learn_web_view and set back to null on unbind,
     * so it can only be used while the view exists.
     */
    @BindView(R.id.learn_web_view)
    X5WebView mWebView; // 学习页面

    private String url;
    /**
     * Delay in seconds before the result is sent; 0, which is also the value when no arguments
     * were set, posts the runnable with no delay.
     */
    private int time;
    private String id;
    /**
     * onDestroyView sets this to null and onViewCreated creates a new one, so a view that is
     * created again still gets a working timer.
     */
    private Handler myHandler = new Handler();

    /**
     * The three values travel in the arguments bundle so they survive recreation of the fragment;
     * initView reads them back under the same keys.
     */
    public static LearnWebFragment newInstance(String url, int time,String id) {
        LearnWebFragment fragment = new LearnWebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, url);
        args.putInt(ARG_PARAM2, time);
        args.putString(ARG_PARAM3, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn;
    }

    @Override
    protected void initView() {
        // Without arguments, url and id stay null and time stays 0.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_PARAM1);
            time = getArguments().getInt(ARG_PARAM2);
            id=getArguments().getString(ARG_PARAM3);
        }
        // initSettings runs first, so any of the same settings it applies are overridden by the
        // lines below.
        mWebView.initSettings();
        WebSettings settings = mWebView.getSettings();
        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); //设置内置的缩放控件
        settings.setUseWideViewPort(true); //支持viewport
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //单列布局
        settings.setLoadWithOverviewMode(true); //自适应屏幕
        mWebView.initChromeClient();
        // 可调试的版本才开启调试
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only for a debuggable build, and the
            // call is skipped below API 19.
            WebView.setWebContentsDebuggingEnabled((getAttachActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Offline, LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale, so a
        // page visited earlier can still open.
        if (NetUtils.isNetworkAvailable(getAttachActivity())) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 有网正常加载
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 没网优先使用缓存
        }
        mWebView.loadUrl(url);
        mWebView.setOnWebViewListener(new X5WebView.OnWebViewListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Starts the timer when the page reaches 100%, unless
                // DoubleClickHelper.isOnDoubleClick() returns true; for example time = 30 posts
                // the runnable after 30 * 1000 = 30000 ms.
                if (newProgress == 100 && !DoubleClickHelper.isOnDoubleClick()){
                    X5LogUtils.e(TAG,"网页加载成功！");
                    myHandler.postDelayed(runnable,time*1000);
                }
            }

            @Override
            public void onWebError(WebView webView, String url) {
                // Only errors whose url contains about:blank are handled. The work is moved to the
                // UI thread because the handler and the dialog are used there, and the pending
                // reward is cancelled before the error tip appears.
                if (url.contains("about:blank")){
                    X5LogUtils.e(TAG,"界面为空清空计时");
                    getAttachActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myHandler.removeCallbacks(runnable);
                            showSystemDialog(ERROR_TIP);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        closePage();
    }

    /**
     * Runs when the delay expires and gives the activity {"id":id,"type":"1"}; for example id "42"
     * gives {"id":"42","type":"1"}.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            X5LogUtils.e(TAG,"获得积分");
            getAttachActivity().webFunctionLearnAfterUpdatePage(resultJson(id,"1"));
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (myHandler == null) {
            myHandler = new Handler();
        }
    }

    @Override
    public void onDestroyView() {
        X5LogUtils.e(TAG,"fragment关闭");
        super.onDestroyView();
        if (myHandler!=null){
            X5LogUtils.e(TAG,"清空计时");
            // Removing the pending runnable stops the result from reaching the activity after this
            // view is gone.
            myHandler.removeCallbacks(runnable);
            myHandler=null;
        }
        if (mWebView != null) {
            X5LogUtils.e(TAG, "web destroy");
            // 用于防止webView内存不释放
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Tells the activity first, then removes this fragment; commit() is applied later, so the
     * fragment is still attached when the method returns.
     */
    private void closePage(){
        // 执行移除操作
        getAttachActivity().learnAfterClose();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the base value unchanged, whereas NewLearnWebFragment inverts it.
        return super.isStatusBarEnabled();
    }

    /**
     * Set once showDialog has built a dialog, which stops a later call from creating a second one.
     */
    private CommonDialog dialog=null;

    /**
     * 制作json，结果给web
     */
    private String resultJson(String id, String type) {
        // With a null id, JSONObject.put removes the key, so the result is just {"type":"1"}. A
        // JSONException is only printed, and the object built so far is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void showDialog(String msg) {
        if (dialog == null) {
            dialog = new CommonDialog(getAttachActivity(),
                    R.style.style_dialog, msg,
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(View view, Dialog dialog, boolean confirm) {
                            // Both buttons dismiss and close the page; the confirm flag is not
                            // read.
                            dialog.dismiss();
                            closePage();
                        }
                    })
                    .setTitle("提示").setCancelVisible(false);
            dialog.show();
        }
    }

    // 弹出系统提示
    private void showSystemDialog(String msg){
        // The single positive button closes the page through closePage.
        AlertDialog.Builder build=new AlertDialog.Builder(getAttachActivity());
        build.setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePage();
                    }
                })
                .create().show();
    }
}
