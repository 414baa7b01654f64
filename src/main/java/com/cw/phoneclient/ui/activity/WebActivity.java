/*
 * Runs the app's X5 WebView page and the native side of its JavaScript bridge: the page calls
 * presenter methods through the object registered as androidJSBridge, and this class answers by
 * running page functions with quoted arguments. On first launch nothing loads until the agreement
 * dialog is accepted, so the WebView is null before then and again after onDestroy. Picking,
 * cropping, scanning and file choosing leave through startActivityForResult and come back in
 * onActivityResult, keyed by request code. Uploads and the inner-network ping run on background
 * threads and post their results with runOnUiThread, while fields such as loginToken, isSignature,
 * addLists and uploadFiles carry state between these steps.
 */
package com.cw.phoneclient.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.cw.phoneclient.common.MyApplication;
import com.cw.phoneclient.engine.GlideEngine;
import com.cw.phoneclient.ui.dialog.MessageDialog;
import com.cw.phoneclient.ui.fragment.LearnDocFragment;
import com.cw.phoneclient.ui.fragment.LearnWebFragment;
import com.cw.phoneclient.ui.fragment.PermissionDialogFragment;
import com.cw.phoneclient.ui.impl.photo.ImageCaptureManager;
import com.cw.phoneclient.upload.bean.TokenBean;
import com.cw.phoneclient.util.AppExecutors;
import com.cw.phoneclient.util.Base64Util;
import com.cw.phoneclient.util.CalendarReminderUtils;
import com.cw.phoneclient.util.FileSizeUtil;
import com.cw.phoneclient.util.GsonUtil;
import com.cw.phoneclient.util.NetUtils;
import com.cw.phoneclient.util.NotificationUtil;
import com.cw.phoneclient.util.PictureUtil;
import com.cw.phoneclient.util.RomUtils;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.util.StorageUtil;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.util.notify.util.BadgeUtil;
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
import com.cw.push.Push;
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
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.xuexiang.xupdate.XUpdate;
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

public class WebActivity extends MyActivity implements OnTitleBarListener , MyJavaScriptInterface.Presenter {
    /**
     * Request codes for the avatar and signature flow: 0 comes back from the gallery and 1 from
     * the camera, while 2 and 3 are what upload(int) uses to pick the endpoint for the cropped
     * image, 2 for avatars and 3 for signatures.
     */
    private static final int REQUEST_IMAGE_GET = 0;
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_BIG_IMAGE_CUTTING = 2;
    private static final int REQUEST_SIGNATURE_CUTTING = 3;
    /**
     * Request code for the data sync page started by startSynData; its result extra is passed to
     * the page's sync callback in onActivityResult.
     */
    private static final int SYNCHRONOUS_DATA_RESULT_CODE = 1010;
    private static final String IMAGE_FILE_NAME = "icon.jpg";
    private static final String TAG = "WebActivity";
    private static final String INTENT_KEY_IN_URL = "url";
    private static final String INTENT_KEY_IN_TITLE = "name";
    /**
     * Maximum output width and height in pixels for the square avatar crop passed to startUCrop;
     * signatures use 200 by 80 instead.
     */
    private static final int PICTURE_SIZE = 150;
    /**
     * Message sent to the page, with code -1, whenever the ping to the inner server fails in
     * initNetworkConfig, whichever flow started the check.
     */
    private static final String WARNING = "请切换到内网使用";

    /**
     * Address to load; createView replaces it with the intent's url extra when one is present, and
     * the title bar's left button from setMyTitleBar stops going back once the WebView is on this
     * address.
     */
    private String webUrl = Constants.WORK_WEB_URL;
    /**
     * Token handed over by the page for the cloud endpoints; set by the upload, icon, signature,
     * document and activity-picture entry points and read later by upload(int) and
     * saveDataToCloud, so it must be set before the picker for that flow returns.
     */
    private String loginToken;//登录token

    @BindView(R.id.fragment)
    FrameLayout frameLayout;

    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    private X5WebView mWebView;
    private BaseDialog myDialog;
    /**
     * The permission explanation dialog now showing; permissionRequest overwrites it on every
     * request, and every grant or denial callback dismisses whatever it points to at that moment.
     */
    private PermissionDialogFragment fragment;
    /**
     * Upper limit for the multi-picture selector; activityPictureUpload replaces it with the
     * number the page sends, and the permission result path for that flow reads it again.
     */
    private int maxPickNumber = 9;//初始化图片选择最大可选张数
    private Uri mImageUri;
    TitleBar titleBar;
    private ImageView mBack;
    private ImageView mClose;
    private boolean isUseCamera = false;//初始化图片选择是否使用相机
    private List<String> methodNames;
    private ArrayAdapter<String> methodNamesAdapter;
    private PopupWindow typeSelectPopup;
    private ListView mTypeLv;//自定义titlebar要用到的
    private PhotoPopupWindow mPhotoPopupWindow;
    private ImageCaptureManager imageCaptureManager; //用于处理拍照返回图片
    /**
     * Files picked in the last selector round; upload(int) builds its multipart body from these by
     * reading each item's sandbox path, and the response handlers clear it.
     */
    private List<LocalMedia> addLists = new ArrayList<>();//选择的文件
    /**
     * Inner server base address and its token, both filled by a successful token request;
     * upload(int) uses them for the inner picture upload endpoints and form field.
     */
    private String localServer;
    private String serverToken;
    private boolean isPush = false;
    /**
     * Paths of the compressed copies made for an activity picture upload; cleared before each such
     * upload and handed to PictureUtil.deleteImgTmp when the response arrives.
     */
    private List<String>pictureTempPathLists=new ArrayList<>();
    /**
     * Preview address and file name held between previewDocument and the ping result in
     * initNetworkConfig with flag 2, which reads them on a worker thread.
     */
    private String documentPath;
    private String documentName;
    /**
     * Result of the latest ping, written by PingNetwork on one worker thread and read by
     * initNetworkConfig after its latch wait, which orders the write before the read; callers
     * reset it to false before each check so an older success cannot carry over.
     */
    boolean innerIpAvailable = false;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * ends the process.
     */
    private long mExitTime = 0L;
    /**
     * Last value returned by a calendar helper, shared by the three calendar bridge methods, each
     * of which returns whatever it holds at the moment it returns.
     */
    private int resultCode = 0;

    /**
     * Document chosen with ACTION_OPEN_DOCUMENT, kept until upload(int) turns it into a File for
     * the file-picker upload.
     */
    private Uri fileUri;
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending callback from the page's file input; set by the chooser hooks in createView and
     * answered once in onActivityResult or on permission denial, then set to null so it is not
     * answered twice.
     */
    private ValueCallback<Uri[]> uploadFiles;
    /**
     * Chooses between the signature and avatar variants of the shared pick, crop and upload flow:
     * it sets the crop ratio and size, the crop frame shape and the upload endpoint, so it must be
     * set before the flow starts.
     */
    private boolean isSignature = false;


    /**
     * Starts clazz with the url extra and, when it is not empty, the name extra; an empty url
     * shows a not-configured toast and starts nothing, and a context that is not an Activity gets
     * the new-task flag so the start is allowed.
     */
    private void start(Context context, String url, String name, Class<?> clazz) {
        if (TextUtils.isEmpty(url)) {
            toast("该模块还未配置，请您联系管理员进行配置！");
            return;
        }
        Intent intent = new Intent(context, clazz);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        // 标题非空判断
        if (name != null && !TextUtils.isEmpty(name)) {
            intent.putExtra(INTENT_KEY_IN_TITLE, name);
        }
        // 如果不是用activity持有context的话，需要加这一句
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
        //首次启动先征得用户同意，同意后才初始化第三方sdk并加载页面
        if (SettingSPUtils.getInstance().isFirstOpen()) {
            showAgreementDialog();
        } else {
            createView();
        }
    }

    /**
     * 用户协议和隐私政策：同意则记下并初始化第三方sdk，不同意则退出
     */
    private void showAgreementDialog() {
        // The message is plain text with two clickable spans; for example the first link span
        // covers characters 7 to 13, since the leading text is 7 characters long and the link text
        // 6.
        SpannableStringBuilder message = new SpannableStringBuilder("请您阅读并同意");
        appendLink(message, "《用户协议》", Constants.USER_URL);
        message.append("和");
        appendLink(message, "《隐私政策》", Constants.PRIVACY_URL);
        message.append("，同意后开始使用。");
        BaseDialog dialog = new MessageDialog.Builder(this)
                .setTitle("用户协议和隐私政策")
                .setConfirm("同意")
                .setCancel("不同意")
                .setListener(new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        // Consent is stored first so the dialog is not shown on the next launch,
                        // then third-party SDKs are set up before createView builds and loads the
                        // page.
                        SettingSPUtils.getInstance().setIsFirstOpen(false);
                        MyApplication.getMyApplication().initThirdSDK();
                        createView();
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        finish();
                    }
                })
                .setMessage(message).create();
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
        // user must pick a button; the message view also gets LinkMovementMethod, without which
        // the link spans would not react to taps.
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.tv_dialog_message)).setMovementMethod(LinkMovementMethod.getInstance());
        dialog.show();
    }

    /**
     * Covers exactly the appended name with a ClickableSpan: start is the length before appending,
     * so the span runs from there to the new end; a tap opens url in WebBrowseActivity with name
     * as its title.
     */
    private void appendLink(SpannableStringBuilder text, String name, String url) {
        int start = text.length();
        text.append(name).setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                start(WebActivity.this, url, name, WebBrowseActivity.class);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's own history and state into the activity bundle; skipped while the
        // WebView has not been created, as before the agreement is accepted.
        super.onSaveInstanceState(outState);
        X5LogUtils.e(TAG, "onSaveInstanceState");
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores the WebView state saved above; when the WebView does not exist yet the saved
        // state is ignored.
        super.onRestoreInstanceState(savedInstanceState);
        X5LogUtils.e(TAG, "onRestoreInstanceState");
        if (mWebView != null) {
            mWebView.restoreState(savedInstanceState);
        }
    }

    /**
     * Builds the page once the agreement is accepted: finds the views, wires the JS bridge and
     * both WebView clients, chooses the cache mode, loads the address, and then starts the jobs
     * that only make sense once the page exists, namely the mourning flag request, the update
     * check and the picture folder cleanup.
     */
    private void createView() {
        titleBar = findViewById(R.id.title_bar);
        mBack = findViewById(R.id.iv_web_back);
        mClose = findViewById(R.id.iv_web_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5LogUtils.e("WebActivity" , "点击了关闭！");
            }
        });
        mWebView = findViewById(R.id.web_view);
        // 绑定 JS 接口与交互实例
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(WebActivity.this,this), "androidJSBridge");
        mWebView.initSettings();
        // This client only logs load errors, HTTP errors and finished pages; switching to the
        // error layout is done from onReceivedTitle in the chrome client.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                X5LogUtils.e("WebActivity" , "onReceivedError: ------->" + "errorCode"  + errorCode + ":" + description );
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                X5LogUtils.e("WebActivity" , "onReceivedError: " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                X5LogUtils.e("WebActivity" , "onReceivedHttpError: " + errorResponse.getStatusCode());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                X5LogUtils.e("WebActivity" , "onPageFinished: " + url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (progress == 100) {
                    X5LogUtils.e(TAG, "网页加载成功！");
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                X5LogUtils.e("test", "openFileChooser 3");
                // The three-argument hook gets a single-Uri callback, so it is wrapped into the
                // array form: the first chosen Uri is passed on, or null when the array is empty;
                // both hooks then share the permission and picker path in requestPermissions.
                uploadFiles = uris -> valueCallback.onReceiveValue(uris.length > 0 ? uris[0] : null);
                requestPermissions();
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallbacks,
                                             FileChooserParams fileChooserParams) {
                X5LogUtils.e("test", "openFileChooser 4:" + valueCallbacks.toString());
                // Returning true tells the WebView the app will answer valueCallbacks itself; the
                // picture result in onActivityResult or the denial branch of requestPermissions
                // does so.
                uploadFiles = valueCallbacks;
                requestPermissions();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                X5LogUtils.e(TAG, "网页加载内容:" + s);
                // On API levels below 23 errors are found from the title: a title that does not
                // contain the start address but contains 404, 403, 500 or Error, such as 404 Not
                // Found, swaps in the error layout.
                if (Build.VERSION.SDK_INT < 23) {
                    if (!s.contains(webUrl)) {
                        if (s.contains("404") || s.contains("403") || s.contains("500") || s.contains("Error")) {
                            showErrorPage();
                        }
                    }
                }
            }
        });
        // An url extra overrides the default address; without one the constant default from the
        // field declaration is loaded.
        if (getIntent().getStringExtra(INTENT_KEY_IN_URL) != null) {
            webUrl = getIntent().getStringExtra(INTENT_KEY_IN_URL);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);

        //设置 WebView 的网络加载模式
        //如果有网络就从网络加载内容，即使有缓存；没有网络就从本地缓存中加载
        if (NetUtils.isNetworkAvailable(this)) {
            // When online, clearCache(true) also drops the cached files on disk, so the load that
            // follows comes from the network; offline, cached content is used where present.
            mWebView.clearCache(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(webUrl);

        if (Build.VERSION.SDK_INT >= 19) {
            // Remote debugging of the page is turned on only for builds marked debuggable, read
            // from the FLAG_DEBUGGABLE bit of the application info.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            NotificationUtil.OpenNotificationSetting(this, myDialog, new NotificationUtil.OnNextLitener() {
                @Override
                public void onNext() {
                    X5LogUtils.e(TAG, "已开启通知权限！");
                }
            });
        }

        //华为设备清除角标红点
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        // For one manufacturer the launcher badge count is reset to 0 each time the page is built.
        if (manufacturer.equals("huawei")) {
            BadgeUtil.setBadgeOfHUAWEI(this, 0);
        }

        // The mourning request and the update check both run asynchronously, so the page load
        // above never waits on them.
        getMourningRequest();

        initUpdate();

        //删除多余的图片和视频，缓存文件
        AppExecutors.getInstance().schedule().execute(new Runnable() {
            @Override
            public void run() {
                StorageUtil.deleteFile(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            }
        });
    }

    /**
     * Swaps the WebView for the error layout; a tap on the layout swaps back and reloads, so the
     * retry uses the address that failed.
     */
    protected void showErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.reload();
                }
            });
        }
    }

    /**
     * Only swaps the views back; unlike the tap handler above it does not reload the page.
     */
    protected void hideErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies a title bar layout the page sends as JSON. For each section a show value of 0 blanks
     * it; otherwise the type picks the content, for example left type 0 shows the back icon while
     * other types show the text. Center type 0 shows an icon on the color background, type 1 text
     * on the default background, other types an empty title on the color background; the color
     * string goes through Color.parseColor, so it must be a form that accepts, such as #RRGGBB.
     */
    private void setMyTitleBar(String data) {
        TitleBarBean bean = GsonUtil.gsonToBean(data, TitleBarBean.class);
        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (bean.getLeft().getShow() == 0) {
                titleBar.setLeftTitle("");
                titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getLeft().getType() == 0) {
                    titleBar.setLeftTitle("");
                    titleBar.setLeftIcon(R.drawable.title_bar_back);
                } else {
                    titleBar.setLeftTitle(bean.getLeft().getContent());
                    titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }

            if (bean.getCenter().getShow() == 0) {
                titleBar.setTitle("");
                titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getCenter().getType() == 0) {
                    titleBar.setTitle("");
                    titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_robot), null, null, null);
                } else if (bean.getCenter().getType() == 1) {
                    titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                    titleBar.setTitle(bean.getCenter().getContent());
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    titleBar.setTitle("");
                    titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                    titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }


            //设置右侧按钮
            if (bean.getRight().getShow() == 0) {
                titleBar.setRightTitle("");
                titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                if (bean.getRight().getType() == 0) {
                    titleBar.setRightTitle(bean.getRight().getContent());
                    titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    titleBar.setRightTitle("");
                    titleBar.setRightIcon(R.drawable.icon_topbar_add);
                }
            }

            // The listener captures this bean, so clicks always act on the layout applied last.
            titleBar.setOnTitleBarListener(new OnTitleBarListener() {
                @Override
                public void onLeftClick(TitleBar titleBar) {
                    X5LogUtils.e(TAG, "左侧返回键");
                    // Going back is skipped when the WebView is already on the start address, so
                    // this button cannot leave the first page.
                    if (mWebView.canGoBack()) {
                        if (!webUrl.equals(mWebView.getUrl())) {
                            mWebView.goBack();
                        }
                    }
                }

                @Override
                public void onTitleClick(TitleBar titleBar) {

                }

                @Override
                public void onRightClick(TitleBar titleBar) {
                    //判断是添加按钮还是选择框
                    if (bean.getRight().getMethods().size() == 1 && bean.getRight().getType() == 0) {
                        // The callback string is passed to evaluateJavascript as it is, so the
                        // page must send a complete script.
                        String methods = bean.getRight().getMethods().get(0).getCallback();
                        evaluateJavascript(methods  , "点击导航栏右侧后回调 web 的方法结果");
                    } else {
                        //初始化弹窗
                        initSelectPopup(titleBar, bean.getRight().getMethods());
                    }
                }
            });
        }
    }

    /**
     * 初始化弹窗
     */
    private void initSelectPopup(View titleBar, List<TitleBarBean.RightBean.MethodsBean> mMethods) {
        // 添加类型
        mTypeLv = new ListView(this);
        // Names are added in the same order as mMethods, so list position i in the click handler
        // maps to mMethods.get(i).
        methodNames = new ArrayList<>();
        if (mMethods.size() >= 1) {
            for (TitleBarBean.RightBean.MethodsBean item : mMethods) {
                String name = new String(item.getName());
                methodNames.add(name);
            }
        }

        methodNamesAdapter = new ArrayAdapter<>(this, R.layout.popup_text_item, methodNames);
        mTypeLv.setAdapter(methodNamesAdapter);

        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String methods = mMethods.get(i).getCallback();
                evaluateJavascript(methods  , "学习后回调 web 的方法结果");
                typeSelectPopup.dismiss();
            }
        });

        // The popup is 360 pixels wide, focusable and closed by outside touches; it drops down
        // from the title bar shifted 100 pixels to the left.
        typeSelectPopup = new PopupWindow(mTypeLv, 360, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_other_9);
        typeSelectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.showAsDropDown(titleBar, -100, 0);

        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }


    @Override
    protected void onRestart() {
        // On every return to this screen, once the WebView exists, the page is told to reload its
        // data, the mourning flag is fetched again, the update check repeats and the gray filter
        // is reapplied.
        super.onRestart();
        X5LogUtils.e(TAG , "on restart");
        if (mWebView == null) {
            //尚未同意用户协议
            return;
        }

        //通知前端刷新界面
        webFunctionReloadPage();

        //设置灰色模式
        getMourningRequest();

        //版本更新
        initUpdate();

        // setGray reads the stored flag, so it applies the value saved by the last completed
        // mourning request; the request started just above finishes later on an OkHttp thread.
        setGray();

        //向前端发送缓存数据
        if (isPush) {
            // When isPush is set, the stored cache string is sent to the page through a type 1
            // cache request, and the flag is cleared so this happens once per set.
            managementCacheData("{\"data\":\"\",\"type\":1}");
            X5LogUtils.e(TAG , "收到管理缓存发送");
            isPush = false;
        }
    }

    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in three stages: a visible learning overlay is closed first, then the
        // WebView goes back in its history unless it is on the home address, and only then the
        // double-press exit check runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( frameLayout.getVisibility() == View.VISIBLE ) {
                X5LogUtils.e(TAG, "关闭界面");

                // learnAfterClose only posts the view swap to the UI queue; the fragments are
                // removed right after so the next learning screen starts in an empty container.
                learnAfterClose();

                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment:fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        X5LogUtils.e(TAG, fragment.getClass().getSimpleName() );
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
              return true;
            }

            if (mWebView != null && mWebView.canGoBack()) {
                if (!Constants.WEB_HOME_URL.equals(mWebView.getUrl())) {
                    mWebView.goBack(); //goBack()表示返回WebView的上一页面

                    return true;
                }
            }

            // Example: a press at 10,000 ms shows the hint and stores 10,000; a second press at
            // 11,500 ms is 1,500 ms later, not over 2000, so the process exits, while a press at
            // 13,000 ms would show the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) { //如果两次按键时间间隔大于2000毫秒，则不退出
                toast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();//更新mExitTime
                return true;
            } else {
                System.exit(0);//否则退出程序
            }
        }

        // Every back press is consumed here, so the default finish of the activity never runs;
        // other keys go to the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }


    @Override
    protected void onDestroy() {
        //释放资源
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }

        // Child views are removed before destroy(), and the field is set to null so later bridge
        // or network callbacks see a missing WebView and skip their page calls.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Dispatches on requestCode alone; a code that matches no branch falls to the last check,
     * which looks at resultCode for a UCrop error. Most branches hand their data to a webFunction
     * method, and the picture, crop and file branches go on into upload(int).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        X5LogUtils.e(TAG, "onActivityResult: " + requestCode + "resultCode:" + resultCode);

        // Scan result: only RESULT_OK with a non-null result extra reaches the page, through the
        // scan callback.
        if (requestCode == Constants.REQUEST_CODE_SCAN_ACTIVITY) {
            //扫描二维码返回
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    final String result = data.getStringExtra("result");
                    if (result != null) {
                        X5LogUtils.e(TAG, result);
                        webFunctionScanAfterUpdatePage(result);
                    }
                }
            }
        } else if (requestCode == SYNCHRONOUS_DATA_RESULT_CODE) {
            //同步数据扫码回调
            if ( resultCode == RESULT_OK ) {
                // The sync page's result extra goes straight to the page's sync callback.
                String result = data.getStringExtra("result");
                nativeFunctionSynchronousDataToAfterUpload(result);
            }
        } else if (requestCode == Constants.REQUEST_CODE_LEARN_ACTIVITY) {
            //学习回调
            if (data != null) {
                // The learning page returns its viewing time in milliseconds under time, 0 when
                // absent; it is formatted by millisToStringShort, so 0 becomes an empty string.
                Long time = data.getLongExtra("time",0);
                String learnTime = millisToStringShort(time).toString();
                X5LogUtils.e(TAG, "观看时长：" + time + " " + learnTime);
                webFunctionLearnTimeAfterUpdatePage(learnTime);
            }

        } else if (requestCode == Constants.REQUEST_CODE_PEOPLE_ACTIVITY) {
            //到联系人界面
            if (data != null) {
                // The people picker and the address picker both return their choice under the
                // people extra and differ only in which page callback receives it.
                String result = data.getStringExtra("people");
                if (result != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + result);
                    webFunctionSelectedPeopleAfterUpdatePage(result);
                }
            }
        } else if(requestCode == Constants.REQUEST_CODE_ADDRESS_ACTIVITY) {
            //到选择联系人界面
            if (data != null) {
                String result = data.getStringExtra("people");
                if (result != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + result);
                    webFunctionSelectedAddressAfterUpdatePage(result);
                }
            }
        } else if (requestCode == Constants.IMAGE_CHOOSER_RESULT_CODE) {
            //点击文件上传
            if (resultCode == RESULT_OK ) {
                // A successful pick answers whichever chooser callback is pending with the
                // returned Uri, which is null when the intent is missing, and clears it.
                if (uploadFile != null) {
                    Uri result = data == null ? null : data.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    Uri result = data == null ? null : data.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel only the single-Uri callback is answered here with null and cleared.
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
            }
        } else if (requestCode == Constants.PICTURE_CHOOSER_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                // Each picked image is decoded from its sandbox copy and inserted into the shared
                // image store; the resulting content Uris are what the page's file input receives.
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());

                addLists.clear();
                addLists.addAll(result);

                // count advances only for images that were inserted, and Arrays.copyOf trims the
                // array to that count; with 3 picks where the second fails, the page gets an array
                // of 2 Uris.
                int len = result.size();
                if (len > 0) {
                    Uri[] localIds = new Uri[result.size()];
                    int count = 0;
                    for (int i = 0; i < len; i++) {
                        X5LogUtils.e("=====result==", result.get(i).getSandboxPath());
                        try {
                            InputStream is = new FileInputStream(result.get(i).getSandboxPath());
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            String picLocalPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
                            Uri uri = Uri.parse(picLocalPath);
                            X5LogUtils.e("=====result== LocalPath", uri.toString());
                            localIds[count++] = uri;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (uploadFiles != null) {
                        uploadFiles.onReceiveValue(Arrays.copyOf(localIds, count));
                        uploadFiles = null;
                    }
                }
            }
            //结束尚未完成的文件选择回调
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(new Uri[0]);
                uploadFiles = null;
            }
        } else if (requestCode == Constants.UPLOAD_PICTURE_RESULT_CODE) {
            if (resultCode == RESULT_OK ) {
                //拿到图片上传
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());

                addLists.clear();
                addLists.addAll(result);
                upload(Constants.UPLOAD_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            if (resultCode == RESULT_OK ) {
                // Activity pictures take the same path but go to the cloud endpoint with
                // loginToken.
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                X5LogUtils.e("=====result==", result.toString());

                addLists.clear();
                addLists.addAll(result);
                upload(Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
            //图片上传
            upload(REQUEST_BIG_IMAGE_CUTTING);
        } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
            //签名上传
            upload(REQUEST_SIGNATURE_CUTTING);
        } else if (requestCode == REQUEST_IMAGE_GET) {
            //配置头像
            if (resultCode == RESULT_OK) {
                // Gallery result for the avatar or signature: the first picked item's sandbox file
                // is turned into a Uri and cropped, 5:2 with at most 200 by 80 pixels for a
                // signature, 1:1 with at most 150 by 150 for an avatar.
                List<LocalMedia> lists = PictureSelector.obtainSelectorList(data);
                File file = new File(lists.get(0).getSandboxPath());
                try {
                    if (isSignature) {
                        startUCrop(getImageContentUri(WebActivity.this, file), 5, 2, 200, 80);
                    } else {
                        startUCrop(getImageContentUri(WebActivity.this, file), 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            //上传头像,拍照后的回调
            if (resultCode == RESULT_OK && imageCaptureManager != null && imageCaptureManager.getCurrentPhotoPath() != null) {
                // Camera result: the photo is read from the path the capture manager made before
                // the camera started, and goes through the same crop choice.
                String path = imageCaptureManager.getCurrentPhotoPath();
                File file = new File(path);
                if (isSignature) {
                    startUCrop(getImageContentUri(WebActivity.this, file), 5, 2, 200, 80);
                } else {
                    startUCrop(getImageContentUri(WebActivity.this, file), 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                }
            }
        } else if (requestCode == Constants.REQUEST_CODE_FILE_PICKER) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen document Uri is kept in fileUri for upload(int) to read.
                fileUri = data.getData();
                upload(Constants.REQUEST_CODE_FILE_PICKER);
            }
        } else if(requestCode == UCrop.REQUEST_CROP){
            //裁剪成功
            if (resultCode == RESULT_OK) {
                // The crop output Uri replaces mImageUri, and isSignature, set when the flow
                // began, picks the upload endpoint.
                mImageUri = UCrop.getOutput(data);
                if (isSignature) {
                    upload(REQUEST_SIGNATURE_CUTTING);
                } else {
                    upload(REQUEST_BIG_IMAGE_CUTTING);
                }
            }
        } else if(resultCode == UCrop.RESULT_ERROR){
            //裁剪失败
            UCrop.getError(data);
        }
    }


    /**
     * 返回一个多选的Selector
     * @param previewImage 是否要开启预览图片功能
     * @param cameraPicture 是否点击照相图标
    */
    private void callUpSelect(boolean previewImage , boolean cameraPicture , int maxSelectNum , int minSelectNum , int requestCode) {
        // Opens the image gallery in multiple mode with four columns per row. The sandbox engine
        // copies every picked file into the app's sandbox and reports the copy's path, which is
        // why every result handler reads getSandboxPath. The list returns in onActivityResult
        // under requestCode.
        PictureSelector.create(WebActivity.this)
                .openGallery(SelectMimeType.ofImage())
                .setSandboxFileEngine(new UriToFileTransformEngine() {
                    @Override
                    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                        if (call != null) {
                            call.onCallback(srcPath,SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                        }
                    }
                })
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setMaxSelectNum(maxSelectNum)  // 最大图片选择数量
                .setMinSelectNum(0) // 最小选择数量
                .setImageSpanCount(4)// 每行显示个数
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .isPreviewImage(previewImage)// 是否可预览图片
                .isDisplayCamera(cameraPicture)// 是否显示拍照按钮
                .forResult(requestCode);
    }

    /**
     * 授权相关
     * */
    private void requestPermissions() {
        // Storage permission for the page's file input. On full grant the gallery opens with
        // preview, no camera and up to 3 images; on denial the pending chooser is answered with an
        // empty array first, so the page is not left waiting, and then the settings dialog is
        // offered.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("存储权限使用说明","\"党建通\"想访问您的照片和文件，用于图片的上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {//获取权限成功
                fragment.dismiss();
                if (all) {
                    //选择图片、视频,此处是图片
                    callUpSelect(true,false,3,1,Constants.PICTURE_CHOOSER_RESULT_CODE);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {//获取权限失败
                fragment.dismiss();
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(new Uri[0]);
                    uploadFiles = null;
                }
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
        // Handles results of direct ActivityCompat.requestPermissions calls; grantResults follows
        // the order of the requested permissions, so index 0 is storage and index 1 the camera for
        // the request made in pickPicture.
        switch (requestCode) {
            case Constants.PICTURE_CHOOSER_RESULT_CODE:
                //权限回调
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //选择图片、视频,此处是图片
                    callUpSelect(true,false,3,1,Constants.PICTURE_CHOOSER_RESULT_CODE);
                } else {
                    Toast.makeText(WebActivity.this, "未获取存储权限", Toast.LENGTH_SHORT).show();
                }

                break;
            case Constants.UPLOAD_PICTURE_RESULT_CODE:
                //权限回调

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //选择图片、视频,此处是图片
                    callUpSelect(false,false,3,1,Constants.UPLOAD_PICTURE_RESULT_CODE);
                } else {
                    //跳转到权限管理界面
                    settingPermissions();
                }
                break;
            case Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE:
                //权限回调

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    //选择图片、视频,此处是图片
                    callUpSelect(false,isUseCamera,maxPickNumber,1,Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
                } else {
                    //跳转到权限管理界面
                    settingPermissions();
                }
                break;
        }

        // The superclass still receives every result, whether or not a case above handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //跳转到系统设置界面
    private void settingPermissions() {
        //跳转到权限管理界面
        showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                dialog.dismiss();
                // Confirm opens the app's permission settings for both storage permissions; cancel
                // closes the dialog and shows a toast.
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
                toast("无法获得您手机的存储权限");
            }
        });
    }

    /**
     * 功能：通知前端我的页面扫描二维码成功后更新页面
     *
     * @param result
     */
    private void webFunctionScanAfterUpdatePage(String result) {
        // 扫描内容来自外部，转成 JS 字符串字面量再传入
        String script = "javascript:nativeFunctionUpdatePageAfterCode(" + JSONObject.quote(result) + ")";
        // The page function receives the whole scan text as one string argument, quotes and
        // backslashes included.
        evaluateJavascript(script, "扫描二维码成功后回调 web 的方法结果");
    }

    /**
     * 功能：通知前端我的页面学习后更新页面
     *
     * @param learnTime
     */
    private void webFunctionLearnTimeAfterUpdatePage(String learnTime) {
        // As with the scan callback, the text reaches the page as one JavaScript string; for
        // 65,000 ms that string is 1分钟5秒.
        String script = "javascript:nativeFunctionUpdatePageAfterLearn(" + JSONObject.quote(learnTime) + ")";
        evaluateJavascript(script, "学习后回调 web 的方法结果");
    }


    /**
     * Splits a millisecond count into days, hours, minutes, seconds and milliseconds, appending
     * only parts of at least 1. Example: 90,061,001 ms is 1 day of 86,400,000, leaving 3,661,001
     * for 1 hour, 61,001 for 1 minute, 1,001 for 1 second and 1 ms, giving 1天1小时1分钟1秒1毫秒. Zero or
     * a negative input gives an empty buffer.
     */
    public StringBuffer millisToStringShort(long millis) {
        StringBuffer text = new StringBuffer("");
        // The divisors are int products, and 86,400,000 still fits in an int, so the mixed
        // arithmetic with the long input stays exact.
        long days = millis / (1000 * 60 * 60 * 24);
        if (days >= 1){
            text.append(((int) days) + "天" );
        }
        long hours = (millis % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        if (hours >= 1){
            text.append(((int) hours) + "小时" );
        }
        long minutes = ((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        if (minutes >= 1){
            text.append(((int) minutes) + "分钟" );
        }
        long second = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        if (second >= 1){
            text.append(((int) second) + "秒" );
        }
        long milliSecond = (((millis % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) % 1000 / 1;
        if (milliSecond >= 1){
            text.append(((int) milliSecond) + "毫秒" );
        }
        return text;
    }


    @Override
    public void jumpPage() {
        // Camera permission gate for the scanner; after a grant the scan result returns through
        // onActivityResult under REQUEST_CODE_SCAN_ACTIVITY.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionRequest("相机权限使用说明","\"党建通\"想访问您的相机权限，用于扫描二维码和拍照。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                //前往扫码页面
                Intent intent = new Intent(WebActivity.this, ScanActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_SCAN_ACTIVITY);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                //跳转到权限设置界面
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机权限,请您打开相机权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Manifest.permission.CAMERA});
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
        // The learning page's time extra comes back in onActivityResult under
        // REQUEST_CODE_LEARN_ACTIVITY.
        Intent intent = new Intent(WebActivity.this, LearnActivity.class);
        intent.putExtra("url" , url);
        startActivityForResult(intent, Constants.REQUEST_CODE_LEARN_ACTIVITY);
    }

    @Override
    public void reloadPage() {
        mWebView.reload();
    }

    @Override
    public void setTitleBar(String data) {
        // Posted to the UI thread because it changes views; the JSON is parsed there as well.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMyTitleBar(data);
            }
        });
    }

    /**
     * Answers the page with four arguments: its own number and name, then a push app id and push
     * token chosen by ROM name, manufacturer or brand. Devices outside the listed values send -1
     * for both.
     */
    @Override
    public void getDeviceId(String number , String name) {
        X5LogUtils.e("WebActivity" , "将唯一标识和名称传递给web'" + number + "name:" + name);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String romName = RomUtils.getRom().getRomName();
                String brand = Build.BRAND.toLowerCase();
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                X5LogUtils.e(TAG, "rom name:" + romName + "brand:" + brand + "manufacturer:" + manufacturer);

                String newNumber;
                String appId;


                if(romName.equals("miui")){
                    newNumber = Push.getPushToken();
                    appId = "YOUR_MI_PUSH_APP_ID";
                }else if(romName.equals("emui")){
                    newNumber = Push.getPushToken();
                    appId = "YOUR_HMS_PUSH_APP_ID";
                }else if(romName.equals("OPPO") || manufacturer.equals("oneplus") || manufacturer.equals("oppo") || brand.equals("oppo") || brand.equals("realme")){
                    newNumber = Push.getPushToken();
                    appId = "YOUR_OPPO_PUSH_APP_ID";
                }else if(romName.equals("Funtouch")){
                    newNumber = Push.getPushToken();
                    appId = "YOUR_VIVO_PUSH_APP_ID";
                }else{
                    newNumber = "-1";
                    appId = "-1";
                }

                // A null or empty push token also turns both values into -1, so the page never
                // receives an app id without a token.
                if (newNumber == null || newNumber.isEmpty() || newNumber.equals("") || newNumber.length() == 0) {
                    newNumber = "-1";
                    appId = "-1";
                }else{
                    X5LogUtils.e(TAG, "number:" + newNumber);
                }

                // All four values are quoted, so each arrives as a JavaScript string, for example
                // "-1" rather than the number -1.
                String methods = "javascript:nativeFunctionGetDeviceID(" + JSONObject.quote(number) + "," + JSONObject.quote(name) + ","
                        + JSONObject.quote(appId) + "," + JSONObject.quote(newNumber) + ")";
                evaluateJavascript(methods, "将唯一标识和名称传递给web");
            }
        });
    }

    @Override
    public void getPeopleOrganization(String token) {
        // The chosen people come back under the people extra with REQUEST_CODE_PEOPLE_ACTIVITY.
        Intent intent = new Intent(WebActivity.this, NewPeopleToSelectActivity.class);
        intent.putExtra("token", token);
        startActivityForResult(intent, Constants.REQUEST_CODE_PEOPLE_ACTIVITY);

    }


    //内网图片上传
    @Override
    public void upload(String data) {
        // Start of the inner-network picture upload: once camera and storage are granted, data is
        // kept as loginToken and the inner token request runs with flag 0; its success leads
        // through the ping in initNetworkConfig to pickPicture, the selector result and
        // upload(int).
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    loginToken = data;
                    requestTokenAndUrl(data , 0);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    //多文件上传
    @Override
    public void activityPictureUpload(String data) {
        // Multi-picture cloud upload: the JSON gives the token, whether the camera button shows
        // and the maximum count, and the picker result goes to the cloud endpoint in upload(int).
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyPhotoBean bean = GsonUtil.gsonToBean(data, MyPhotoBean.class);
                    //选择图片、视频,此处是图片
                    if (bean == null) {
                        Toast.makeText(WebActivity.this, getResources().getText(R.string.upload_activity_picture_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    loginToken = bean.getToken();
                    // useCamera 0 hides the camera button in the selector; any other value shows
                    // it.
                    if (bean.getUseCamera() == 0) {
                        isUseCamera = false;
                    } else {
                        isUseCamera = true;
                    }

                    // number becomes the selector maximum and is also kept for the permission
                    // result path in onRequestPermissionsResult.
                    maxPickNumber = bean.getNumber();

                    pickPicture(Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE, maxPickNumber);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    //配置头像上传
    @Override
    public void iconUpload(String data) {
        // Sets the avatar variant of the shared flow; isSignature must be set before
        // requestPermissionsIcon because the crop shape and the upload endpoint read it later.
        loginToken = data;
        isSignature = false;
        requestPermissionsIcon();
    }

    /**
     * After a full grant shows the album-or-camera popup from changeIcon; when the grant callback
     * reports only some permissions it just dismisses the dialog.
     */
    private void requestPermissionsIcon() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的相机权限和存储权限，用于头像或签名的拍摄和上传。", permissionList, new OnPermissionCallback() {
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
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

    }

    //文件下载
    @Override
    public void exportToDocumentActivity(String data) {
        X5LogUtils.e("WebActivity" ,"export:" + data);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的存储权限，用于文件的下载和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    // The JSON file path and name go to FileOutputActivity together with a fixed
                    // download subfolder; no result is awaited.
                    ExportBean bean = GsonUtil.gsonToBean(data, ExportBean.class);
                    String path = bean.getFilePath();
                    String name = bean.getFileName();
                    Intent intent = new Intent(WebActivity.this, FileOutputActivity.class);
                    intent.putExtra("fileUrl" , path);
                    intent.putExtra("fileName" , name);
                    intent.putExtra("path" , "/Download/AppDocs/download/");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    //文件上传
    @Override
    public void documentToUpload(String data) {
        X5LogUtils.e("WebActivity" , "document:" + data);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的存储权限，用于文件的下载和上传。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    // The token is stored before the picker opens, because upload(int) reads
                    // loginToken when the chosen file comes back.
                    MyDocumentBean bean = GsonUtil.gsonToBean(data, MyDocumentBean.class);
                    //选择文件
                    loginToken = bean.getToken();
                    uploadFile(bean.getNumber() , bean.getType());
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
    public void signatureUploadTo(String data) {
        // Same as iconUpload but with isSignature true, which selects the 5:2 rectangular crop and
        // the signature endpoint.
        loginToken = data;
        isSignature = true;
        requestPermissionsIcon();
    }


    /**
     * Answers the page's network status query by running the token request with flag 1; the answer
     * arrives later through nativeFunctionNetWorkStatus.
     */
    @Override
    public void getStatus(String data) {
        //请求token和URL
        requestTokenAndUrl(data , 1);
    }

    @Override
    public void switchToAddressActivity(String loginToken) {
        // The chosen members come back under the people extra with REQUEST_CODE_ADDRESS_ACTIVITY.
        Intent intent = new Intent(WebActivity.this, PeopleAddressActivity.class);
        intent.putExtra("token", loginToken);
        startActivityForResult(intent, Constants.REQUEST_CODE_ADDRESS_ACTIVITY);
    }

    @Override
    public void switchToDocumentActivity(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("存储权限使用说明","\"党建通\"想访问您的存储权限，用于文件的上传和存储。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                // The preview only starts after every requested storage permission is granted.
                if (all) {
                    previewDocument(data);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
        X5LogUtils.e(TAG , "flag:" + data);
        UrlBean bean=GsonUtil.gsonToBean(data, UrlBean.class);
        String path = bean.getFilePath();
        boolean flag = bean.isFlag();
        String fileName = bean.getFileName();
        String domain = bean.getDomain();
        String severToken = bean.getSeverToken();
        X5LogUtils.e(TAG , "flag:" + flag);
        if (flag) {
            //跳转到文档预览页面
            Intent intent = new Intent(WebActivity.this, FileOutputActivity.class);
            intent.putExtra("fileUrl" , path);
            intent.putExtra("fileName" , fileName);
            intent.putExtra("path" , "/Download/AppDocs/");
            startActivity(intent);
        } else {
            //先检测内网是否可用，再预览内网文件
            String[] str = domain.split(":");
            documentPath = domain + "/preview/fastdfs/download/file?filePath=" + path + "&serverToken=" + severToken;
            documentName = fileName;
            innerIpAvailable = false;
            AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(str[1].replace("//", ""), 2));
        }
    }


    /**
     * 请求token和URL
     * */
    private void requestTokenAndUrl(String data , int flag ) {
        // Posts to the local token endpoint, handing data to enqueue along with the request. The
        // callers here pass flag 0 for the inner picture upload and 1 for the status query. On
        // code 0 the server address and token are stored for upload(int) and the host is pinged;
        // any other code, an error code or a transport failure is reported to the matching page
        // callback as msg and code.
        OkUtil.newBuilder().url(Constants.GET_LOCAL_TOKEN)
                .addParam("" , "")
                .post()
                .build()
                .enqueue(false, data, new BaseCallBack< TokenBean >() {
                    @Override
                    public void onSuccess(TokenBean response) {
                        if (response.getCode() == 0) {
                            localServer = response.getConfig().getLocalServer();
                            serverToken = response.getConfig().getLocalServerToken();
                            String[] str = localServer.split(":");
                            innerIpAvailable = false;
                            AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(str[1].replace("//", ""), flag));
                        } else {
                            if (flag == 0) {
                                webFunctionUploadAfterUpdatePage(resultJson(response.getMsg() , response.getCode()));
                            } else if (flag == 1) {
                                webFunctionGetStatusNetwork(resultJson(response.getMsg() , response.getCode()));
                            }
                        }

                    }

                    @Override
                    public void onError(int code) {
                        String msg = "获取内网token请求数据错误";
                        String result = resultJson(msg,code);
                        if (flag == 0) {
                            webFunctionUploadAfterUpdatePage(result);
                        } else if (flag == 1) {
                            webFunctionGetStatusNetwork(result);
                        }
                        toast(msg + "，错误码：" + code);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = "获取内网token请求数据失败";
                        String result = resultJson(msg,-1);
                        if (flag == 0) {
                            webFunctionUploadAfterUpdatePage(result);
                        } else if (flag == 1) {
                            webFunctionGetStatusNetwork(result);
                        }
                        toast(msg);
                    }
                });
    }

    /**
     * 构造返回的数据错误结果
     * */
    private String resultJson(String msg , int code) {
        // Builds the small status object the page callbacks expect, for example msg x and code -1
        // give {"msg":"x","code":-1}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg" , msg);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }



    //执行管理图片上传
    private void pickPicture(int requestCode , int number) {
        // Asks for storage and camera directly only when neither is granted, always under
        // UPLOAD_PICTURE_RESULT_CODE; otherwise the selector opens at once with number as its
        // maximum, hiding the camera button for the inner upload code and showing it for every
        // other code.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    Constants.UPLOAD_PICTURE_RESULT_CODE);
        } else {
            boolean cameraPicture = true;
            if (requestCode == Constants.UPLOAD_PICTURE_RESULT_CODE) {
                cameraPicture = false;
            } else {
                cameraPicture = true;
            }
            callUpSelect(false , cameraPicture , number , 1 , requestCode);
        }
    }

    //上传数据
    private void upload(int requestCode) {
        // Builds one multipart POST whose fields and address depend on requestCode, sends it with
        // the shared OkHttp client and routes the response, on OkHttp's thread, to the handler for
        // that code. The loading view shown here is closed by showComplete on the size check, in
        // onFailure and in the response handlers.
        showLoading("数据上传中...");

        Request.Builder builder=new Request.Builder();
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        int len = addLists.size();
        if (requestCode == Constants.UPLOAD_PICTURE_RESULT_CODE) {

            bodyBuilder.addFormDataPart("serverToken", serverToken);
            // More than one picked file goes to the batch endpoint under the repeated files field;
            // exactly one goes to the single endpoint under file.
            if (len > 1) {
                builder.url(localServer + "/preview/fastdfs/upload/file/batch");
                //API 批量上传文件
                for (LocalMedia media : addLists) {
                    File file = new File(media.getSandboxPath());
                    bodyBuilder.addFormDataPart("files" , file.getName(), RequestBody.create(null, file));
                }
            } else if (len == 1) {
                builder.url(localServer + "/preview/fastdfs/upload/file/sample");
                //API 单次上传文件
                File file = new File(addLists.get(0).getSandboxPath());
                bodyBuilder.addFormDataPart("file" , file.getName(), RequestBody.create(null, file));
            }
        } else if (requestCode == Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            bodyBuilder.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);
            //API 批量上传文件
            pictureTempPathLists.clear();
            for (LocalMedia media : addLists) {
                try {
                    // Each activity picture is converted by PictureUtil.bitmapToPath first, and
                    // the new path is recorded so activityPictureResponse can delete it after the
                    // upload.
                    String path = PictureUtil.bitmapToPath(media.getSandboxPath());
                    pictureTempPathLists.add(path);
                    File file = new File(path);
                    bodyBuilder.addFormDataPart("file" , file.getName(), RequestBody.create(null, file));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
            // Avatar and signature uploads read the cropped file from the path part of mImageUri,
            // which UCrop set to a file Uri under Download/bigIcon.
            bodyBuilder.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_ICON_PICTURE_CLOUD_URL);
            //上传裁剪后的头像
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon" , "mImageUri:" + mImageUri.getEncodedPath());
            bodyBuilder.addFormDataPart("file" , file.getName(), RequestBody.create(null, file));
        } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
            bodyBuilder.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_SIGNATURE_CLOUD_URL);
            //上传裁剪后的签名
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon" , "mImageUri:" + mImageUri.getEncodedPath());
            bodyBuilder.addFormDataPart("file" , file.getName(), RequestBody.create(null, file));
        } else if (requestCode == Constants.REQUEST_CODE_FILE_PICKER) {
            bodyBuilder.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);
            //API 单次上传文件
            File file = StorageUtil.uriToFileApiQ(fileUri, this);
            // Files larger than Constants.maxFileSize stop here: the loading view closes and a
            // toast shows the limit, and nothing is sent to the page.
            if (file.length() > Constants.maxFileSize) {
                showComplete();

                Toast.makeText(this, String.format(getString(R.string.toast_tip), FileSizeUtil.formatFileSize(Constants.maxFileSize)),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            bodyBuilder.addFormDataPart("file" , file.getName(), RequestBody.create(null, file));
        }

        // ProgressHelper wraps the body so upload progress is reported; the listener only logs it.
        builder.post(ProgressHelper.withProgress(bodyBuilder.build(), new ProgressUIListener() {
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
        }));

        OkHttpManage.getInstance().getClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures become the upload-failed message with code -1, sent on the UI
                // thread to the page callback that matches requestCode.
                X5LogUtils.e("TAG", "=============onFailure===============");
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();

                        String data = resultJson("数据上传失败" , -1);
                        if (requestCode == Constants.UPLOAD_PICTURE_RESULT_CODE) {
                            webFunctionUploadAfterUpdatePage(data);
                        } else if (requestCode == Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                            webFunctionUploadActivityAfterUpdatePage(data);
                        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
                            webFunctionIconUpload(data);
                        } else if (requestCode == Constants.REQUEST_CODE_FILE_PICKER) {
                            webFunctionDocumentUpload(data);
                        } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
                            webFunctionSignatureUpload(data);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                X5LogUtils.e("TAG", "=============onResponse===============");
                X5LogUtils.e("TAG", "request headers:" + response.request().headers());
                X5LogUtils.e("TAG", "response headers:" + response.headers());
                X5LogUtils.e("TAG", "response body:" + response.body().toString());

                // string() reads the whole body once, so the handlers below get this text rather
                // than the response.
                String result = response.body().string();

                X5LogUtils.e("TAG", "response body:" + result);

                if (response.body() != null) {
                    response.body().close();
                }

                // Each handler parses the text itself and posts its page call to the UI thread;
                // the signature result is passed on unparsed.
                if (requestCode == Constants.UPLOAD_PICTURE_RESULT_CODE) {
                    pictureResponse(len,result);
                } else if (requestCode == Constants.UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                    activityPictureResponse(result);
                } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
                    iconResponse(result);
                } else if (requestCode == Constants.REQUEST_CODE_FILE_PICKER) {
                    documentResponse(result);
                } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
                    webFunctionSignatureUpload(result);
                }
            }
        });

    }

    //文件上传结果处理
    private void documentResponse(String result) {
        // On code 0 the attachments array is wrapped as msg, code and list; other codes send msg
        // and code; text that is not JSON sends the upload-failed message with -1.
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code == 0) {
                String data = jsonObject.getString("attachments");
                X5LogUtils.e("Document" , "response data:" + data);
                JSONArray jsonArray = new JSONArray(data);


                JSONObject data_json = new JSONObject();
                data_json.put("msg" , msg);
                data_json.put("code", code);
                data_json.put("list", jsonArray);

                String resultData = data_json.toString();
                X5LogUtils.e("Document" , "result data:" + resultData);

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

                        webFunctionDocumentUpload(resultJson(msg , code));
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();

                    webFunctionDocumentUpload(resultJson("数据上传失败" , -1));
                }
            });
        }
    }


    //网络请求结果处理
    private void iconResponse(String result) {
        // On success the relative profile path is prefixed with Constants.URL and a slash, so
        // profile a/b.jpg becomes URL/a/b.jpg, before it is sent as msg, code and profile.
        String data;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code == 0) {
                data = jsonObject.getString("profile");
                data = Constants.URL + "/" + data;
                X5LogUtils.e("icon" , "profile:" + data);
                JSONObject data_json = new JSONObject();
                data_json.put("msg" , msg);
                data_json.put("code", code);
                data_json.put("profile", data);

                String resultData = data_json.toString();

                X5LogUtils.e("TAG", "result data:" + resultData);
                //调用web端方法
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

                        webFunctionIconUpload(resultJson(msg , code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();

                    webFunctionIconUpload(resultJson("数据上传失败" , -1));
                }
            });
        }
    }


    /**
     * Clears addLists first so the next pick starts empty. A single upload returns one object,
     * which is wrapped in an array so the cloud save always gets an array, for example {"id":1}
     * becomes [{"id":1}]; a batch upload's data passes as it is. The loading view stays until
     * saveDataToCloud answers.
     */
    private void pictureResponse(int len , String result) {
        String data;
        try {
            addLists.clear();

            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code == 0) {
                data = jsonObject.getString("data");
                X5LogUtils.e("TAG" , "response data:" + data);
                if (len == 1) {
                    //单文件上传需要转换数据给web
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(new JSONObject(data));
                    data = jsonArray.toString();
                }

                saveDataToCloud(data);

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();

                        webFunctionUploadAfterUpdatePage(resultJson(msg , code));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();

                    webFunctionUploadAfterUpdatePage(resultJson("数据上传失败" , -1));
                }
            });
        }
    }

    /**
     * Deletes the temporary compressed copies before parsing, so they are removed whether the
     * server accepted them or not; the result is shaped like documentResponse's and goes to the
     * activity picture callback.
     */
    private void activityPictureResponse(String result) {
        String data;
        try {
            addLists.clear();
            PictureUtil.deleteImgTmp(pictureTempPathLists);

            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");

            if (code == 0) {
                data = jsonObject.getString("attachments");
                X5LogUtils.e("TAG" , "response data:" + data);
                JSONArray jsonArray = new JSONArray(data);


                JSONObject data_json = new JSONObject();
                data_json.put("msg" , msg);
                data_json.put("code", code);
                data_json.put("list", jsonArray);

                String resultData = data_json.toString();
                X5LogUtils.e("TAG" , "result data:" + resultData);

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

                        webFunctionUploadActivityAfterUpdatePage(resultJson(msg , code));
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showComplete();

                    webFunctionUploadActivityAfterUpdatePage(resultJson("数据上传失败" , -1));
                }
            });
        }
    }

    /**
     * Second step of the inner picture upload: the inner server's file list is posted as a text
     * body with loginToken to the cloud endpoint, and its reply, or a failure object, is what
     * finally reaches nativeFunctionUpdatePageAfterUpload.
     */
    private void saveDataToCloud(String data) {
        OkUtil.newBuilder().url(Constants.GET_UPLOAD_CLOUD_URL)
                .addParam(data)
                .text()
                .build()
                .enqueue(false, loginToken, new BaseCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        String resultData = result.toString();
                        X5LogUtils.e("TAG" , "response body:" + resultData);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();
                                //调用web端方法
                                webFunctionUploadAfterUpdatePage(resultData);
                            }
                        });
                    }

                    @Override
                    public void onError(int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showComplete();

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

                                webFunctionUploadAfterUpdatePage(resultJson("服务器异常", -1));
                            }
                        });

                    }
                });

    }


    /**
     * 功能：通知前端我的页面上传成功后更新页面
     * */
    private void webFunctionUploadAfterUpdatePage(String data) {
        // Shared by the token request, the ping result, upload failures and the cloud save, so the
        // page receives both success replies and msg and code failures through this one function.
        String script = "javascript:nativeFunctionUpdatePageAfterUpload(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "上传图片后回调 web 的方法结果");
    }

    /**
     * 功能：通知前端我的页面上传活动图片成功后更新页面
     * */
    private void webFunctionUploadActivityAfterUpdatePage(String data) {
        String script = "javascript:nativeFunctionUpdateActivityPictureAfterUpload(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "上传活动图片后回调 web 的方法结果");
    }

    //获取网络状态回调
    private void webFunctionGetStatusNetwork(String data) {
        // Receives code 0 with msg success from initNetworkConfig when the inner host answers,
        // otherwise a failure object.
        String script = "javascript:nativeFunctionNetWorkStatus(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "获取网络状态后回调 web 的方法结果");
    }

    //文件预览后回调
    private void webFunctionDocumentReader(String data) {
        // Used for the failed ping during document preview; a reachable host opens
        // FileOutputActivity instead.
        String script = "javascript:nativeFunctionDocumentStatus(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "文件预览后回调 web 的方法结果");
    }

    //传入用户选择的联系人
    private void webFunctionSelectedPeopleAfterUpdatePage(String data) {
        String script = "javascript:nativeFunctionUpdatePageAfterSelectedPeople(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "选择联系人后回调 web 的方法结果");
    }

    //传入用户选择的通讯录成员
    private void webFunctionSelectedAddressAfterUpdatePage(String data) {
        String script = "javascript:nativeFunctionAddressStatus(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "选择通讯录后回调 web 的方法结果");
    }

    //调用web端的返回方法
    private void webFunctionGoBack() {
        String script = "javascript:nativeFunctionGoBack()";
        evaluateJavascript(script, "调用了web的返回方法");
    }

    //修改头像
    private void changeIcon() {
        // Shows a bottom popup with an album button and a camera button. Album checks only storage
        // and asks with request code 200 when it is missing; camera needs both camera and storage
        // and asks with 300. With permissions present the popup closes and the pick or capture
        // starts, and both return through onActivityResult into startUCrop.
        mPhotoPopupWindow = new PhotoPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开系统相册
                if (ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
                } else {
                    //选择图片、视频,此处是图片
                    mPhotoPopupWindow.dismiss();
                    callUpSelect(false,false,1,1,REQUEST_IMAGE_GET);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择拍照
                if (ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(WebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mPhotoPopupWindow.dismiss();
                    imageCapture();
                } else {
                    ActivityCompat.requestPermissions(WebActivity.this, new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
                }
            }
        }
        );
        //显示PopupWindow
        mPhotoPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 拍照功能
     */
    private void imageCapture() {
        // A new capture manager is made for each photo so getCurrentPhotoPath in onActivityResult
        // refers to this shot; if creating the file throws, the camera is not started.
        imageCaptureManager = new ImageCaptureManager(this);
        try {
            //照片写入 imageCaptureManager 新建的文件，返回后从 getCurrentPhotoPath() 读取
            startActivityForResult(imageCaptureManager.dispatchTakePictureIntent(), REQUEST_IMAGE_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getImageContentUri(Context context, File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上媒体库不接受 _data，直接返回文件 Uri（同 NewWebActivity）
            return Uri.fromFile(imageFile);
        }
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The cursor is closed on both branches before the method returns.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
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
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    //暴露给web使用，提供头像格式
    private void webFunctionIconUpload(String data) {
        String script = "javascript:nativeFunctionIconAfterUpload(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "头像上传后调用web端的方法");
    }

    //暴露给web使用，提供文件上传格式
    private void webFunctionDocumentUpload(String data) {
        String script = "javascript:nativeFunctionUpdateDocumentAfterUpload(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "文件上传后调用web端的方法");
    }

    //暴露给web使用，提供签名上传格式
    private void webFunctionSignatureUpload(String data) {
        // Posts to the UI thread and closes the loading view itself, because upload(int) calls it
        // straight from OkHttp's thread with the raw server text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showComplete();
                String script = "javascript:nativeFunctionSignatureAfterUpload(" + JSONObject.quote(data) + ")";
                evaluateJavascript(script, "签名上传后调用web端的方法");
            }
        });
    }


    /**
     * Makes sure the Download/AppDocs folder exists on mounted external storage, then opens the
     * system document picker for any file type; the choice returns under REQUEST_CODE_FILE_PICKER.
     */
    private void uploadFile( int number , int type) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += "/Download/AppDocs/";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // 指定只显示可“打开的”资源，比如文件，Content provider表
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");  // 选择所有文件，当然也可以选择指定类型的文件或文档
        startActivityForResult(intent, Constants.REQUEST_CODE_FILE_PICKER);
    }

    /**
     * 截图
     */
    private void startUCrop(Uri uri, int widthX, int heightY, int with, int height) {
        // Nothing happens unless external storage is mounted. The crop uses the given aspect ratio
        // and maximum output size, and isSignature picks a rectangular white frame or a circular
        // dimmed layer; the result returns under UCrop.REQUEST_CROP.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 裁剪后图片保存在该 File 中
            String path = Environment.getExternalStorageDirectory().getPath();
            path += "/Download/bigIcon";
            File file = new File(path);
            if (!file.exists()) {
                boolean rs = file.mkdirs();
                if (!rs) {
                    X5LogUtils.e("TAG", "文件夹创建失败");
                } else {

                    X5LogUtils.e("TAG", "文件夹创建成功");
                }
            }
            // The crop always goes to the same crop.jpg, so each crop replaces the previous one
            // and mImageUri points at the latest.
            File destinationFile = new File(file, "crop.jpg");
            UCrop.Options options = new UCrop.Options();
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(destinationFile));
            uCrop.withAspectRatio(widthX, heightY);
            uCrop.withMaxResultSize(with, height);

            //设置图片移动或缩
            options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
            //设置标题栏的文字
            options.setToolbarTitle("图片裁剪");

            //隐藏下方工具菜单
            options.setHideBottomControls(true);

            //设置裁剪框是否带网格线
            options.setShowCropGrid(false);

            if (isSignature) {
                //设置剪裁框为矩形
                options.setShowCropFrame(true);
                options.setCropFrameColor(Color.parseColor("#ffffff"));
            } else {
                //设置剪裁框为圆形
                options.setCircleDimmedLayer(true);
            }

            //是否支持照片内裁剪框大小的调整
            options.setFreeStyleCropEnabled(false);

            //设置标题栏控件颜色
            options.setToolbarWidgetColor(Color.parseColor("#ffffff"));

            //设置剪裁框阴影部分的背景色
            options.setDimmedLayerColor(Color.parseColor("#AA000000"));

            //设置 UCrop 顶部控制栏颜色。
            options.setToolbarColor(Color.parseColor("#ff0000"));

            //设置 UCrop 顶部状态栏颜色。
            options.setStatusBarColor(Color.parseColor("#ff0000"));

            //设置剪裁框内网格线的颜色
            options.setCropGridColor(Color.parseColor("#ffffff"));

            //调整参数
            uCrop.withOptions(options);

            //剪裁
            uCrop.start(this);
        }
    }


    /**
     * 功能：网页学习
     * */
    @Override
    public void learnWebToIntegral(String data) {
        // Builds a web learning fragment from the JSON url, time and id and shows it over the
        // page; this kind needs no permission.
        X5LogUtils.e(TAG , "网页学习" );

        MyLearnWebBean bean = GsonUtil.gsonToBean(data, MyLearnWebBean.class);
        Fragment fragment = LearnWebFragment.newInstance(bean.getUrl(), bean.getTime(), bean.getId());

        learnStart(fragment);
    }

    /**
     * 功能：文档学习
     * */
    @Override
    public void learnDocToIntegral(String data) {
        X5LogUtils.e(TAG , "文档学习" );

        // Document learning needs storage first; after a full grant the fragment gets the file
        // path, time, file name and id.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionRequest("权限使用说明","\"党建通\"想访问您的存储权限，用于文件的读取和保存。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();

                if (all) {
                    MyLearnDocBean bean=GsonUtil.gsonToBean(data, MyLearnDocBean.class);
                    Fragment fragment = LearnDocFragment.newInstance(bean.getFilePath(), bean.getTime(), bean.getFileName(), bean.getId());
                    learnStart(fragment);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
     * 功能：获取积分通知前端刷新页面
     * */
    public void webFunctionLearnAfterUpdatePage(String data) {
        // Public so code outside this class can report earned points; it posts to the UI thread
        // before calling the page.
        X5LogUtils.e(TAG , data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:nativeFunctionUpdatePageAfterLearnType(" + JSONObject.quote(data) + ")";
                evaluateJavascript(script, "学习后获得积分回调 web 的方法结果");
            }
        });
    }

    /**
     * 前往学习
     * */
    public void learnStart(Fragment fragment) {
        // Hides the WebView, shows the frame and replaces its content with the given fragment;
        // onKeyDown later removes visible fragments and learnAfterClose shows the WebView again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);

                FragmentManager fg = getSupportFragmentManager();
                FragmentTransaction ft = fg.beginTransaction();
                ft.replace(R.id.fragment, fragment);
                ft.commit();
            }
        });

    }

    /**
     * 学习后关闭学习界面
     * */
    public void learnAfterClose() {
        // Posted to the UI thread, so callers on any thread may use it; it only swaps visibility
        // and leaves the fragments in place.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 功能：打开浏览器
     * */
    @Override
    public void webBrowseInterface(String data) {
        X5LogUtils.e(TAG , "网页浏览" );
        // Opens WebBrowseActivity with the JSON url and title; unlike start(), it has no empty-url
        // check.
        WebBrowseBean bean=GsonUtil.gsonToBean(data, WebBrowseBean.class);
        Intent intent = new Intent(WebActivity.this, WebBrowseActivity.class);
        intent.putExtra("url",bean.getUrl());
        intent.putExtra("name" , bean.getTitleName());
        startActivity(intent);
    }

    /**
     * 功能：打开新窗口
     * */
    @Override
    public void openNewWebInterface(String data) {
        X5LogUtils.e(TAG , "新网页界面" );
        WebBrowseBean bean=GsonUtil.gsonToBean(data, WebBrowseBean.class);
        X5LogUtils.e(TAG , "url:" + bean.getUrl());
        X5LogUtils.e(TAG , "name:" + bean.getTitleName());
        // Goes through start(), so an empty url shows the not-configured toast instead of opening
        // a window.
        start(WebActivity.this, bean.getUrl(), bean.getTitleName(), NewWebActivity.class);
    }

    /**
     * 功能：日历事件添加功能
     * */
    @Override
    public int calendarAdd(String data) {

        // Needs the JSON keys id, dtStart, dtEnd, title, location and preHintTime, while
        // description falls back to the text description; a missing required key throws
        // JSONException, which is only logged and leaves resultCode as it was.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明","\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        //日历添加事件
                        resultCode = CalendarReminderUtils.addCalendarEvent(WebActivity.this,
                                jsonObject.getString("id") , jsonObject.getString("dtStart")
                                , jsonObject.getString("dtEnd") , jsonObject.getString("title") ,
                                jsonObject.optString("description", "description") , jsonObject.getString("location"), "党建通" ,
                                jsonObject.getLong("preHintTime"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Returns the shared resultCode field: what the grant callback stored before this line,
        // otherwise the value from an earlier calendar call, 0 before any.
        return resultCode;
    }

    /**
     * 功能：日历事件更新功能
     * */
    @Override
    public int calendarUpdate(String data) {
        // Same gate as calendarAdd; here description is read with getString, so it is required as
        // well.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明","\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        //更新事件
                        resultCode = CalendarReminderUtils.updateCalendarEvent(WebActivity.this,
                                jsonObject.getString("id") , jsonObject.getString("dtStart")
                                , jsonObject.getString("dtEnd") , jsonObject.getString("title") ,
                                jsonObject.getString("description") , jsonObject.getString("location"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
     * 功能：日历事件删除功能
     * */
    @Override
    public int calendarDelete(String data) {
        // Only id is read from the JSON for deletion; the return value follows the same rule as
        // calendarAdd.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        calendarPermissionRequest("权限使用说明","\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。", permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(data);
                        //执行删除操作
                        resultCode = CalendarReminderUtils.deleteCalendarEvent(WebActivity.this,
                                jsonObject.getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(WebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(WebActivity.this, permissionList.toArray(new String[]{}));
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
     * autoDismiss is off, so each listener must dismiss the dialog itself, as every caller here
     * does; context is cast to FragmentActivity, so it must be one.
     */
    private void showSettingDialog(Context context, String title, String content, MessageDialog.OnListener listener) {
        new MessageDialog.Builder((FragmentActivity) context)
                    .setTitle(title)
                    .setConfirm("确定")
                    .setAutoDismiss(false)
                    .setCancel("取消")
                    .setListener(listener)
                    .setMessage(content)
                    .create().show();
    }

    /**
     * 功能：同步数据执行上传到E先锋
     * */
    @Override
    public void startSynData(String data) {
        X5LogUtils.e(TAG , "同步数据");

        // The sync page is an asset page loaded with the token in its route query; the bean's data
        // goes along as an extra. A null bean or malformed JSON shows a toast and starts nothing.
        Intent intent = new Intent(WebActivity.this, SynchronousPioneerActivity.class);
        try {
            MeetBean bean = GsonUtil.gsonToBean(data, MeetBean.class);
            if (bean != null) {
                intent.putExtra("url" , "file:///android_asset/exf/index.html#/login?env=pro&token=" + bean.getToken());
                intent.putExtra("name" , "同步数据到E先锋" );
                intent.putExtra("data", bean.getData());
                //启动新的页面
                startActivityForResult(intent, SYNCHRONOUS_DATA_RESULT_CODE);
            } else {
                X5LogUtils.e(TAG, "会议数据格式出错，无法同步");
                toast( "会议数据格式出错，无法同步");
            }
        } catch (JsonSyntaxException e) {
            X5LogUtils.e(TAG, "会议数据格式出错，无法同步");
            toast( "会议数据格式出错，无法同步");
        }

    }

    private void nativeFunctionSynchronousDataToAfterUpload(String data) {
        X5LogUtils.e(TAG , "同步E先锋数据完成，前端刷新页面。" + data);
        String script = "javascript:nativeFunctionSynchronousDataToAfterUpload(" + JSONObject.quote(data) + ")";
        evaluateJavascript(script, "同步E先锋数据结果");
    }

    /**
     * 功能：管理缓存数据
     * */
    @Override
    public void managementCacheData(String data) {
        // Type 0 stores data in SettingSPUtils and replies with a Base64 form of a short status
        // text; type 1 reads the stored string and replies with it, or a single space when nothing
        // is stored. Both run on an executor thread and reply through webFunctionManagementCache;
        // other types do nothing.
        try {
            CacheBean bean = GsonUtil.gsonToBean(data, CacheBean.class);
            if (bean != null) {
                if (bean.getType() == 0) {
                    //保存数据
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String resultSave;
                            if (SettingSPUtils.getInstance().putString(bean.getData())) {
                                //保存成功
                                X5LogUtils.e(TAG , "保存缓存更新的token");
                                resultSave = "{'msg':'success'}";
                            } else {
                                //保存失败
                                resultSave = "{'msg':'save fail'}";
                            }
                            //反馈个前端页面
                            String result = Base64Util.setEncryptionBase64(resultSave);
                            webFunctionManagementCache(result , "保存");
                        }
                    });
                } else if (bean.getType() == 1) {
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String result = SettingSPUtils.getInstance().getString();
                            if (result == null) {
                                result = " ";
                            }
                            //反馈个前端页面
                            webFunctionManagementCache(result , "发送");
                        }
                    });
                }
            } else {
                X5LogUtils.e(TAG, "数据格式出错");
                toast( "数据格式出错");
            }
        } catch (JsonSyntaxException e) {
            X5LogUtils.e(TAG, "数据格式出错");
            toast( "数据格式出错");
        }
    }

    /**
     * Uses loadUrl with a guard that calls window.nativeFunctionManagementCacheData only when the
     * page defines it, so pages without the function ignore the call; it returns early once the
     * WebView is gone.
     */
    private void webFunctionManagementCache(String data , String type) {
        X5LogUtils.e(TAG , "传递缓存数据到前端：" + type);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                mWebView.loadUrl("javascript:if(window.nativeFunctionManagementCacheData){window.nativeFunctionManagementCacheData(" + JSONObject.quote(data) + ")" + "}");
            }
        });
    }

    /**
     * Compares the class name of the top activity of the first running task with the given
     * activity's class name.
     */
    public boolean isTopActivity(Activity activity) {
        return ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1).get(0).topActivity.getClassName()
                .equals(activity.getClass().getName());
    }

    /**
     * 设置导航栏
     * */
    @Override
    public void setNavigationBar(String data) {
        // Posted to the UI thread because it changes views and window settings.
        X5LogUtils.e("导航栏数据" , data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMyNavigationBar(data);
            }
        });
    }

    private void setMyNavigationBar(String data) {
        // show 0 hides the title bar and both buttons and lets the layout fit system windows; any
        // other value shows the bar under a transparent status bar, with 2 replacing the
        // background by a fixed color. close 0 hides the close button, and the three sections and
        // click handlers are then set from the same bean.
        NavigationBean bean = GsonUtil.gsonToBean(data, NavigationBean.class);

        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            ImmersionBar.with(this)
                    .statusBarColor(R.color.transparent)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .statusBarColor(R.color.transparent)
                    .fitsSystemWindows(false)
                    .init();

            titleBar.setVisibility(View.VISIBLE);
            //设置背景
            titleBar.setBackgroundResource(R.drawable.bg_titlebar);
            if (bean.getShow() == 2) {
                //设置背景颜色
                titleBar.setBackgroundColor(Color.parseColor("#DD3230"));
            }

            if (bean.getClose() == 0) {
                mClose.setVisibility(View.GONE);
            } else {
                mClose.setVisibility(View.VISIBLE);
            }

            setLeft(bean);

            setCenter(bean);

            setRight(bean);

            setTitleClick(bean);
        }

    }

    private void setTitleClick(NavigationBean bean) {
        // Center and right clicks run the method the bean names with its parameter as one quoted
        // string, so method refresh with parameter 1 runs javascript:refresh("1"); a null
        // parameter becomes an empty string and an empty method name does nothing. The left side
        // is handled by mBack in setLeft.
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {

            }

            @Override
            public void onTitleClick(TitleBar titleBar) {
                //单击方法执行
                if (bean.getCenter().getMethods() != null && !TextUtils.isEmpty(bean.getCenter().getMethods())) {
                    String parameter = "";
                    if (bean.getCenter().getParameter() != null) {
                        parameter = bean.getCenter().getParameter();
                    }
                    String methods = "javascript:" + bean.getCenter().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "中间方法："+methods);
                    evaluateJavascript(methods, "标题点击回调 web 的方法结果");
                }
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                //单击方法执行
                if (bean.getRight().getMethods() != null && !TextUtils.isEmpty(bean.getRight().getMethods())) {
                    String parameter = "";
                    if (bean.getRight().getParameter() != null) {
                        parameter = bean.getRight().getParameter();
                    }
                    String methods = "javascript:" + bean.getRight().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "右侧方法："+methods);
                    evaluateJavascript(methods, "右侧点击回调 web 的方法结果");
                }
            }
        });
    }

    /**
     * A null right section returns without touching the bar, so the previous right button stays.
     * Otherwise show 0 clears it, type 0 shows only text, type 1 text with a small arrow, and
     * types 2 to 6 an icon alone at the given size; other types leave it as it was.
     */
    private void setRight(NavigationBean bean) {
        //右侧的设置
        if (bean.getRight() == null) {
            return;
        }

        if (bean.getRight().getShow() == 0) {
            titleBar.setRightTitle("");
            titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (bean.getRight().getType() == 0) {
            titleBar.setRightTitle(bean.getRight().getContent());
            titleBar.getRightView().setCompoundDrawables(null, null, null, null);
        } else if (bean.getRight().getType() == 1) {
            //标题右侧向下方块
            titleBar.setRightTitle(bean.getRight().getContent());
            titleBar.setRightIconSize(14, 10);
            titleBar.setRightIcon(R.drawable.triangle_icon);
        } else if (bean.getRight().getType() == 2) {
            //添加图标
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(40, 40);
            titleBar.setRightIcon(R.drawable.icon_topbar_add);
        } else if (bean.getRight().getType() == 3) {
            //更多
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(100, 100);
            titleBar.setRightIcon(R.drawable.icon_more);
        } else if (bean.getRight().getType() == 4) {
            //图标
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(40, 40);
            titleBar.setRightIcon(R.drawable.icon_topbar_icon);
        } else if (bean.getRight().getType() == 5) {
            //设置
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(80, 80);
            titleBar.setRightIcon(R.drawable.icon_topbar_setting);
        } else if (bean.getRight().getType() == 6) {
            //分享
            titleBar.setRightTitle("");
            titleBar.setRightIconSize(80, 80);
            titleBar.setRightIcon(R.drawable.icon_topbar_share);
        }
    }

    /**
     * show 0 and unknown types clear the title; type 0 shows text, and type 1 shows text with a
     * down arrow on its right.
     */
    private void setCenter(NavigationBean bean) {
        //中间的设置
        if (bean.getCenter().getShow() == 0) {
            titleBar.setTitle("");
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (bean.getCenter().getType() == 0) {
            titleBar.setTitle(bean.getCenter().getContent());
            titleBar.getTitleView().setCompoundDrawables(null, null, null, null);
        } else if (bean.getCenter().getType() == 1) {
            titleBar.setTitle(bean.getCenter().getContent());
            //向下箭头
            titleBar.setTitleIconGravity(Gravity.RIGHT);
            titleBar.setTitleIconSize(23, 15);
            titleBar.setTitleIcon(R.drawable.triangle_icon);
        } else {
            titleBar.setTitle("");
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * The back button runs the page's method when one is named; otherwise it goes back in history,
     * and finishes the activity when there is no history or the WebView is on the home address.
     */
    private void setLeft(NavigationBean bean) {
        //左侧的设置
        if (bean.getLeft().getShow() == 0) {
            mBack.setVisibility(View.GONE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    X5LogUtils.e(TAG , "点击返回按钮");
                    if (bean.getLeft().getMethods() != null && !TextUtils.isEmpty(bean.getLeft().getMethods())) {
                        String parameter = "";
                        if (bean.getLeft().getParameter() != null) {
                            parameter = bean.getLeft().getParameter();
                        }
                        String methods = "javascript:" + bean.getLeft().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                        X5LogUtils.e(TAG, "左侧方法："+methods);
                        evaluateJavascript(methods, "左侧按钮点击 web 的方法结果");
                    } else {
                        if (mWebView.canGoBack()) {
                            if (!Constants.WEB_HOME_URL.equals(mWebView.getUrl())) {
                                mWebView.goBack();
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 功能：会话过期，跳转登录界面
     * */
    @Override
    public void jumpLoginPage() {
        //清除缓存的登录信息
        SettingSPUtils.getInstance().removeString();
        // The stored string is removed first, on the calling thread; then the UI thread opens a
        // new instance of this activity at the login address without a title and finishes this
        // one.
        X5LogUtils.e(TAG, "清除缓存数据");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                X5LogUtils.e(TAG , "跳转界面" );
                start(WebActivity.this, Constants.WEB_LOGIN_URL, null, WebActivity.class);
                //关闭原来的Activity
                finish();
            }
        });
    }

    /**
     * 功能：通知前端刷新界面
     * */
    private void webFunctionReloadPage() {
        // Calls window.nativeFunctionReloadPage only when the page defines it, guarded in the same
        // way as the cache callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    X5LogUtils.e(TAG, "进入首页更新缓存告诉前端刷新界面");
                    mWebView.loadUrl("javascript:if(window.nativeFunctionReloadPage){window.nativeFunctionReloadPage()" + "}");
                } else {
                    X5LogUtils.e(TAG, "webView is null");
                }
            }
        });
    }

    /**
     * 功能： 获取版本号
     * */
    @Override
    public void getVersion() {
        // The version constant goes between single quotes in the script, so the page receives it
        // as a string.
        String version = Constants.VERSION;
        X5LogUtils.e(TAG, "上传版本号数据结果" + version);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String script = "javascript:nativeFunctionNativeVersion('" + version + "')";
                evaluateJavascript(script, "上传版本号数据结果");
            }
        });
    }

    /**
     * 功能： 关闭当前页面
     * */
    @Override
    public void closeNowNativeWebPage() {
        // Only logs; the page stays open.
        X5LogUtils.e(TAG , "关闭当前的网页");
    }


    /**
     * Fetches the mourning flag asynchronously and stores it for setGray: a mourning value of 0
     * stores false, any other number true, and a body that is not JSON or lacks the value stores
     * false. A network failure also stores false and shows a dialog whose confirm button exits the
     * process.
     */
    private void getMourningRequest() {
        Request request = new Request.Builder()
                .url(Constants.MOURNING_REQUEST_URL)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = OkHttpManage.getInstance().getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                X5LogUtils.e(TAG, "get mourning request on failure");
                SettingSPUtils.getInstance().setIsMourning(false);
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MessageDialog.Builder(WebActivity.this)
                                .setTitle("提示")
                                .setConfirm("确定")
                                .setAutoDismiss(false)
                                .setCancel(null)
                                .setListener(new MessageDialog.OnListener() {
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        dialog.dismiss();
                                        System.exit(0);
                                    }

                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                })
                                .setMessage("当前您的手机无法访问我们的服务，请您打开网络后再试!").create().show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                //获取数据进行判断
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int data = jsonObject.getInt("mourning");
                    if (data == 0) {
                        SettingSPUtils.getInstance().setIsMourning(false);
                    } else {
                        SettingSPUtils.getInstance().setIsMourning(true);
                    }
                } catch (JSONException e) {
                    SettingSPUtils.getInstance().setIsMourning(false);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Saturation 0 turns the window gray and 1 leaves colors as they are; the matrix is applied
     * through a hardware layer paint on the decor view, so every view in the window is filtered.
     * It is called only from onRestart, so a change shows after the next return to this screen.
     */
    private void setGray() {
        Boolean isMourning = SettingSPUtils.getInstance().isMourning();

        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();

        if (isMourning){
            //SetSaturation(float sat)创建一个饱和度的颜色矩阵。
            //参数 sat 饱和度值。0代表灰色；1代表原图。
            cm.setSaturation(0);
        } else {
            cm.setSaturation(1);
        }

        //改变画笔颜色过滤器为色彩矩阵过滤器
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        //制定画笔
        getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Asks XUpdate to check the configured update address; it runs when the page is built and on
     * every restart.
     */
    private void initUpdate() {
        XUpdate.newBuild(getActivity())
                .updateUrl(Constants.UPDATE_REQUEST_URL)
                .update();
    }


    /**
     * 通知前端
     * */
    private void evaluateJavascript(String methods , String msg) {
        // Most page calls go through here: nothing runs while the WebView is null, before the
        // agreement or after destroy, and the page's return value is only logged under msg.
        if (mWebView == null) {
            return;
        }
        mWebView.evaluateJavascript(methods, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                X5LogUtils.e(TAG, msg + s);
            }
        });
    }

    /**
     * 请求权限
     * */
    private void permissionRequest(String title ,String hintMessage , List<String> permissionList , OnPermissionCallback callback) {
        // Shows a PermissionDialogFragment that explains and requests the listed permissions and
        // reports to callback; the dialog is kept in the fragment field, which each callback uses
        // to dismiss it.
        fragment = new PermissionDialogFragment();
        fragment.setParam(title , hintMessage);
        fragment.setPermissions(permissionList);
        fragment.setCallback(callback);
        fragment.show(this.getSupportFragmentManager(), "PermissionDialog");
    }

    /**
     * 请求日历权限并在主线程立即显示说明框：已有权限时日历操作在返回前完成，网页拿到的是本次的结果
     * */
    private void calendarPermissionRequest(String title, String message, List<String> permissionList, OnPermissionCallback callback) {
        runOnUiThreadAndWait(() -> permissionRequest(title, message, permissionList, callback));
    }

    /**
     * Pings one host once with a 1-second deadline and reports through innerIpAvailable and the
     * latch. Exit status 0 counts as reachable and sets the flag to isCheckInner; on any other
     * status the error output is read and logged and the flag is left as it was.
     */
    class PingNetwork implements  Runnable{
        private String ip;
        private CountDownLatch countDownLatch;
        private boolean isCheckInner;
        private static final String TAG = "PingNetwork";

        PingNetwork(String ip , CountDownLatch countDownLatch , boolean isCheckInner) {
            this.ip = ip;
            this.countDownLatch = countDownLatch;
            this.isCheckInner = isCheckInner;
        }

        @Override
        public void run() {
            try {
                // 地址作为单独参数传入，避免被拆成额外的命令参数
                Process process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "1", ip});
                int status = process.waitFor();
                if (status != 0) {
                    InputStream errorStream = process.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder buffer = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    Log.d(TAG, "result err : " + buffer.toString());
                    Log.d(TAG, "ping onFailure");
                } else {
                    Log.d(TAG, "ping onSuccess");
                    if (isCheckInner) {
                        //内网可用
                        innerIpAvailable = true;
                    } else {
                        innerIpAvailable = false;
                    }
                }
                process.destroy();
            } catch (Exception e) {
                Log.d(TAG, "ping onFailure");
                countDownLatch.countDown();
            } finally {
                // Counting down in finally releases the await in initNetworkConfig whether the
                // ping succeeded, failed or threw.
                countDownLatch.countDown();
            }
        }
    }


    /**
     * Runs on an executor thread and blocks it, with a latch of 1, until PingNetwork finishes on
     * another. flag picks the follow-up: 0 opens the inner picture selector with at most 3 images,
     * 1 tells the page success, 2 opens the stored preview address; an unreachable host instead
     * sends the WARNING object to that flag's page callback. View and page work is posted with
     * runOnUiThread.
     */
    private void initNetworkConfig(String localServer,int flag) {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            AppExecutors.getInstance().schedule().execute(new PingNetwork(localServer , countDownLatch , true));
            countDownLatch.await();
            if (innerIpAvailable) {
                //内网可用
                if (flag == 0) {
                    runOnUiThread(() -> pickPicture(Constants.UPLOAD_PICTURE_RESULT_CODE , 3));
                } else if (flag == 1) {
                    String result = resultJson("success" , 0);
                    runOnUiThread(() -> webFunctionGetStatusNetwork(result));
                } else if (flag == 2) {
                    // The intent is built on the worker thread from documentPath and documentName,
                    // which previewDocument set before starting this check.
                    Intent intent = new Intent(WebActivity.this, FileOutputActivity.class);
                    intent.putExtra("fileUrl" , documentPath);
                    intent.putExtra("fileName" , documentName);
                    intent.putExtra("path" , "/Download/AppDocs/");
                    runOnUiThread(() -> startActivity(intent));
                }
            } else {
                //内网不可用
                if (flag == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String data  = resultJson(WARNING , -1);
                            webFunctionUploadAfterUpdatePage(data);
                        }
                    });
                } else if (flag == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String result = resultJson(WARNING, -1);
                            webFunctionGetStatusNetwork(result);
                        }
                    });

                } else if (flag == 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String result = resultJson(WARNING, -1);
                            webFunctionDocumentReader(result);
                        }
                    });

                }
            }

        } catch (Exception e) {
            // An interrupted wait or any other exception is only logged, so no page callback is
            // made in that case.
            e.printStackTrace();
        }
    }
}
