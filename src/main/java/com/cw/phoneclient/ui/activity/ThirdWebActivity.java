/*
 * Hosts a web page in an X5WebView and serves that page's native requests. The page calls methods
 * through the bridge registered as androidJSBridge, this activity implements the bridge's
 * Presenter side, and most requests end by running a global JavaScript function on the page with a
 * result string. A typical request first shows a PermissionDialogFragment, then launches a picker,
 * scanner, cropper or second screen whose answer returns in onActivityResult, and from there may
 * go through an OkHttp upload before the page is called back. Fields such as loginToken,
 * serverToken, localServer, addLists, mImageUri, isSignature and uploadFiles carry state between
 * these steps, so each flow relies on them being set before its result arrives. The page also
 * drives the title bar with JSON, in a TitleBarBean form and a NavigationBean form.
 */
package com.cw.phoneclient.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.cw.base.BaseDialog;
import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkHttpManage;
import com.cw.okhttp.OkUtil;
import com.cw.okhttp.coreprogress.ProgressHelper;
import com.cw.okhttp.coreprogress.ProgressUIListener;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.activity.NewPeopleToSelectActivity;
import com.cw.phoneclient.address.activity.PeopleAddressActivity;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.engine.GlideEngine;
import com.cw.phoneclient.helper.ActivityStackManager;
import com.cw.phoneclient.ui.dialog.MessageDialog;
import com.cw.phoneclient.ui.fragment.PermissionDialogFragment;
import com.cw.phoneclient.ui.fragment.ThirdLearnDocFragment;
import com.cw.phoneclient.ui.fragment.ThirdLearnWebFragment;
import com.cw.phoneclient.ui.impl.photo.ImageCaptureManager;
import com.cw.phoneclient.upload.bean.TokenBean;
import com.cw.phoneclient.util.AppExecutors;
import com.cw.phoneclient.util.Base64Util;
import com.cw.phoneclient.util.CalendarReminderUtils;
import com.cw.phoneclient.util.FileSizeUtil;
import com.cw.phoneclient.util.GsonUtil;
import com.cw.phoneclient.util.NetUtils;
import com.cw.phoneclient.util.PictureUtil;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.util.StorageUtil;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.web.TitleBarBean;
import com.cw.phoneclient.web.UrlBean;
import com.cw.phoneclient.web.bean.CacheBean;
import com.cw.phoneclient.web.bean.ExportBean;
import com.cw.phoneclient.web.bean.MeetBean;
import com.cw.phoneclient.web.bean.MyDocumentBean;
import com.cw.phoneclient.web.bean.MyLearnDocBean;
import com.cw.phoneclient.web.bean.MyLearnWebBean;
import com.cw.phoneclient.web.bean.MyPhotoBean;
import com.cw.phoneclient.web.bean.NavigationBean;
import com.cw.phoneclient.web.bean.WebBrowseBean;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.web.interfaces.MyJavaScriptInterface;
import com.cw.phoneclient.web.view.X5WebView;
import com.cw.phoneclient.widget.PhotoPopupWindow;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the title bar listener and as the bridge Presenter, so the page can reach any
 * public override below. Bridge methods that touch views post their work to the UI thread first,
 * as setTitleBar, setNavigationBar and learnStart do, and the JavaScript callbacks after network
 * work are posted the same way.
 */
public class ThirdWebActivity extends MyActivity implements OnTitleBarListener, MyJavaScriptInterface.Presenter {

    private static final String TAG = "ThirdWebActivity";

    /**
     * Assigned in createView; onSaveInstanceState, onRestoreInstanceState, onDestroy and
     * evaluateJavascript check it for null so they do nothing if the view was never found.
     */
    private X5WebView mWebView;

    /**
     * Launches WebActivity with the URL under INTENT_KEY_IN_URL. A null or empty URL only shows a
     * toast. FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, because Android
     * requires it when starting an activity from a non-activity context. jumpLoginPage uses this
     * to open the login page.
     */
    private void start(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            toast("这是一个空链接");
            return;
        }
        final Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        createView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        X5LogUtils.e(TAG, "onSaveInstanceState");
        // Null check covers the case where createView has not run yet, so saving state cannot fail
        // on a missing WebView.
        if (mWebView != null) mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        X5LogUtils.e(TAG, "onRestoreInstanceState");
        // Restores the list written by saveState in onSaveInstanceState.
        if (mWebView != null) mWebView.restoreState(savedInstanceState);
    }


    /**
     * Back and close buttons outside the TitleBar; setMyNavigationBar and setLeft decide their
     * visibility and click action.
     */
    private ImageView mBack;
    private ImageView mClose;
    private View mErrorView;

    /**
     * Order matters: the bridge is added before settings and before loading, the clients are
     * installed before loadUrl, webUrl is read from the intent before the close button can use it,
     * and the navigation bar is set last once titleBar, mBack and mClose all exist.
     */
    private void createView() {
        mBack = this.findViewById(R.id.iv_web_back);
        mClose = this.findViewById(R.id.iv_web_close);

        // Closing clears the WebView history and reloads webUrl, so the back checks against webUrl
        // afterwards find no earlier pages to return to.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                X5LogUtils.e(TAG, "点击了关闭！");
                mWebView.clearHistory();
                mWebView.loadUrl(webUrl);
            }
        });

        mWebView = this.findViewById(R.id.web_view);

        /** 绑定与 JS 交互 */
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this, this), "androidJSBridge");

        // Settings come from X5WebView itself; the cache mode chosen further down overrides
        // whatever initSettings set for caching.
        mWebView.initSettings();

        // Errors here are only logged; the page is not replaced by the error layout from this
        // client, only from onReceivedTitle on older systems.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                X5LogUtils.e(TAG, "onReceivedError: ------->errorCode" + errorCode + ":" + description);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                X5LogUtils.e(TAG, "onReceivedError: " + webResourceError.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                X5LogUtils.e(TAG, "onReceivedHttpError: " + webResourceResponse.getStatusCode());
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                X5LogUtils.e(TAG, "onPageFinished: " + s);
            }
        };

        mWebView.setWebViewClient(webViewClient);

        // Handles progress logging, file input requests from the page and title-based error
        // detection.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Only the value 100 is acted on, and only by logging.
                if (i == 100) {
                    X5LogUtils.e(TAG, "网页加载成功！");
                }
            }

            /**
             * 网页请求选择多个文件
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the page's callback in uploadFiles and asks for storage permission;
                // returning true tells the WebView that the app will answer the callback later.
                // The answer comes from the denial branch of requestPermissions (empty array) or
                // from onActivityResult under PICTURE_CHOOSER_RESULT_CODE.
                X5LogUtils.e("test", "openFileChooser 4:" + filePathCallback.toString());
                uploadFiles = filePathCallback;
                requestPermissions();
                return true;
            }

            /**
             * 网页请求选择单个文件
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                X5LogUtils.e("test", "openFileChooser 3");
                // Adapts the single-file callback to the array form, so both chooser kinds share
                // uploadFiles and the same picker flow: an empty array becomes null, otherwise
                // only the first URI is passed on.
                uploadFiles = uris -> valueCallback.onReceiveValue(uris.length > 0 ? uris[0] : null);
                requestPermissions();
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                // On API levels below 23 the title text is used to detect an error page. A title
                // that contains webUrl is skipped; any other title containing 404, 403, 500 or
                // Error shows the error layout. Example: a title of "404 Not Found" hides the
                // WebView and shows errorLayout.
                super.onReceivedTitle(webView, s);
                X5LogUtils.e(TAG, "网页加载内容:" + s);
                // 低版本系统通过标题判断是否为错误页
                if (Build.VERSION.SDK_INT < 23 && !s.contains(webUrl)) {
                    boolean is404 = s.contains("404");
                    boolean is403 = s.contains("403");
                    boolean is500 = s.contains("500");
                    boolean isErr = s.contains("Error");
                    if (is404 || is403 || is500 || isErr) {
                        showErrorPage();
                    }
                }
            }
        };

        mWebView.setWebChromeClient(webChromeClient);

        // The url extra, when present, replaces the default Constants.WORK_WEB_URL; without it the
        // default start page loads. webUrl also serves as the boundary for every back-navigation
        // check in this class.
        if (getIntent().getStringExtra(INTENT_KEY_IN_URL) != null) {
            webUrl = getIntent().getStringExtra(INTENT_KEY_IN_URL);
        }

        // Accepts cookies, including third-party cookies, for this WebView instance before the
        // first load so the session cookies of the loaded page are kept.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);



        // When the network is up the cache is cleared and normal loading is used, so a stale
        // cached page is not shown; offline, LOAD_CACHE_ELSE_NETWORK lets the last cached copy
        // display.
        if (NetUtils.isNetworkAvailable(this)) {
            // 网络在线
            mWebView.clearCache(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // 网络不可用
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(webUrl);

        // Builds the first navigation bar JSON for setMyNavigationBar: bar shown, close button
        // hidden, back shown, center as text type 0 holding titleName, right side hidden.
        // titleName is placed inside the JSON text as it is.
        String data;
        if (titleName != null) {
            data = "{'show': 1,'close': 0,'left': {'show': 1},'center': {'show': 1,'type':0,'content':'" + titleName + "'},'right': {'show': 0}}";
        } else {
            data = "{'show': 1,'close': 0,'left': {'show': 1},'center': {'show': 0},'right': {'show': 0}}";
        }

        X5LogUtils.e(TAG, "导航栏内容:" + data);
        // setMyNavigationBar parses this string into NavigationBean; the page can later replace
        // the bar through setNavigationBar.
        setMyNavigationBar(data);
    }

    /**
     * Bound by ButterKnife; showErrorPage and hideErrorPage do nothing while it is null.
     */
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    /**
     * Swaps the WebView for errorLayout. A tap on errorLayout swaps them back and reloads the
     * current page; the click listener is installed anew on each call, replacing the previous one.
     */
    protected void showErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);

            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 隐藏错误提示页面
                    errorLayout.setVisibility(View.GONE);
                    // 显示内容
                    mWebView.setVisibility(View.VISIBLE);
                    // 重新加载当前页面
                    mWebView.reload();
                }
            });
        }
    }

    /**
     * Reverses showErrorPage without reloading.
     */
    protected void hideErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Container for the learning fragments; its visibility is what onKeyDown uses to decide
     * whether back closes a fragment or navigates the page.
     */
    @BindView(R.id.fragment)
    FrameLayout frameLayout;

    /**
     * Looked up in initView rather than bound, so it is set before createView runs.
     */
    TitleBar titleBar;
    /**
     * Popup and its list are rebuilt on each initSelectPopup call; these fields only hold the
     * latest instance.
     */
    private PopupWindow typeSelectPopup;
    private ListView mTypeLv;
    private ArrayAdapter<String> methodNamesAdapter;
    private List<String> methodNames;

    /**
     * Applies the TitleBarBean layout sent by the page through setTitleBar. show 0 hides the whole
     * bar; otherwise the left, center and right slots are configured in turn and a listener
     * holding this bean is installed, so clicks always use the configuration from the most recent
     * call.
     */
    private void setMyTitleBar(String data) {
        TitleBarBean bean = GsonUtil.gsonToBean(data, TitleBarBean.class);

        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);

            // 左侧位置
            if (bean.getLeft().getShow() == 0) {
                // Hidden left slot: both text and icon are cleared so nothing from an earlier
                // configuration remains.
                titleBar.setLeftTitle("");
                titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getLeft().getType() == 0) {
                    // 返回按钮
                    titleBar.setLeftTitle("");
                    // Type 0 shows the back icon without text; any other type shows the content
                    // text without an icon.
                    titleBar.setLeftIcon(R.drawable.title_bar_back);
                } else {
                    // 文字按钮
                    titleBar.setLeftTitle(bean.getLeft().getContent());
                    titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            // 中心位置
            if (bean.getCenter().getShow() == 0) {
                // Hidden center: no title, the default drawable background and no icon.
                titleBar.setTitle("");
                titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getCenter().getType() == 0) {
                    // android 机器人
                    titleBar.setTitle("");
                    // Color.parseColor throws IllegalArgumentException when bean.getColor() is not
                    // a color string it accepts, so the page must send a valid color for center
                    // types other than 1.
                    titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                    Drawable leftDrawable = ContextCompat.getDrawable(this, R.drawable.icon_robot);
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
                } else if (bean.getCenter().getType() == 1) {
                    // 文字按钮
                    titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                    // Type 1 is the only center type that shows text and keeps the default
                    // background.
                    titleBar.setTitle(bean.getCenter().getContent());
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    // 纯色背景色
                    titleBar.setTitle("");
                    // Any type other than 0 and 1 falls here and only paints the background color.
                    titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            // 右侧位置
            if (bean.getRight().getShow() == 0) {
                // Hidden right slot clears text and icon; type 0 shows text and any other type
                // shows the add icon.
                titleBar.setRightTitle("");
                titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getRight().getType() == 0) {
                    // 文字按钮
                    titleBar.setRightTitle(bean.getRight().getContent());
                    titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    // 图标按钮
                    titleBar.setRightTitle("");
                    titleBar.setRightIcon(R.drawable.icon_topbar_add);
                }
            }

            // The listener captures bean, so onRightClick reads the methods list from the
            // configuration that installed it.
            titleBar.setOnTitleBarListener(new OnTitleBarListener() {
                @Override
                public void onLeftClick(TitleBar titleBar) {
                    X5LogUtils.e(TAG, "左侧返回键");
                    // Goes back only when the page has history and the current URL is not webUrl;
                    // unlike onKeyDown, nothing happens otherwise and the activity stays open.
                    if (mWebView.canGoBack() && !webUrl.equals(mWebView.getUrl())) {
                        mWebView.goBack();
                    }
                }

                @Override
                public void onTitleClick(TitleBar titleBar) {
                }

                @Override
                public void onRightClick(TitleBar titleBar) {
                    // A single method on a text button runs directly; any other combination opens
                    // the popup. Example: one method with type 0 evaluates its callback at once,
                    // while one method with type 1 still shows a one-item popup.
                    if (bean.getRight().getMethods().size() == 1 && bean.getRight().getType() == 0) {
                        // 如果只有一个选择项，而且类型是文字， 不用再弹框了
                        String callback = bean.getRight().getMethods().get(0).getCallback();
                        // The callback string is evaluated as JavaScript source exactly as the
                        // page sent it.
                        evaluateJavascript(callback, "学习后回调 web 的方法结果");
                    } else {
                        initSelectPopup(titleBar, bean.getRight().getMethods());
                    }
                }
            });
        }
    }

    /**
     * Shows a dropdown of method names under the title bar; item i runs
     * types.get(i).getCallback(). Indices line up because names are added in the same order as
     * types. An empty list gives an empty popup.
     */
    private void initSelectPopup(View asDropDownView, List<TitleBarBean.RightBean.MethodsBean> types) {
        // 1.初始化PopupWindow的布局
        mTypeLv = new ListView(this);

        // 2.给PopupWindow的布局指定数据
        methodNames = new ArrayList<>();
        // The size check only guards the loop; an empty list still builds an adapter and shows the
        // popup.
        if (types.size() >= 1) {
            for (TitleBarBean.RightBean.MethodsBean i : types) {
                String itemName = new String((i.getName()));
                methodNames.add(itemName);
            }
        }

        methodNamesAdapter = new ArrayAdapter<String>(this, R.layout.popup_text_item, methodNames);
        mTypeLv.setAdapter(methodNamesAdapter);

        // 3.给ListView添加条目点击监听
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs the chosen callback, then dismisses the popup so the next click on the
                // right button builds a fresh one.
                String callback = types.get(i).getCallback();
                evaluateJavascript(callback, "学习后回调 web 的方法结果");
                typeSelectPopup.dismiss();
            }
        });

        // 4.创建popupWindow
        typeSelectPopup = new PopupWindow(mTypeLv, 360, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 5.设置PopupWindow获取焦点
        Drawable backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.icon_other_9);
        // The popup was created 360 pixels wide and focusable; the background drawable set here is
        // what lets outside touches dismiss it.
        typeSelectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        typeSelectPopup.setBackgroundDrawable(backgroundDrawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);

        // 6.将PopupWindow显示出来
        // 第一个参数标识在哪个控件的下方显示
        typeSelectPopup.showAsDropDown(asDropDownView, -100, 0);


        // Installed after showing; dismissal also happens on item click and outside touch.
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        X5LogUtils.e(TAG, "on restart");
    }

    private long mExitTime = 0;

    /**
     * 在 Activity 中获得按键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // frameLayout is visible only between learnStart and learnAfterClose, so this branch
            // runs only while a learning fragment is on screen.
            if (frameLayout.getVisibility() == View.VISIBLE) {
                X5LogUtils.e(TAG, "关闭界面");
                // Restores the WebView and title bar; the fragments themselves are removed by the
                // loop below.
                learnAfterClose();
                Fragment fragment = null;
                for (Fragment i : getSupportFragmentManager().getFragments()) {
                    if (i != null && i.isVisible()) {
                        fragment = i;
                        X5LogUtils.e(TAG, fragment.getClass().getSimpleName());
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
                return true;
            }

            // The start page ends back navigation: when the current URL equals webUrl, back
            // finishes the activity even if the WebView still holds older history.
            if (mWebView.canGoBack() && !webUrl.equals(mWebView.getUrl())) {
                // goBack()表示返回WebView的上一页面
                mWebView.goBack();
                return true;
            }
            finish();
        }
        // For the back key the left side is true, so super.onKeyDown is not reached; other keys go
        // to the base class.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Chooses between signature and avatar handling through crop ratio, crop frame style and
     * upload target. iconUpload sets it to false and signatureUploadTo to true before the
     * permission request, and onActivityResult and startUCrop read it later.
     */
    private boolean isSignature = false;

    // 选择手机照片
    private final static int REQUEST_IMAGE_GET = 0;

    // 相机
    private final static int REQUEST_IMAGE_CAPTURE = 1;

    // 剪裁原生详情头像和签名
    private static final int REQUEST_BIG_IMAGE_CUTTING = 2;
    private static final int REQUEST_SIGNATURE_CUTTING = 3;

    private static final String IMAGE_FILE_NAME = "icon.jpg";
    /**
     * Created per capture in imageCapture and read in onActivityResult for the path of the photo
     * just taken.
     */
    private ImageCaptureManager imageCaptureManager;

    /**
     * Holds the cropped image: set from the UCrop result or by startBigPhotoZoom, then read by
     * upload for the avatar and signature actions.
     */
    private Uri mImageUri;

    /**
     * Public request codes for the scanner, learning and people screens; their results are matched
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN_ACTIVITY = 1001; // 扫码二维码
    public static final int REQUEST_CODE_LEARN_ACTIVITY = 1002; // 学习里程
    private static final int IMAGE_CHOOSER_RESULT_CODE = 1003;

    /**
     * Default start page, replaced by the url extra in createView.
     */
    private String webUrl = Constants.WORK_WEB_URL;
    private String titleName = "详情";
    /**
     * Shared by calendarAdd, calendarUpdate and calendarDelete: each returns this field, and the
     * permission callbacks overwrite it with the CalendarReminderUtils result.
     */
    private int resultCode = 0;

    private PhotoPopupWindow mPhotoPopupWindow;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        X5LogUtils.e(TAG, "onActivityResult: " + requestCode + "resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_SCAN_ACTIVITY) {
            // Scanner result: the decoded text under "result" is passed to the page after
            // escaping.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String content = data.getStringExtra("result");
                    if (content != null) {
                        X5LogUtils.e(TAG, content);
                        webFunctionScanAfterUpdatePage(content);
                    }
                }
            }
        } else if (requestCode == SYNCHRONOUS_DATA_RESULT_CODE) {
            // Reads the "result" extra of the sync screen and forwards it to the page function of
            // the same name.
            if (resultCode == Activity.RESULT_OK) {
                String res = data.getStringExtra("result");
                nativeFunctionSynchronousDataToAfterUpload(res);
            }
        } else if (requestCode == REQUEST_CODE_LEARN_ACTIVITY) {
            // Learning time arrives in milliseconds under "time", default 0, whatever the
            // resultCode. Example: 65000 becomes "1分钟5秒"; 0 becomes an empty string.
            if (data != null) {
                Long time = data.getLongExtra("time", 0);
                String learnTime = millisToStringShort(time).toString();
                X5LogUtils.e(TAG, "观看时长：" + time + " " + learnTime);
                webFunctionLearnTimeAfterUpdatePage(learnTime);
            }
        } else if (requestCode == IMAGE_CHOOSER_RESULT_CODE) {
            // OK delivers the returned data URI, or null when no data came back, to whichever
            // chooser callback is pending; each callback is cleared after its single answer.
            // Cancel clears only the single-file callback.
            if (resultCode == RESULT_OK) {
                if (null != uploadFile) {
                    Uri result = data == null ? null : data.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (null != uploadFiles) {
                    Uri result = data == null ? null : data.getData();
                    //还原
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                //点上传按钮，未做选择
                if (null != uploadFile) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
            }
        } else if (requestCode == PICTURE_CHOOSER_RESULT_CODE) {
            // Each selected image is decoded from its sandbox copy and inserted into the system
            // gallery, and the resulting content URIs go to the page. A failed image is skipped
            // and count only counts successes, so Arrays.copyOf drops the empty slots. Example:
            // three picks where the second fails give [a, c, null], trimmed to [a, c].
            if (resultCode == RESULT_OK) {
                // 选中的图片使用沙盒目录中的文件地址
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());
                // addLists is replaced with this selection, the same list upload reads for other
                // actions.
                addLists.clear();
                addLists.addAll(result);
                int selectImgSize = result.size();
                if (selectImgSize > 0) {
                    Uri[] uris = new Uri[result.size()];
                    int count = 0;
                    for (int i = 0; i < selectImgSize; i++) {
                        X5LogUtils.e("=====result==", result.get(i).getSandboxPath());
                        try {
                            InputStream inputStream = new FileInputStream(result.get(i).getSandboxPath());
                            Bitmap icon = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // 插入到系统图库
                            String imagePath = MediaStore.Images.Media.insertImage(this.getContentResolver(), icon, null, null);
                            // 图库中的图片地址
                            Uri localPath = Uri.parse(imagePath);
                            X5LogUtils.e("=====result== LocalPath", localPath.toString());
                            uris[count++] = localPath;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (uploadFiles != null) {
                        //还原
                        uploadFiles.onReceiveValue(Arrays.copyOf(uris, count));
                        uploadFiles = null;
                    }
                }
            }
            // Any answer not given above, such as a cancelled picker or an empty selection, is an
            // empty array, so the page's file input is released instead of waiting.
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(new Uri[0]);
                uploadFiles = null;
            }
        } else if (requestCode == REQUEST_CODE_PEOPLE_ACTIVITY) {
            // The people screen returns its selection under "people"; with no data or no extra the
            // page is not called.
            if (data != null) {
                String content = data.getStringExtra("people");
                if (content != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + content);
                    webFunctionSelectedPeopleAfterUpdatePage(content);
                }
            }
        } else if (requestCode == UPLOAD_PICTURE_RESULT_CODE) {
            // Intranet picture upload: the selection replaces addLists and is sent with
            // serverToken to localServer.
            if (resultCode == RESULT_OK) {
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());
                addLists.clear();
                addLists.addAll(result);
                upload(UPLOAD_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            // Activity pictures go to the cloud endpoint with loginToken, using compressed copies
            // made in upload.
            if (resultCode == RESULT_OK) {
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());
                addLists.clear();
                addLists.addAll(result);
                upload(UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == REQUEST_CODE_ADDRESS_ACTIVITY) {
            // The address screen also uses the "people" extra key; its result goes to
            // nativeFunctionAddressStatus.
            if (data != null) {
                String content = data.getStringExtra("people");
                if (content != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + content);
                    webFunctionSelectedAddressAfterUpdatePage(content);
                }
            }
        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
            // Results for these two codes, as started by startBigPhotoZoom, upload mImageUri
            // whatever the resultCode.
            upload(requestCode);
        } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
            upload(requestCode);
        } else if (requestCode == REQUEST_IMAGE_GET) {
            // Only the first selected image is cropped. A signature crops to 5:2 with output at
            // most 200x80; an avatar crops to 1:1 with output at most PICTURE_SIZE square. A
            // NullPointerException in this block is logged and the flow ends there.
            if (resultCode == RESULT_OK) {
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                File file = new File(result.get(0).getSandboxPath());
                try {
                    Uri uri = getImageContentUri(this, file);
                    //裁剪参数
                    if (isSignature) {
                        startUCrop(uri, 5, 2, 200, 80);
                    } else {
                        startUCrop(uri, 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // The photo path is used only when capture succeeded and the manager from imageCapture
            // exists; otherwise nothing is cropped.
            String currentPhotoPath = resultCode == RESULT_OK && imageCaptureManager != null ? imageCaptureManager.getCurrentPhotoPath() : null;
            if (currentPhotoPath != null) {
                File file = new File(currentPhotoPath);
                //裁剪参数
                if (isSignature) {
                    // Same crop rules as the gallery branch, starting from the file just written
                    // by the camera.
                    startUCrop(getImageContentUri(this, file), 5, 2, 200, 80);
                } else {
                    startUCrop(getImageContentUri(this, file), 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE_PICKER) {
            if (resultCode == RESULT_OK) {
                // fileUri must be set before upload reads it for REQUEST_CODE_FILE_PICKER.
                fileUri = data.getData();
                upload(REQUEST_CODE_FILE_PICKER);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The crop output URI is stored before the upload so upload can turn it into a file;
            // isSignature decides which endpoint receives it.
            if (resultCode == RESULT_OK) {
                // 保存好操作剪切后的图片
                mImageUri = UCrop.getOutput(data);
                if (isSignature) {
                    upload(REQUEST_SIGNATURE_CUTTING);
                } else {
                    upload(REQUEST_BIG_IMAGE_CUTTING);
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Reads the crop error from the result intent; the value is not used further.
            UCrop.getError(data);
        }
    }

    /**
     * Current picker selection: cleared and refilled on each picker result, read by upload, and
     * cleared again by pictureResponse and activityPictureResponse once the server answers.
     */
    private List<LocalMedia> addLists = new ArrayList<LocalMedia>();

    private List<String> fileLists = new ArrayList<>();

    /**
     * Opens the image gallery in multiple-selection mode, four columns, up to maxSelectNum images;
     * the minimum is fixed at 0 here. The sandbox engine copies each picked file into the app
     * sandbox, which is why upload and onActivityResult read getSandboxPath. The selection returns
     * in onActivityResult under requestCode.
     */
    private void callUpSelect(boolean showImage, boolean showCamera, int maxSelectNum, int minSelectNum, int requestCode) {
        // 进入相册
        PictureSelector.create(this)
                // Android 11文件沙盒机制 PictureSelector sdk
                .openGallery(SelectMimeType.ofImage())
                .setSandboxFileEngine(new UriToFileTransformEngine() {
                    @Override
                    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                        if (call != null) {
                            // The callback receives the original path together with the sandbox
                            // copy made for it.
                            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                        }
                    }
                })
                .setImageEngine(GlideEngine.createGlideEngine())
                .setMaxSelectNum(maxSelectNum)
                .setMinSelectNum(0)
                .setImageSpanCount(4)
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                // 是否可以预览图片
                .isPreviewImage(showImage)
                // 是否显示拍照按钮
                .isDisplayCamera(showCamera)
                .forResult(requestCode);
    }

    /**
     * Set from the document picker result and turned into a File by upload.
     */
    private Uri fileUri;
    /**
     * localServer and serverToken come from the token request; upload uses them for intranet
     * picture uploads.
     */
    private String localServer;
    private String serverToken;
    /**
     * Written by PingNetwork on a background thread and read by initNetworkConfig after the latch
     * opens; callers reset it to false before each check so an earlier success is not reused.
     */
    boolean innerIpAvailable = false;

    // 登录 token
    private String loginToken;

    /**
     * Request codes; each must differ from the others because onActivityResult tells flows apart
     * only by this value.
     */
    private static final int SYNCHRONOUS_DATA_RESULT_CODE = 1010;
    public static final int REQUEST_CODE_PEOPLE_ACTIVITY = 1004;
    private static final String INTENT_KEY_IN_URL = "url";
    private static final int UPLOAD_PICTURE_RESULT_CODE = 1005;
    private final static int UPLOAD_ACTIVITY_PICTURE_RESULT_CODE = 1007;
    private final static int PICTURE_CHOOSER_RESULT_CODE = 889;
    public static final int REQUEST_CODE_ADDRESS_ACTIVITY = 1006;


    /**
     * Maximum picture count for activity uploads, replaced by the page's number in
     * activityPictureUpload.
     */
    private int maxPickNumber = 9;
    /**
     * Whether the gallery shows a camera entry for activity uploads, set from the page's useCamera
     * value.
     */
    private boolean isUseCamera = false;
    /**
     * Maximum width and height of a cropped avatar.
     */
    private static final int PICTURE_SIZE = 150;

    /**
     * Message returned to the page with code -1 when the intranet host does not answer the ping.
     */
    private static final String WARNING = "请切换到内网使用";

    /**
     * Storage permission for the page's file input. When every permission is granted, the gallery
     * opens with preview, no camera and up to three images under PICTURE_CHOOSER_RESULT_CODE. On
     * denial the pending callback gets an empty array before the settings dialog is offered.
     */
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("存储权限使用说明", "\"党建通\"想访问您的照片和文件，用于图片的上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // fragment is the dialog field set by permissionRequest; each permission callback
                // dismisses it first.
                fragment.dismiss();
                if (all) {
                    callUpSelect(true, false, 3, 1, PICTURE_CHOOSER_RESULT_CODE);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(new Uri[0]);
                    uploadFiles = null;
                }
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UPLOAD_PICTURE_RESULT_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted for the intranet picture flow: up to three images, no
                    // preview and no camera.
                    callUpSelect(false, false, 3, 1, UPLOAD_PICTURE_RESULT_CODE);
                } else {
                    settingPermissions();
                }
                break;
            case UPLOAD_ACTIVITY_PICTURE_RESULT_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // The activity flow uses the camera flag and count last received from the
                    // page.
                    callUpSelect(false, isUseCamera, maxPickNumber, 1, UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
                } else {
                    settingPermissions();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Offers the system settings screen for storage permission; cancelling shows a toast instead.
     */
    private void settingPermissions() {
        // 没有开启存储权限
        showSettingDialog(this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
                toast("无法获得您手机的存储权限");
            }
        });
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes and line breaks are not
     * doubled. Example: a'b becomes a\'b, which stays one single-quoted JavaScript string.
     */
    private void webFunctionScanAfterUpdatePage(String codeValue) {
        // 转义扫码内容，避免破坏 js 字符串
        String safeValue = codeValue.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // evaluate javascript
        evaluateJavascript("javascript:nativeFunctionUpdatePageAfterCode('" + safeValue + "')", "扫描二维码成功后回调 web 的方法结果");
    }

    /**
     * The time text is built only from digits and unit words by millisToStringShort, so it is
     * placed in single quotes without escaping.
     */
    private void webFunctionLearnTimeAfterUpdatePage(String time) {
        // evaluate javascript
        evaluateJavascript("javascript:nativeFunctionUpdatePageAfterLearn('" + time + "')", "学习后回调 web 的方法结果");
    }

    /**
     * Splits milliseconds into days, hours, minutes, seconds and milliseconds and appends only the
     * non-zero units. Example: 90061001 is 1 day (86400000) plus 3661001, which is 1 hour plus
     * 61001, which is 1 minute plus 1001, which is 1 second plus 1, giving "1天1小时1分钟1秒1毫秒". Zero
     * gives an empty buffer.
     */
    public StringBuffer millisToStringShort(long mss) {
        StringBuffer sb = new StringBuffer();
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        long mSec = (mss % 1000) / 1;
        if (days >= 1) {
            sb.append((int) days + "天");
        }
        if (hours >= 1) {
            sb.append((int) hours + "小时");
        }
        if (minutes >= 1) {
            sb.append((int) minutes + "分钟");
        }
        if (seconds >= 1) {
            sb.append((int) seconds + "秒");
        }
        if (mSec >= 1) {
            sb.append((int) mSec + "毫秒");
        }
        return sb;
    }

    /**
     * Runs on an executor thread and blocks until PingNetwork finishes, so it must not run on the
     * UI thread. When the host answers, action 0 opens the intranet picture picker, 1 reports
     * success to the page and 2 opens the document preview; otherwise each action reports WARNING
     * with code -1 to its page function. Other action values do nothing.
     */
    private void initNetworkConfig(String urlIp, int action) {
        try {
            // 等待 ping 内网地址的结果
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // The ping gets its own task; countDownLatch with count 1 makes await below wait for
            // that single result.
            AppExecutors.getInstance().schedule().execute(new PingNetwork(urlIp, countDownLatch, true));
            // PingNetwork counts the latch down in its finally block, so the wait ends after any
            // ping outcome.
            countDownLatch.await();
            // innerIpAvailable is read only after the latch, when PingNetwork has written it.
            if (innerIpAvailable) {
                if (action == 0) {
                    runOnUiThread(() -> pickPicture(UPLOAD_PICTURE_RESULT_CODE, 3));
                } else if (action == 1) {
                    runOnUiThread(() -> webFunctionGetStatusNetwork(resultJson("success", 0)));
                } else if (action == 2) {
                    // documentPath and documentName were set by previewDocument before this task
                    // was scheduled.
                    Intent intent = new Intent(this, FileOutputActivity.class);
                    intent.putExtra("fileUrl", documentPath);
                    intent.putExtra("fileName", documentName);
                    intent.putExtra("path", "/Download/AppDocs/");
                    runOnUiThread(() -> startActivity(intent));
                }
            } else {
                // Each failure report is posted to the UI thread because evaluateJavascript drives
                // the WebView.
                if (action == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webFunctionUploadAfterUpdatePage(resultJson(WARNING, -1));
                        }
                    });
                } else if (action == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webFunctionGetStatusNetwork(resultJson(WARNING, -1));
                        }
                    });
                } else if (action == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webFunctionDocumentReader(resultJson(WARNING, -1));
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void jumpPage() {
        // 跳转扫码页面
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionRequest("相机权限使用说明", "\"党建通\"想访问您的相机权限，用于扫描二维码和拍照。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                final Intent intent = new Intent(ThirdWebActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN_ACTIVITY);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的相机权限,请您打开相机权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.CAMERA});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void switchToLearningActivity(String url) {
        final Intent intent = new Intent(this, LearnActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_CODE_LEARN_ACTIVITY);
    }

    @Override
    public void reloadPage() {
        mWebView.reload();
    }

    @Override
    public void setTitleBar(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMyTitleBar(data);
            }
        });
    }

    @Override
    public void getDeviceId(String deviceId, String name) {
        X5LogUtils.e(TAG, "将唯一标识和名称传递给web'" + deviceId + "name:" + name);
    }

    @Override
    public void getPeopleOrganization(String data) {
        final Intent intent = new Intent(this, NewPeopleToSelectActivity.class);
        intent.putExtra("token", data);
        startActivityForResult(intent, REQUEST_CODE_PEOPLE_ACTIVITY);
    }

    @Override
    public void upload(String token) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    loginToken = token;
                    requestTokenAndUrl(token, 0);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void activityPictureUpload(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyPhotoBean bean = GsonUtil.gsonToBean(data, MyPhotoBean.class);
                    if (bean == null) {
                        Toast.makeText(ThirdWebActivity.this, getResources().getText(R.string.upload_activity_picture_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loginToken = bean.getToken();
                    if (bean.getUseCamera() == 0) {
                        isUseCamera = false;
                    } else {
                        isUseCamera = true;
                    }
                    maxPickNumber = bean.getNumber();
                    pickPicture(UPLOAD_ACTIVITY_PICTURE_RESULT_CODE, maxPickNumber);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void iconUpload(String token) {
        loginToken = token;
        isSignature = false;
        requestPermissionsIcon();
    }

    

    /**
     * Shared by the avatar and signature flows; once every permission is granted the photo source
     * popup is shown.
     */
    private void requestPermissionsIcon() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的相机权限和存储权限，用于头像或签名的拍摄和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    changeIcon();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    @Override
    public void exportToDocumentActivity(String data) {
        X5LogUtils.e(TAG, "export:" + data);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的存储权限，用于文件的下载和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    ExportBean bean = GsonUtil.gsonToBean(data, ExportBean.class);
                    String filePath = bean.getFilePath();
                    String fileName = bean.getFileName();
                    Intent intent = new Intent(ThirdWebActivity.this, FileOutputActivity.class);
                    intent.putExtra("fileUrl", filePath);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("path", "/Download/AppDocs/download/");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    /**
     * Set by previewDocument and read by initNetworkConfig action 2 on the executor thread.
     */
    private String documentName;
    private String documentPath;

    @Override
    public void documentToUpload(String data) {
        X5LogUtils.e(TAG, "document:" + data);
        // 文件 上传
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的存储权限，用于文件的下载和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyDocumentBean bean = GsonUtil.gsonToBean(data, MyDocumentBean.class);
                    loginToken = bean.getToken();
                    // 调用上传文件的逻辑
                    uploadFile(bean.getNumber(), bean.getType());
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void signatureUploadTo(String token) {
        loginToken = token;
        isSignature = true;
        requestPermissionsIcon();
    }

    @Override
    public void getStatus(String token) {
        // 获取内网地址和 token
        requestTokenAndUrl(token, 1);
    }

    @Override
    public void switchToAddressActivity(String token) {
        Intent intent = new Intent(this, PeopleAddressActivity.class);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_CODE_ADDRESS_ACTIVITY);
    }

    @Override
    public void switchToDocumentActivity(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("存储权限使用说明", "\"党建通\"想访问您的存储权限，用于文件的上传和存储。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    previewDocument(data);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    private void previewDocument(String data) {
        X5LogUtils.e(TAG, "flag:" + data);
        UrlBean bean = GsonUtil.gsonToBean(data, UrlBean.class);
        String filePath = bean.getFilePath();
        boolean flag = bean.isFlag();
        String fileName = bean.getFileName();
        String domain = bean.getDomain();
        String severToken = bean.getSeverToken();
        X5LogUtils.e(TAG, "flag:" + flag);
        if (flag) {
            Intent intent = new Intent(this, FileOutputActivity.class);
            intent.putExtra("fileUrl", filePath);
            intent.putExtra("fileName", fileName);
            intent.putExtra("path", "/Download/AppDocs/");
            startActivity(intent);
        } else {
            // 先检查内网是否可用，再打开文件
            String[] parts = domain.split(":");
            documentPath = domain + "/preview/fastdfs/download/file?filePath=" + filePath + "&serverToken=" + severToken;
            documentName = fileName;
            // Reset before scheduling so the result of an earlier ping is not read by this check.
            innerIpAvailable = false;
            AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(parts[1].replace("//", ""), 2));
        }
    }

    /**
     * Asks the server for the intranet address and token using the login token. With code 0 it
     * stores localServer and serverToken, takes the host from the address and pings it via
     * initNetworkConfig on the executor. Otherwise, and on error or failure, action 0 reports to
     * the upload function and action 1 to the network status function.
     */
    private void requestTokenAndUrl(String token, int action) {
        OkUtil.newBuilder()
                .url(Constants.GET_LOCAL_TOKEN)
                .addParam("", "")
                .post()
                .build()
                .enqueue(false, token, new BaseCallBack<TokenBean>() {
                    @Override
                    public void onSuccess(TokenBean response) {
                        if (response.getCode() == 0) {
                            // 成功
                            localServer = response.getConfig().getLocalServer();
                            serverToken = response.getConfig().getLocalServerToken();
                            // ping 内网地址
                            String ip = localServer.split(":")[1].replace("//", "");
                            innerIpAvailable = false;
                            AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(ip, action));

                        } else {
                            // 更新页面 网络错误
                            if (action == 0) {
                                webFunctionUploadAfterUpdatePage(resultJson(response.getMsg(), response.getCode()));
                            } else if (action == 1) {
                                webFunctionGetStatusNetwork(resultJson(response.getMsg(), response.getCode()));
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {
                        String errorData = resultJson("获取内网token请求数据错误", code);
                        if (action == 0) {
                            webFunctionUploadAfterUpdatePage(errorData);
                        } else if (action == 1) {
                            webFunctionGetStatusNetwork(errorData);
                        }
                        toast("获取内网token请求数据错误，错误码：" + code);

                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorData = resultJson("获取内网token请求数据失败", -1);
                        if (action == 0) {
                            webFunctionUploadAfterUpdatePage(errorData);
                        } else if (action == 1) {
                            webFunctionGetStatusNetwork(errorData);
                        }
                        toast("获取内网token请求数据失败");
                    }
                });
    }

    /**
     * Inner (non-static) class so it can write innerIpAvailable on the outer activity. It sends
     * one ping and always counts the latch down, releasing initNetworkConfig whether the ping
     * succeeds, fails, throws or is skipped.
     */
    class PingNetwork implements Runnable {
        private static final String TAG = "PingNetwork";
        private String ip;
        private CountDownLatch countDownLatch;
        private boolean isCheckInner;

        PingNetwork(String ip, CountDownLatch countDownLatch, boolean isCheckInner) {
            this.ip = ip;
            this.countDownLatch = countDownLatch;
            this.isCheckInner = isCheckInner;
        }

        @Override
        public void run() {
            try {
                // Null, empty or dash-leading hosts are rejected, so the value cannot be read as a
                // ping option; the latch is still counted down in finally.
                if (ip == null || ip.isEmpty() || ip.startsWith("-")) {
                    Log.d(TAG, "ping onFailure");
                    return;
                }
                // One packet (-c 1) with a one-second deadline (-w 1). The arguments are passed as
                // an array, so no shell parses the host string.
                Process mIpAddrProcess = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "1", ip});
                // Exit value 0 means a reply arrived; any other value counts as unreachable.
                int mExitValue = mIpAddrProcess.waitFor();
                if (mExitValue != 0) {
                    // On failure stderr is read only for logging.
                    InputStream stderr = mIpAddrProcess.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stderr));
                    StringBuilder err = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        err.append(line);
                    }
                    Log.d(TAG, "result err : " + err.toString());
                    Log.d(TAG, "ping onFailure");
                } else {
                    Log.d(TAG, "ping onSuccess");
                    // isCheckInner true marks the intranet as reachable; false would clear the
                    // flag even on success.
                    if (this.isCheckInner) {
                        innerIpAvailable = true;
                    } else {
                        innerIpAvailable = false;
                    }
                }
                mIpAddrProcess.destroy();
            } catch (Exception e) {
                Log.d(TAG, "ping onFailure");
                countDownLatch.countDown();
            } finally {
                // Runs on every path, including the early return for a rejected host.
                countDownLatch.countDown();
            }
        }
    }

    /**
     * Builds the two-field status object the page functions expect. Example: resultJson("success",
     * 0) gives {"msg":"success","code":0}.
     */
    private String resultJson(String errorMessage, int code) {
        JSONObject resultJSON = new JSONObject();
        try {
            resultJSON.put("msg", errorMessage);
            resultJSON.put("code", code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJSON.toString();
    }

    // 选择文件并上传
    private void pickPicture(int uploadCode, int number) {
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writePermission != PackageManager.PERMISSION_GRANTED && cameraPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, UPLOAD_PICTURE_RESULT_CODE);
            return;
        } else {
            callUpSelect(false, uploadCode == UPLOAD_PICTURE_RESULT_CODE ? false : true, number, 1, uploadCode);
        }
    }

    /**
     * Paths of the compressed copies made for activity uploads; activityPictureResponse deletes
     * them.
     */
    private List<String> pictureTempPathLists = new ArrayList<>();

    /**
     * Builds and sends one multipart upload for the given action, showing a loading dialog first;
     * each response and failure path hides it again. The file count len is taken before sending so
     * pictureResponse knows whether the server answered with one object or an array.
     */
    private void upload(int action) {
        showLoading("数据上传中...");
        Request.Builder builder = new Request.Builder();
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        int len = addLists.size();

        if (action == UPLOAD_PICTURE_RESULT_CODE) {
            multipartBody.addFormDataPart("serverToken", serverToken);

            // More than one picture uses the batch endpoint with repeated "files" parts; exactly
            // one uses the sample endpoint with a single "file" part.
            if (len > 1) {
                // 上传多张图片
                builder.url(localServer + "/preview/fastdfs/upload/file/batch");
                for (LocalMedia media : addLists) {
                    File file = new File(media.getSandboxPath());
                    // A null media type is passed, so each part carries no Content-Type.
                    multipartBody.addFormDataPart("files", file.getName(), RequestBody.create(null, file));
                }
            } else if (len == 1) {
                // 上传单张图片
                builder.url(localServer + "/preview/fastdfs/upload/file/sample");
                File file = new File(addLists.get(0).getSandboxPath());

                multipartBody.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
            }
        } else if (action == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            // Activity pictures authenticate with loginToken instead of serverToken and go to the
            // cloud endpoint.
            multipartBody.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);
            // Cleared before filling so activityPictureResponse deletes only this upload's copies.
            pictureTempPathLists.clear();

            for (LocalMedia media : addLists) {
                try {
                    // Each picture is sent as a compressed temporary copy made by PictureUtil.
                    String imgTmpPath = PictureUtil.bitmapToPath(media.getSandboxPath());
                    pictureTempPathLists.add(imgTmpPath);
                    File file = new File(imgTmpPath);
                    multipartBody.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
                } catch (IOException e) {
                    // A failed copy aborts the whole upload with an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
        } else if (action == REQUEST_BIG_IMAGE_CUTTING) {
            // Avatar and signature uploads send the single cropped file at mImageUri under
            // different endpoints.
            multipartBody.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_ICON_PICTURE_CLOUD_URL);
            // mImageUri is a file URI, so its path names the cropped file on disk.
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon", "mImageUri:" + mImageUri.getEncodedPath());
            multipartBody.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        } else if (action == REQUEST_SIGNATURE_CUTTING) {
            multipartBody.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_SIGNATURE_CLOUD_URL);
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon", "mImageUri:" + mImageUri.getEncodedPath());
            multipartBody.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        } else if (action == REQUEST_CODE_FILE_PICKER) {
            // Documents share the activity picture endpoint and field names.
            multipartBody.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);

            // Converts the picker's content URI into a File before the size check.
            File file = StorageUtil.uriToFileApiQ(fileUri, this);
            // 文件最大 2MB
            if (file.length() > Constants.maxFileSize) {
                // Over Constants.maxFileSize the loading dialog closes and a toast with the
                // formatted limit is shown; nothing is sent.
                showComplete();
                Toast.makeText(this, String.format(getString(R.string.toast_tip), FileSizeUtil.formatFileSize(Constants.maxFileSize)), Toast.LENGTH_SHORT).show();
                return;
            }
            multipartBody.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        }
        // The progress wrapper only logs byte counts; it does not change what is sent.
        Request request = builder.post(ProgressHelper.withProgress(multipartBody.build(), new ProgressUIListener() {

            @Override
            public void onUIProgressStart(long totalBytes) {
                super.onUIProgressStart(totalBytes);
                X5LogUtils.e("TAG", "onUIProgressStart:" + totalBytes);
            }

            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                X5LogUtils.e("TAG", "=============start===============");
                X5LogUtils.e("TAG", "numBytes:" + numBytes);
                X5LogUtils.e("TAG", "totalBytes:" + totalBytes);
                X5LogUtils.e("TAG", "percent:" + percent);
                X5LogUtils.e("TAG", "speed:" + speed);
                X5LogUtils.e("TAG", "============= end ===============");
            }

            @Override
            public void onUIProgressFinish() {
                super.onUIProgressFinish();
                X5LogUtils.e("TAG", "onUIProgressFinish");
            }

        })).build();


        // OkHttp runs these callbacks on a background thread, so every page update below is posted
        // to the UI thread, either here or inside the response handlers.
        OkHttpManage.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                X5LogUtils.e("TAG", "=============onFailure===============");
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each action reports the failure to the same page function its success
                        // would use.
                        showComplete();
                        String errorData = resultJson("数据上传失败", -1);
                        if (action == UPLOAD_PICTURE_RESULT_CODE) {
                            webFunctionUploadAfterUpdatePage(errorData);
                        } else if (action == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                            webFunctionUploadActivityAfterUpdatePage(errorData);
                        } else if (action == REQUEST_BIG_IMAGE_CUTTING) {
                            webFunctionIconUpload(errorData);
                        } else if (action == REQUEST_CODE_FILE_PICKER) {
                            webFunctionDocumentUpload(errorData);
                        } else if (action == REQUEST_SIGNATURE_CUTTING) {
                            webFunctionSignatureUpload(errorData);
                        }

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 返回数据
                X5LogUtils.e("TAG", "=============onResponse===============");
                X5LogUtils.e("TAG", "request headers:" + response.request().headers());
                X5LogUtils.e("TAG", "response headers:" + response.headers());
                X5LogUtils.e("TAG", "response body:" + response.body().toString());
                // string() reads the whole body once; the body is not read again afterwards.
                String json = response.body().string();
                X5LogUtils.e("TAG", "response body:" + json);
                if (response.body() != null) {
                    response.body().close();
                }
                // The signature result is the raw server JSON; the other actions parse the JSON
                // and build their own result first.
                if (action == UPLOAD_PICTURE_RESULT_CODE) {
                    pictureResponse(len, json);
                } else if (action == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                    activityPictureResponse(json);
                } else if (action == REQUEST_BIG_IMAGE_CUTTING) {
                    iconResponse(json);
                } else if (action == REQUEST_CODE_FILE_PICKER) {
                    documentResponse(json);
                } else if (action == REQUEST_SIGNATURE_CUTTING) {
                    webFunctionSignatureUpload(json);
                }
            }
        });
    }

    /**
     * Reads code and msg. With code 0 the attachments value is parsed as a JSON array and sent as
     * {"msg", "code", "list"}; otherwise msg and code go back as they are. Any JSON error reports
     * code -1.
     */
    private void documentResponse(String json) {
        try {
            JSONObject m = new JSONObject(json);
            int code = m.getInt("code");
            String msg = m.getString("msg");
            if (code == 0) {
                String data = m.getString("attachments");
                X5LogUtils.e("Document", "response data:" + data);
                JSONArray arrayData = new JSONArray(data);


                JSONObject resultJSON = new JSONObject();
                resultJSON.put("msg", msg);
                resultJSON.put("code", code);
                resultJSON.put("list", arrayData);

                final String resultData = resultJSON.toString();
                X5LogUtils.e("Document", "result data:" + resultData);
                // 回调 请求web端的方法
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionDocumentUpload(resultData);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionDocumentUpload(resultJson(msg, code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();
                    webFunctionDocumentUpload(resultJson("数据上传失败", -1));
                }
            });
        }
    }

    /**
     * With code 0 the relative profile path is prefixed with Constants.URL and a slash. Example:
     * "img/a.png" becomes Constants.URL + "/img/a.png". Parse errors report code -1.
     */
    private void iconResponse(String json) {
        try {
            JSONObject m = new JSONObject(json);
            int code = m.getInt("code");
            String msg = m.getString("msg");
            if (code == 0) {
                String data = m.getString("profile");
                String profile = Constants.URL + "/" + data;
                X5LogUtils.e("icon", "profile:" + profile);
                JSONObject resultJSON = new JSONObject();
                resultJSON.put("msg", msg);
                resultJSON.put("code", code);
                resultJSON.put("profile", profile);
                final String resultData = resultJSON.toString();
                X5LogUtils.e("TAG", "result data:" + resultData);

                // 回调 请求web端的方法
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionIconUpload(resultData);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionIconUpload(resultJson(msg, code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();
                    webFunctionIconUpload(resultJson("数据上传失败", -1));
                }
            });
        }
    }

    /**
     * Clears the selection first so a later picker starts empty. With code 0 the uploaded file
     * data goes to saveDataToCloud and the loading dialog stays until that request ends; other
     * codes and parse errors report to the page and close it.
     */
    private void pictureResponse(int len, String json) {
        try {
            addLists.clear();
            JSONObject m = new JSONObject(json);
            int code = m.getInt("code");
            String msg = m.getString("msg");
            if (code == 0) {
                String data = m.getString("data");
                X5LogUtils.e("TAG", "response data:" + data);
                // A single-file upload returns one object, wrapped here in a one-element array so
                // saveDataToCloud receives an array for any file count. Example: {"id":1} becomes
                // [{"id":1}].
                if (len == 1) {
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject(data);
                    array.put(object);
                    data = array.toString();
                }
                saveDataToCloud(data);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        // 发送 response
                        webFunctionUploadAfterUpdatePage(resultJson(msg, code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();
                    webFunctionUploadAfterUpdatePage(resultJson("数据上传失败", -1));
                }
            });
        }
    }

    /**
     * The selection is cleared and the temporary copies deleted before parsing, so cleanup happens
     * whatever the server answered. With code 0 the attachments array is sent as {"msg", "code",
     * "list"}.
     */
    private void activityPictureResponse(String json) {
        try {

            addLists.clear();
            PictureUtil.deleteImgTmp(pictureTempPathLists);
            JSONObject m = new JSONObject(json);
            int code = m.getInt("code");
            String msg = m.getString("msg");
            if (code == 0) {
                String data = m.getString("attachments");
                X5LogUtils.e("TAG", "response data:" + data);
                JSONArray arrayData = new JSONArray(data);

                JSONObject resultJSON = new JSONObject();
                resultJSON.put("msg", msg);
                resultJSON.put("code", code);
                resultJSON.put("list", arrayData);
                final String resultData = resultJSON.toString();
                X5LogUtils.e("TAG", "result data:" + resultData);
                // 回调 请求web端的方法
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionUploadActivityAfterUpdatePage(resultData);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        // 发送 response
                        webFunctionUploadActivityAfterUpdatePage(resultJson(msg, code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();
                    webFunctionUploadActivityAfterUpdatePage(resultJson("数据上传失败", -1));
                }
            });
        }
    }

    /**
     * Second step of the intranet upload: sends the file data returned by the intranet server as a
     * text body with loginToken. On success the server's response is passed unchanged to the page;
     * an error code or failure is wrapped by resultJson.
     */
    private void saveDataToCloud(String data) {
        OkUtil.newBuilder()
                .url(Constants.GET_UPLOAD_CLOUD_URL)
                .addParam(data)
                .text()
                .build()
                .enqueue(false, loginToken, new BaseCallBack() {
                    @Override
                    public void onSuccess(Object response) {
                        String responseBody = response.toString();
                        X5LogUtils.e("TAG", "response body:" + responseBody);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                // 发送 response
                                webFunctionUploadAfterUpdatePage(responseBody);
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                // 发送 response
                                webFunctionUploadAfterUpdatePage(resultJson("数据上传失败", code));
                            }
                        });
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                // 发送 response
                                webFunctionUploadAfterUpdatePage(resultJson("服务器异常", -1));
                            }
                        });
                    }
                });
    }

    /**
     * JSONObject.quote turns the text into one double-quoted, escaped JavaScript string literal.
     * Example: {"a":1} becomes "{\"a\":1}", passed as a single argument.
     */
    private void webFunctionUploadAfterUpdatePage(String response) {
        evaluateJavascript("javascript:nativeFunctionUpdatePageAfterUpload(" + JSONObject.quote(response) + ")", "上传图片后回调 web 的方法结果");
    }

    private void webFunctionUploadActivityAfterUpdatePage(String response) {
        evaluateJavascript("javascript:nativeFunctionUpdateActivityPictureAfterUpload(" + JSONObject.quote(response) + ")", "上传活动图片后回调 web 的方法结果");
    }

    private void webFunctionGetStatusNetwork(String jsonResult) {
        evaluateJavascript("javascript:nativeFunctionNetWorkStatus(" + JSONObject.quote(jsonResult) + ")", "获取网络状态后回调 web 的方法结果");
    }

    /**
     * Wrapped in single quotes without escaping; its only caller passes resultJson output, which
     * JSONObject writes with double quotes.
     */
    private void webFunctionDocumentReader(String json) {
        evaluateJavascript("javascript:nativeFunctionDocumentStatus('" + json + "')", "文件预览后回调 web 的方法结果");
    }

    private void webFunctionSelectedPeopleAfterUpdatePage(String content) {
        // evaluate javascript
        evaluateJavascript("javascript:nativeFunctionUpdatePageAfterSelectedPeople(" + JSONObject.quote(content) + ")", "选择联系人后回调 web 的方法结果");
    }

    private void webFunctionSelectedAddressAfterUpdatePage(String content) {
        // evaluate javascript
        evaluateJavascript("javascript:nativeFunctionAddressStatus(" + JSONObject.quote(content) + ")", "选择通讯录后回调 web 的方法结果");
    }

    private void webFunctionGoBack() {
        evaluateJavascript("javascript:nativeFunctionGoBack()", "调用了web的返回方法");
    }


    /**
     * Shows a bottom popup with gallery and camera options. Each option checks its runtime
     * permissions again; if any is missing it requests them with code 200 or 300, which
     * onRequestPermissionsResult has no case for, so after granting the option is tapped again to
     * proceed. Gallery picks one image under REQUEST_IMAGE_GET; camera goes through imageCapture.
     */
    private void changeIcon() {

        mPhotoPopupWindow = new PhotoPopupWindow(this, view -> {
            //申请存储卡读写权限
            if (ContextCompat.checkSelfPermission(ThirdWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ThirdWebActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
            } else {
                //从相册选择
                mPhotoPopupWindow.dismiss();
                callUpSelect(false, false, 1, 1, REQUEST_IMAGE_GET);
            }
        }, view -> {
            if (ContextCompat.checkSelfPermission(ThirdWebActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(ThirdWebActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ThirdWebActivity.this,
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        300);
            } else {
                mPhotoPopupWindow.dismiss();
                imageCapture();
            }
        });
        // Anchored at the bottom center of the WebView.
        mPhotoPopupWindow.showAtLocation(mWebView,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A new manager is made per capture so its current photo path belongs to this shot; the path
     * is read in onActivityResult. An IOException while preparing the capture is logged and
     * nothing starts.
     */
    private void imageCapture() {
        imageCaptureManager = new ImageCaptureManager(this);
        try {
            startActivityForResult(imageCaptureManager.dispatchTakePictureIntent(), REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据条件裁剪原图
     *
     * @param uri         源图片
     * @param requestCode 回调的请求码
     */
    public void startBigPhotoZoom(Uri uri, int requestCode, int w, int h, int outputX, int outputY) {
        // The output file gets a millisecond timestamp name under bigIcon, and mImageUri points to
        // it before launch so onActivityResult can upload it. With storage not mounted, path stays
        // null and is passed as EXTRA_OUTPUT.
        Uri path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String name = Environment.getExternalStorageDirectory().getPath();
            File fileFolder = new File(name + "/bigIcon");
            if (!fileFolder.exists()) {
                boolean mk = fileFolder.mkdirs();
                if (!mk) {
                    X5LogUtils.e("TAG", "文件夹创建失败");
                } else {
                    X5LogUtils.e("TAG", "文件夹创建成功");
                }
            }
            File mediaFile = new File(fileFolder, System.currentTimeMillis() + ".jpg");
            path = Uri.fromFile(mediaFile);
            mImageUri = path;
        }
        // Uses the system crop action with the given aspect ratio and output size; return-data
        // false means the image is written to EXTRA_OUTPUT instead of returned in the intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", w);
        intent.putExtra("aspectY", h);
        // outputX , outputY : 剪裁图片的宽高
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, path);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCode);
    }

    public Uri getImageContentUri(Context context, File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上媒体库不接受 _data，直接返回文件 Uri
            return Uri.fromFile(imageFile);
        }
        String filePath = imageFile.getAbsolutePath();
        // Matches on the DATA column, so the path must be exactly as MediaStore stores it.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            // The cursor is closed on both the found and not-found paths.
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void webFunctionIconUpload(String result) {
        evaluateJavascript("javascript:nativeFunctionIconAfterUpload(" + JSONObject.quote(result) + ")", "头像上传后调用web端的方法");
    }

    private void webFunctionDocumentUpload(String fileResult) {
        evaluateJavascript("javascript:nativeFunctionUpdateDocumentAfterUpload(" + JSONObject.quote(fileResult) + ")", "文件上传后调用web端的方法");
    }

    /**
     * Posts to the UI thread itself because upload calls it directly from the OkHttp callback; it
     * also closes the loading dialog.
     */
    private void webFunctionSignatureUpload(String fileResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                // 签名的回调
                String callback = "javascript:nativeFunctionSignatureAfterUpload(" + JSONObject.quote(fileResult) + ")";
                evaluateJavascript(callback, "签名上传后调用web端的方法");
            }
        });
    }

    /**
     * Pending page file chooser callbacks; each is set to null after its single answer.
     */
    private ValueCallback<Uri> uploadFile;

    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Makes sure Download/AppDocs exists, then opens the system document picker for any openable
     * file type. The chosen file returns under REQUEST_CODE_FILE_PICKER.
     */
    private void uploadFile(int number, int type) {
        String storagePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/AppDocs/";
            File file = new File(storagePath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // 只允许打开本地文件
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
    }

    /**
     * Starts UCrop with a fixed aspect ratio and a maximum output size. The result is written to
     * Download/bigIcon/crop.jpg, overwritten on each crop, and comes back under
     * UCrop.REQUEST_CROP. With external storage not mounted nothing starts and the flow ends
     * silently.
     */
    private void startUCrop(Uri uri, int width, int height, int maxWidth, int maxHeight) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            File fileFolder = new File(storagePath + "/Download/bigIcon");

            if (!fileFolder.exists()) {
                boolean mk = fileFolder.mkdirs();
                if (!mk) {
                    X5LogUtils.e("TAG", "文件夹创建失败");
                } else {
                    X5LogUtils.e("TAG", "文件夹创建成功");
                }
            }

            // One fixed file name: an earlier crop is replaced by the next one.
            File mediaFile = new File(fileFolder, "crop.jpg");
            Uri destinationUri = Uri.fromFile(mediaFile);
            final UCrop.Options options = new UCrop.Options();
            UCrop uCrop = UCrop.of(uri, destinationUri);
            // 裁剪比例
            uCrop.withAspectRatio(width, height);
            // 剪裁后的图像尺寸
            uCrop.withMaxResultSize(maxWidth, maxHeight);

            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
            options.setToolbarTitle("图片裁剪");
            options.setHideBottomControls(true);
            options.setShowCropGrid(false);

            // A signature gets a rectangular white frame; an avatar gets a circular dimmed
            // overlay.
            if (isSignature) {
                options.setShowCropFrame(true);
                options.setCropFrameColor(Color.parseColor("#ffffff"));
            } else {
                options.setCircleDimmedLayer(true);
            }

            // Free-style cropping is off so the ratio passed in by the caller cannot be changed by
            // the user.
            options.setFreeStyleCropEnabled(false);

            // 标题栏, 标题栏文字按钮及后退图标的颜色
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));
            // 背景阴影颜色
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));
            // 标题栏的背景色
            options.setToolbarColor(Color.parseColor("#ff0000"));
            options.setStatusBarColor(Color.parseColor("#ff0000"));

            // 设置裁剪框的网格颜色
            options.setCropGridColor(Color.parseColor("#ffffff"));

            uCrop.withOptions(options);
            uCrop.start(this);
        }
    }

    @Override
    public void learnWebToIntegral(String data) {
        X5LogUtils.e(TAG, "网页学习");
        MyLearnWebBean bean = GsonUtil.gsonToBean(data, MyLearnWebBean.class);
        // 在需要的地方创建frament类实例
        ThirdLearnWebFragment fragment = ThirdLearnWebFragment.newInstance(bean.getUrl(), bean.getTime(), bean.getId());
        // 然后要开始一个事物了
        learnStart(fragment);
    }

    @Override
    public void learnDocToIntegral(String data) {
        X5LogUtils.e(TAG, "文档学习");

        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明", "\"党建通\"想访问您的存储权限，用于文件的读取和保存。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyLearnDocBean bean = GsonUtil.gsonToBean(data, MyLearnDocBean.class);
                    // 在需要的地方创建frament类实例
                    ThirdLearnDocFragment fragment = ThirdLearnDocFragment.newInstance(bean.getFilePath(), bean.getTime(), bean.getFileName(), bean.getId());
                    // 然后要开始一个事物了
                    learnStart(fragment);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });


    }

    /**
     * Posts to the UI thread before evaluating, so it can be called from any thread.
     */
    public void webFunctionLearnAfterUpdatePage(String fileResult) {
        X5LogUtils.e("ThirdWebActivity", fileResult);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 下面是调用方法的格式
                String callback = "javascript:nativeFunctionUpdatePageAfterLearnType(" + JSONObject.quote(fileResult) + ")";
                evaluateJavascript(callback, "学习后获得积分回调 web 的方法结果");
            }
        });
    }

    /**
     * Hides the WebView and title bar and shows the container, then replaces whatever fragment is
     * in R.id.fragment. The container's visibility is the flag onKeyDown checks.
     */
    public void learnStart(Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 隐藏数据
                mWebView.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);


                // 初始化一个事物管理器
                FragmentManager fragmentManager = getSupportFragmentManager();

                // 然后要开始一个事物了, beginTransaction()：开启一个事务
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.replace(R.id.fragment, fragment);
                // 事务是要提交的
                transaction.commit();
            }
        });

    }

    /**
     * Restores the page views only; the fragment is removed by the caller, as onKeyDown does.
     */
    public void learnAfterClose() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void webBrowseInterface(String data) {
        X5LogUtils.e(TAG, "网页浏览");
        WebBrowseBean bean = GsonUtil.gsonToBean(data, WebBrowseBean.class);
        final Intent intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("name", bean.getTitleName());
        startActivity(intent);
    }

    @Override
    public void openNewWebInterface(String data) {
        X5LogUtils.e(TAG, "新网页界面");
        WebBrowseBean bean = GsonUtil.gsonToBean(data, WebBrowseBean.class);
        final Intent intent = new Intent(this, ThirdWebActivity.class);
        intent.putExtra("url", bean.getUrl());
        intent.putExtra("name", bean.getTitleName());
        startActivity(intent);
    }

    @Override
    public int calendarAdd(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明", "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        // id, dtStart, dtEnd, title, location and preHintTime are required; a
                        // missing one throws JSONException, which is logged and leaves resultCode
                        // unchanged.
                        JSONObject object = new JSONObject(data);
                        String id = object.getString("id");
                        String dtStart = object.getString("dtStart");
                        String dtEnd = object.getString("dtEnd");
                        String calendarTitle = object.getString("title");
                        // description is optional here and defaults to "description";
                        // calendarUpdate requires it.
                        String description = object.optString("description", "description");
                        String calendarLocation = object.getString("location");
                        String accountName = "党建通";
                        long preHintTime = object.getLong("preHintTime");
                        resultCode = CalendarReminderUtils.addCalendarEvent(ThirdWebActivity.this, id, dtStart, dtEnd, calendarTitle, description, calendarLocation, accountName, preHintTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Returns resultCode as it stands when this method ends.
        return resultCode;
    }

    @Override
    public int calendarUpdate(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明", "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String id = object.getString("id");
                        String dtStart = object.getString("dtStart");
                        String dtEnd = object.getString("dtEnd");
                        String calendarTitle = object.getString("title");
                        String description = object.getString("description");
                        String calendarLocation = object.getString("location");
                        resultCode = CalendarReminderUtils.updateCalendarEvent(ThirdWebActivity.this, id, dtStart, dtEnd, calendarTitle, description, calendarLocation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return resultCode;
    }

    @Override
    public int calendarDelete(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明", "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        JSONObject object = new JSONObject(data);
                        String id = object.getString("id");
                        resultCode = CalendarReminderUtils.deleteCalendarEvent(ThirdWebActivity.this, id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(ThirdWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(ThirdWebActivity.this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        return resultCode;
    }

    /**
     * setAutoDismiss(false) means the dialog closes only when a listener calls dismiss, which each
     * listener in this class does. The context is cast to FragmentActivity; callers pass this
     * activity.
     */
    private void showSettingDialog(Context context, String title, String content, MessageDialog.OnListener listener) {
        new MessageDialog.Builder((FragmentActivity) context).setTitle(title).setConfirm("确定").setAutoDismiss(false).setCancel("取消").setListener(listener).setMessage(content).create().show();
    }

    @Override
    public void startSynData(String data) {
        X5LogUtils.e(TAG, "同步数据");
        Intent intent = new Intent(this, SynchronousPioneerActivity.class);
        try {
            MeetBean bean = GsonUtil.gsonToBean(data, MeetBean.class);
            if (bean != null) {
                intent.putExtra("url", "file:///android_asset/exf/index.html#/login?env=pro&token=" + bean.getToken());
                intent.putExtra("name", "同步数据到E先锋");
                intent.putExtra("data", bean.getData());
                startActivityForResult(intent, SYNCHRONOUS_DATA_RESULT_CODE);
            } else {
                X5LogUtils.e(TAG, "会议数据格式出错，无法同步");
                toast("会议数据格式出错，无法同步");
            }
        } catch (JsonSyntaxException e) {
            X5LogUtils.e(TAG, "会议数据格式出错，无法同步");
            toast("会议数据格式出错，无法同步");
        }
    }

    /**
     * Calls the page function of the same name with the escaped result text.
     */
    private void nativeFunctionSynchronousDataToAfterUpload(String result) {
        X5LogUtils.e(TAG, "同步E先锋数据完成，前端刷新页面。" + result);
        evaluateJavascript("javascript:nativeFunctionSynchronousDataToAfterUpload(" + JSONObject.quote(result) + ")", "同步E先锋数据结果");
    }

    @Override
    public void managementCacheData(String data) {
        try {
            CacheBean bean = GsonUtil.gsonToBean(data, CacheBean.class);
            if (bean != null) {
                int type = bean.getType();
                if (type == 0) {
                    // 保存缓存数据
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result;
                            if (SettingSPUtils.getInstance().putString(bean.getData())) {
                                X5LogUtils.e(TAG, "保存缓存更新的token");
                                result = "{'msg':'success'}";
                            } else {
                                result = "{'msg':'save fail'}";
                            }
                            webFunctionManagementCache(Base64Util.setEncryptionBase64(result), "保存");
                        }
                    });
                } else if (type == 1) {
                    // 读取缓存数据并发送给前端
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String cache = SettingSPUtils.getInstance().getString();
                            String result = cache == null ? "" : cache;
                            webFunctionManagementCache(result, "发送");
                        }
                    });
                }
            } else {
                X5LogUtils.e(TAG, "数据格式出错");
                toast("数据格式出错");
            }
        } catch (JsonSyntaxException e) {
            X5LogUtils.e(TAG, "数据格式出错");
            toast("数据格式出错");
        }
    }

    /**
     * Callers run on the executor, so the call is posted to the UI thread. The function-existence
     * test in the script means pages without nativeFunctionManagementCacheData simply ignore the
     * call.
     */
    private void webFunctionManagementCache(String result, String action) {
        X5LogUtils.e(TAG, "传递缓存数据到前端：" + action);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                mWebView.loadUrl("javascript:if(window.nativeFunctionManagementCacheData){window.nativeFunctionManagementCacheData(" + JSONObject.quote(result) + ")}");
            }
        });
    }

    @Override
    public void setNavigationBar(String data) {
        AppExecutors.getInstance().schedule().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        X5LogUtils.e("导航栏数据", data);
                        setMyNavigationBar(data);
                    }
                });
            }
        });
    }

    /**
     * show 0 hides the bar, close and back buttons and lets the layout fit system windows; any
     * other value shows the bar with the default background and applies close, left, center and
     * right. show 2 additionally replaces the background with a fixed color.
     */
    private synchronized void setMyNavigationBar(String data) {
        NavigationBean bean = GsonUtil.gsonToBean(data, NavigationBean.class);
        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(true).init();
        } else {
            ImmersionBar.with(this).statusBarColor(R.color.transparent).fitsSystemWindows(false).init();
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setBackgroundResource(R.drawable.bg_titlebar);
            if (bean.getShow() == 2) {
                titleBar.setBackgroundColor(Color.parseColor("#DD3230"));
            }
            // close 0 hides the close button; any other value shows it.
            if (bean.getClose() == 0) {
                mClose.setVisibility(View.GONE);
            } else {
                mClose.setVisibility(View.VISIBLE);
            }
            // setRight also installs the click listener, so it must run after setCenter has
            // applied the bean's center settings.
            setLeft(bean);
            setCenter(bean);
            setRight(bean);
        }
    }

    /**
     * Center and right clicks call the page function named in methods with the parameter as one
     * quoted string. Example: methods "onShare" and parameter "x" run javascript:onShare("x"). A
     * null or empty methods value does nothing. Left clicks are empty because mBack handles back.
     */
    private void setTitleClick(NavigationBean bean) {
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onTitleClick(TitleBar titleBar) {
                if (bean.getCenter().getMethods() != null && !TextUtils.isEmpty(bean.getCenter().getMethods())) {
                    String parameter = bean.getCenter().getParameter() != null ? bean.getCenter().getParameter() : "";
                    String callback = "javascript:" + bean.getCenter().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "中间方法：" + callback);
                    evaluateJavascript(callback, "标题点击回调 web 的方法结果");
                }
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                if (bean.getRight().getMethods() != null && !TextUtils.isEmpty(bean.getRight().getMethods())) {
                    String parameter = bean.getRight().getParameter() != null ? bean.getRight().getParameter() : "";
                    String callback = "javascript:" + bean.getRight().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "右侧方法：" + callback);
                    evaluateJavascript(callback, "右侧点击回调 web 的方法结果");
                } else {
                    X5LogUtils.e(TAG, "右侧点击");
                }
            }

            @Override
            public void onLeftClick(TitleBar titleBar) {
            }
        });
        X5LogUtils.e(TAG, "导航栏数据，加载完成");
    }

    /**
     * Type 0 shows text only; 1 shows text with a small triangle icon; 2 to 6 show icon-only
     * buttons with their own sizes. A hidden slot clears text and icon; an unknown type leaves the
     * previous content in place.
     */
    private void setRight(NavigationBean bean) {
        if (bean.getRight().getShow() == 0) {
            titleBar.setRightTitle("");
            titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (bean.getRight().getType() == 0) {
            titleBar.setRightTitle(bean.getRight().getContent());
            titleBar.getRightView().setCompoundDrawables(null, null, null, null);
        } else if (bean.getRight().getType() == 1) {
            titleBar.setRightTitle(bean.getRight().getContent());
            titleBar.setRightIconSize(14, 10);
            titleBar.setRightIcon(R.drawable.triangle_icon);
            titleBar.getRightView().setEnabled(true);
            X5LogUtils.e(TAG, "右侧按钮设置启用");
        } else if (bean.getRight().getType() == 2) {
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(40, 40);
            titleBar.setRightIcon(R.drawable.icon_topbar_add);
        } else if (bean.getRight().getType() == 3) {
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(100, 100);
            titleBar.setRightIcon(R.drawable.icon_more);
        } else if (bean.getRight().getType() == 4) {
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(40, 40);
            titleBar.setRightIcon(R.drawable.icon_topbar_icon);
        } else if (bean.getRight().getType() == 5) {
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(80, 80);
            titleBar.setRightIcon(R.drawable.icon_topbar_setting);
        } else if (bean.getRight().getType() == 6) {
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(80, 80);
            titleBar.setRightIcon(R.drawable.icon_topbar_share);
        }
        setTitleClick(bean);
    }

    /**
     * Type 0 shows text only; type 1 adds a triangle icon to the right of the title; hidden or
     * other types clear text and icon.
     */
    private void setCenter(NavigationBean bean) {
        if (bean.getCenter().getShow() == 0) {
            titleBar.setTitle("");
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (bean.getCenter().getType() == 0) {
            titleBar.setTitle(bean.getCenter().getContent());
            titleBar.getTitleView().setCompoundDrawables(null, null, null, null);
        } else if (bean.getCenter().getType() == 1) {
            titleBar.setTitle(bean.getCenter().getContent());
            titleBar.setTitleIconGravity(Gravity.RIGHT);
            titleBar.setTitleIconSize(14, 10);
            titleBar.setTitleIcon(R.drawable.triangle_icon);
        } else {
            titleBar.setTitle("");
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Drives mBack rather than the TitleBar's left view. On click, a page method takes priority,
     * then back navigation when the page has history and is not on webUrl, otherwise the activity
     * finishes. show 0 hides the button but keeps any earlier listener.
     */
    private void setLeft(NavigationBean bean) {
        if (bean.getLeft().getShow() == 0) {
            mBack.setVisibility(View.GONE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    X5LogUtils.e(TAG, "点击返回按钮");
                    if (bean.getLeft().getMethods() != null && !TextUtils.isEmpty(bean.getLeft().getMethods())) {
                        String parameter = bean.getLeft().getParameter() != null ? bean.getLeft().getParameter() : "";
                        String callback = "javascript:" + bean.getLeft().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                        X5LogUtils.e(TAG, "左侧方法：" + callback);
                        evaluateJavascript(callback, "左侧按钮点击 web 的方法结果");
                    } else if (mWebView.canGoBack() && !webUrl.equals(mWebView.getUrl())) {
                        mWebView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    public void jumpLoginPage() {
        X5LogUtils.e(TAG, "清除缓存数据");
        WebStorage.getInstance().deleteAllData();
        SettingSPUtils.getInstance().removeString();
        ActivityStackManager.getInstance().finishAllActivities(ThirdWebActivity.class);
        start(this, Constants.WEB_LOGIN_URL);
        finish();
    }

    @Override
    public void getVersion() {
        X5LogUtils.e(TAG, "上传版本号数据结果" + Constants.VERSION);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript("javascript:nativeFunctionNativeVersion('" + Constants.VERSION + "')", "上传版本号数据结果");
            }
        });
    }

    @Override
    public void closeNowNativeWebPage() {
        X5LogUtils.e(TAG, "关闭当前的网页");
        finish();
    }

    /**
     * Document picker request code, matched in onActivityResult and passed to upload as its
     * action.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 10401;

    /**
     * Each call replaces the fragment field, so permission callbacks dismiss the most recently
     * shown dialog.
     */
    private void permissionRequest(String title, String message, List<String> requiredPermissions, OnPermissionCallback onPermissionCallback) {
        fragment = new PermissionDialogFragment();
        fragment.setParam(title, message);
        fragment.setPermissions(requiredPermissions);
        fragment.setCallback(onPermissionCallback);
        fragment.show(getSupportFragmentManager(), "PermissionDialog");
    }

    /**
     * 请求日历权限并在主线程立即显示说明框：已有权限时日历操作在返回前完成，网页拿到的是本次的结果
     */
    private void calendarPermissionRequest(String title, String message, List<String> permissionList, OnPermissionCallback callback) {
        runOnUiThreadAndWait(() -> permissionRequest(title, message, permissionList, callback));
    }

    /**
     * Latest permission dialog; the permission callbacks reach it through this field to dismiss
     * it.
     */
    private PermissionDialogFragment fragment;

    /**
     * Runs the string as JavaScript in the page and logs the returned value with the given tag.
     * The WebView is driven from the UI thread, so callers on other threads post to it first, as
     * webFunctionSignatureUpload does. A null WebView makes the call do nothing.
     */
    private void evaluateJavascript(String callbackName, String tag) {
        if (mWebView == null) {
            return;
        }
        // evaluate javascript
        mWebView.evaluateJavascript(callbackName, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                X5LogUtils.e(TAG, tag + value);

            }
        });
    }
}
