/*
 * Hosts an X5 WebView page and serves as the native side of its androidJSBridge interface: page
 * calls request permissions, open pickers, croppers or activities, and outcomes return to the page
 * as strings passed to named JavaScript functions. Started activities report back through
 * onActivityResult, whose request code picks the next step. Upload flows share fields such as
 * loginToken, localServer, addLists and mImageUri, which are set before a picker opens and read
 * when it returns. Intranet work first fetches a server token, then pings the server host on a
 * worker thread. The title bar follows JSON sent by the page.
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
import android.os.Handler;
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

import androidx.annotation.NonNull;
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
import com.cw.phoneclient.ui.fragment.NewLearnDocFragment;
import com.cw.phoneclient.ui.fragment.NewLearnWebFragment;
import com.cw.phoneclient.ui.fragment.PermissionDialogFragment;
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

public class NewWebActivity extends MyActivity implements OnTitleBarListener, MyJavaScriptInterface.Presenter {
    private static final String TAG = "NewWebActivity";

    // 标题栏控件
    TitleBar titleBar;

    /**
     * The only WebView on this screen. It is created in createView, its history is saved to and
     * restored from the activity bundle, and it is destroyed in onDestroy. evaluateJavascript and
     * the cache callback skip their work when it is null.
     */
    private X5WebView mWebView;
    // 标题名称
    private String titleName;
    private String webParam;
    private static final String INTENT_KEY_IN_URL = "url";
    private Handler handler = new Handler();
    /**
     * Request codes for onActivityResult and onRequestPermissionsResult. They share one number
     * space with the public codes, with REQUEST_IMAGE_GET (0), REQUEST_IMAGE_CAPTURE (1), the two
     * cutting codes (2, 3) and UCrop.REQUEST_CROP. A new code must not reuse any of them, or the
     * wrong branch of onActivityResult runs. The two upload codes also serve as permission request
     * codes.
     */
    private static final int IMAGE_CHOOSER_RESULT_CODE = 1003;
    private static final int PICTURE_CHOOSER_RESULT_CODE = 889;
    private static final int UPLOAD_PICTURE_RESULT_CODE = 1005;
    private static final int UPLOAD_ACTIVITY_PICTURE_RESULT_CODE = 1007;
    private static final int SYNCHRONOUS_DATA_RESULT_CODE = 1010;
    private static final int REQUEST_CODE_FILE_PICKER = 10401;
    // 首页面的链接
    private String webUrl = Constants.WORK_WEB_URL;
    private static final long delayTime = 200L; // 延迟的时间，以毫秒为单位
    private Runnable runnable;

    // 定义文件地址和名字
    private static final String IMAGE_FILE_NAME = "icon.jpg";
    /**
     * Content URI of the document chosen through ACTION_OPEN_DOCUMENT. onActivityResult sets it
     * just before upload(REQUEST_CODE_FILE_PICKER), which resolves it to a File.
     */
    private Uri fileUri;
    /**
     * Public request codes for the scanner, the learning activity, the people selector and the
     * address book. onActivityResult sends each result to the matching page callback.
     */
    public static final int REQUEST_CODE_SCAN_ACTIVITY = 1001;
    public static final int REQUEST_CODE_LEARN_ACTIVITY = 1002;
    public static final int REQUEST_CODE_PEOPLE_ACTIVITY = 1004;
    public static final int REQUEST_CODE_ADDRESS_ACTIVITY = 1006;


    /**
     * Media picked in the last selector session. onActivityResult clears and refills it,
     * upload(int) builds the multipart body from it and records its size, and the picture response
     * parsers clear it again once the server answers.
     */
    private List<LocalMedia> addLists = new ArrayList<>();
    private List<String> fileLists = new ArrayList<>();
    /**
     * Maximum number of pictures the selector allows for activity photo uploads. It is overwritten
     * from the page's "number" field and reused when the permission result re-opens the selector.
     */
    private int maxPickNumber = 9;
    /**
     * The permission explanation dialog most recently shown. permissionRequest replaces it on each
     * call, and every grant or deny callback dismisses whatever this field holds at that moment.
     */
    private PermissionDialogFragment fragment;

    /**
     * Whether the selector offers a camera entry for activity photo uploads. It comes from the
     * page's useCamera flag, where 0 means no camera, and is read again when the permission result
     * re-opens the selector.
     */
    private boolean isUseCamera = false;

    /**
     * Token for the intranet file server, taken from the token response. It is sent as the
     * "serverToken" form field when pictures go to localServer.
     */
    private String serverToken;

    /**
     * Login token passed in by the page. Each upload flow sets it before it starts, and it is sent
     * as the "token" form field to the cloud endpoints and handed to OkUtil's enqueue in
     * saveDataToCloud.
     */
    private String loginToken;
    /**
     * Paths of the compressed copies made for activity photo uploads. activityPictureResponse
     * passes them to PictureUtil.deleteImgTmp once the server replies.
     */
    private List<String> pictureTempPathLists = new ArrayList<>();
    /**
     * Codes for the avatar and signature flow: gallery pick (0), camera capture (1), and the two
     * system-crop results (2 for avatar, 3 for signature). upload(int) also uses the crop codes to
     * choose its endpoint.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private ImageCaptureManager imageCaptureManager;
    private static final int REQUEST_IMAGE_GET = 0;
    private static final int REQUEST_BIG_IMAGE_CUTTING = 2;
    private static final int REQUEST_SIGNATURE_CUTTING = 3;
    /**
     * Side length in pixels of the square avatar crop output. Signatures use 200 by 80 instead.
     */
    private static final int PICTURE_SIZE = 150;
    /**
     * Output of the most recent crop. upload(int) reads its encoded path as a local file for the
     * avatar and signature endpoints, so a crop step must set it before those uploads run.
     */
    private Uri mImageUri;
    /**
     * Message returned to the page, with code -1, when the ping to the intranet host gets no
     * reply.
     */
    private static final String WARNING = "请切换到内网使用";

    private String localServer;

    /**
     * URL and file name of a document waiting for the intranet check in previewDocument.
     * initNetworkConfig reads them when result is 2.
     */
    private String documentPath;
    private String documentName;

    /**
     * Set when the activity was opened from a data URI or a "key" extra. While it is set, back and
     * close clear it and start WebActivity through startActivityFinish instead of only finishing.
     */
    private boolean isPush = false;
    private View mErrorView;

    /**
     * Error view that showErrorPage shows in place of the page. showErrorPage and hideErrorPage
     * skip their work when it is null.
     */
    @BindView(R.id.error_layout)
    LinearLayout errorLayout;

    /**
     * Container that hosts learning fragments. onKeyDown uses its visibility to tell whether a
     * fragment is showing.
     */
    @BindView(R.id.fragment)
    FrameLayout frameLayout;

    private ImageView mBack;

    private ImageView mClose;

    /**
     * 启动这个Activity的Intent
     */
    private void start(Context context, String url) {
        // A null or empty URL is rejected with a toast and nothing is started.
        if (TextUtils.isEmpty(url)) {
            // 这是一个空的链接
            toast("这是一个空的链接");
            return;
        }
        // Launches WebActivity, not this class, with the URL under the "url" key. jumpLoginPage
        // calls this with the login URL.
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        // A context that is not an Activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed for startActivity to succeed from it.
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

    /**
     * The title bar is looked up by id here rather than bound, and createView then wires up
     * everything else.
     */
    @Override
    protected void initView() {
        titleBar = findViewById(R.id.title_bar);
        createView();
    }

    /**
     * Writes the WebView's back-forward history into the bundle so that onRestoreInstanceState can
     * rebuild it after the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        X5LogUtils.e(TAG, "onSaveInstanceState");
        if (null != mWebView) {
            mWebView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        X5LogUtils.e(TAG, "onRestoreInstanceState");
        if (null != mWebView) {
            mWebView.restoreState(savedInstanceState);
        }
    }

    /**
     * Builds the page host in a fixed order: buttons, WebView with bridge and clients, URL choice
     * from the intent, cookies, cache mode, load, then a default navigation bar. The bridge and
     * clients are attached before loadUrl so the first page already sees androidJSBridge and the
     * link override.
     */
    private void createView() {
        mBack = findViewById(R.id.iv_web_back);
        mClose = findViewById(R.id.iv_web_close);
        // Close leaves this screen. For push entries it clears isPush and opens the main
        // WebActivity through startActivityFinish; otherwise it simply finishes.
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                X5LogUtils.e(TAG, "点击了关闭！");
                if (isPush) {
                    X5LogUtils.e(TAG, "推送逻辑，加载主页面");
                    isPush = false;
                    Intent intent = new Intent(NewWebActivity.this, WebActivity.class);
                    startActivityFinish(intent);
                } else {
                    finish();
                }
            }
        });
        mWebView = findViewById(R.id.web_view);
        // Exposes the bridge to page scripts as window.androidJSBridge, so this name must match
        // the one the page calls.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(this, this), "androidJSBridge");
        mWebView.initSettings();
        // The error callbacks in this client only log. The error layout is shown from
        // onReceivedTitle instead.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                X5LogUtils.e(TAG, "onReceivedError: ------->errorCode" + errorCode + ":" + description);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                X5LogUtils.e(TAG, "onReceivedError: " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                X5LogUtils.e(TAG, "onReceivedHttpError: " + errorResponse.getStatusCode());
            }

            /**
             * 页面加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLocalStorage();
                X5LogUtils.e(TAG, "onPageFinished: " + url);
            }

            /**
             * 链接包含 special=true 时交给 ThirdWebActivity 打开
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                X5LogUtils.e(TAG, "拦截:" + url);
                // A URL containing "special=true" is opened in ThirdWebActivity, and returning
                // true keeps the WebView where it is. Every other URL gets the default handling.
                if (url.contains("special=true")) {
                    X5LogUtils.e(TAG, "拦截成功");
                    Intent intent = new Intent(NewWebActivity.this, ThirdWebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                if (i == 100) {
                    X5LogUtils.e(TAG, "网页加载成功！");
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                X5LogUtils.e("test", "openFileChooser 3");
                // Wraps the older single-URI chooser callback in the array-based uploadFiles
                // field, so onActivityResult only ever completes uploadFiles. An empty array is
                // passed on as null; otherwise the first URI is passed on.
                uploadFiles = uris -> valueCallback.onReceiveValue(uris.length > 0 ? uris[0] : null);
                requestPermissions();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                X5LogUtils.e("test", "openFileChooser 4:" + valueCallback.toString());
                // Returning true tells the WebView that the chooser is handled here, so the stored
                // callback has to be answered later. onActivityResult and the permission-denied
                // path do this.
                uploadFiles = valueCallback;
                requestPermissions();
                return true;
            }

            /**
             * 获取文本title
             */
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                X5LogUtils.e(TAG, "网页加载内容:" + s);
                // Title-based error detection runs only below API 23. A title that contains the
                // start URL is skipped; otherwise a title containing 404, 403, 500 or "Error"
                // swaps the WebView for the error layout.
                if (Build.VERSION.SDK_INT < 23) {
                    if (!s.contains(webUrl)) {
                        //插入非正常的网页时，如：404，403，500等
                        if (s.contains("404") || s.contains("403") || s.contains("500") || s.contains("Error")) {
                            showErrorPage();
                        }
                    }
                }
            }
        });
        // The start URL is chosen in three passes, each overriding the one before: the
        // "url"/"name" extras, then a data URI's "key"/"key1" query parameters, then the
        // "key"/"key1" extras. The last two also mark the page as a push entry. If none is
        // present, Constants.WORK_WEB_URL stays.
        if (getIntent().getStringExtra("url") != null) {
            webUrl = getIntent().getStringExtra("url");
            titleName = getIntent().getStringExtra("name");
        }
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            X5LogUtils.e(TAG, "data" + uri.getQueryParameter("key"));
            webUrl = uri.getQueryParameter("key");
            titleName = uri.getQueryParameter("key1");
            isPush = true;
        }

        if (intent.getStringExtra("key") != null) {
            X5LogUtils.e(TAG, "intent:" + intent.getStringExtra("key"));
            webUrl = getIntent().getStringExtra("key");
            titleName = getIntent().getStringExtra("key1");
            isPush = true;
        }

        // Cookies, third-party ones included, are enabled before the first load so that cookies
        // set by the page are kept.
        CookieManager cookManager = CookieManager.getInstance();
        cookManager.setAcceptCookie(true);
        cookManager.setAcceptThirdPartyCookies(mWebView, true);
        setLocalStorage();

        // With a network, the cache is cleared and normal loading is used. Without one, cached
        // copies are preferred and the network is tried only on a cache miss.
        if (NetUtils.isNetworkAvailable(this)) {
            mWebView.clearCache(true);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(webUrl);
        String str;
        // Default navigation JSON: bar shown, close hidden, back shown, right side hidden. The
        // centre shows a title only when the intent supplied one. JSONObject.quote turns the title
        // into an escaped, double-quoted string, so quotes inside it cannot break the JSON.
        if (titleName != null) {
            str = "{'show': 1,'close': 0,'left': {'show': 1},'center': {'show': 1,'type':0,'content':" + JSONObject.quote(this.titleName) + "},'right': {'show': 0}}";
        } else {
            str = "{'show': 1,'close': 0,'left': {'show': 1},'center': {'show': 0},'right': {'show': 0}}";
        }

        X5LogUtils.e(TAG, "导航栏内容:" + str);
        // Applied at once. A later setNavigationBar call from the page replaces this default.
        setMyNavigationBar(str);
    }


    /**
     * Hides the WebView behind the error layout and makes the whole layout a retry target: a tap
     * restores the WebView and reloads the current page.
     */
    protected void showErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);

            // 为错误提示页面中的 某个元素 设置点击事件，触发刷新操作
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
     * Undoes showErrorPage without reloading the page.
     */
    protected void hideErrorPage() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the TitleBarBean format sent through setTitleBar. show 0 hides the bar. Left: show 0
     * clears it, type 0 shows the back icon, anything else shows text. Centre: show 0 uses the
     * default background, type 0 puts a robot icon on the bean colour, type 1 shows a text title,
     * anything else shows the bean colour only. Right: show 0 clears it, type 0 shows text,
     * anything else an add icon. Color.parseColor throws on a malformed colour string.
     */
    private void setMyTitleBar(String str) {
        TitleBarBean bean = GsonUtil.gsonToBean(str, TitleBarBean.class);
        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            if (bean.getLeft().getShow() == 0) {
                titleBar.setLeftTitle("");
                titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (bean.getLeft().getType() == 0) {
                titleBar.setLeftTitle("");
                titleBar.setLeftIcon(R.drawable.title_bar_back);
            } else {
                titleBar.setLeftTitle(bean.getLeft().getContent());
                titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (bean.getCenter().getShow() == 0) {
                titleBar.setTitle("");
                titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (bean.getCenter().getType() == 0) {
                titleBar.setTitle("");
                titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_robot);
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else if (bean.getCenter().getType() == 1) {
                titleBar.setBackgroundResource(R.drawable.bg_titlebar);
                titleBar.setTitle(bean.getCenter().getContent());
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                titleBar.setTitle("");
                titleBar.setBackgroundColor(Color.parseColor(bean.getColor()));
                titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            if (bean.getRight().getShow() == 0) {
                titleBar.setRightTitle("");
                titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else if (bean.getRight().getType() == 0) {
                titleBar.setRightTitle(bean.getRight().getContent());
                titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                titleBar.setRightTitle("");
                titleBar.setRightIcon(R.drawable.icon_topbar_add);
            }
            // Replaces any listener installed by setTitleClick. The listener captures this bean,
            // so clicks act on the description that was current when it was set.
            titleBar.setOnTitleBarListener(new OnTitleBarListener() {
                @Override
                public void onLeftClick(TitleBar titleBar) {
                    X5LogUtils.e(TAG, "左侧返回键");
                    // Steps back only when there is history and the current page is not the start
                    // URL. On the start page this button does nothing.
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
                    // When the right side has exactly one method and text type, that method's
                    // callback script runs directly. In every other case a dropdown built from all
                    // methods opens. getMethods() is dereferenced here, so the bean must carry it.
                    if (bean.getRight().getMethods().size() == 1 && bean.getRight().getType() == 0) {
                        String methodsCallback = bean.getRight().getMethods().get(0).getCallback();
                        evaluateJavascript(methodsCallback, "学习后回调 web 的方法结果");
                    } else {
                        initSelectPopup(titleBar, bean.getRight().getMethods());
                    }
                }
            });
        }
    }

    private ListView mTypeLv;
    private List<String> methodNames;
    private ArrayAdapter<String> methodNamesAdapter;
    private PopupWindow typeSelectPopup;

    /**
     * Builds a new dropdown on each call, with one row per method name. Tapping row i runs
     * methods.get(i).getCallback() as script and dismisses the popup. Rows and methods share
     * indexes because the names are added in list order.
     */
    private void initSelectPopup(View asDropDownView, List<TitleBarBean.RightBean.MethodsBean> methods) {
        //适配器绑定数据
        mTypeLv = new ListView(this);
        methodNames = new ArrayList<>();
        if (methods.size() >= 1) {
            for (TitleBarBean.RightBean.MethodsBean bean : methods) {
                String data = new String(bean.getName());
                methodNames.add(data);
            }
        }
        methodNamesAdapter = new ArrayAdapter<>(this, R.layout.popup_text_item, methodNames);
        mTypeLv.setAdapter(methodNamesAdapter);
        mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String methodsCallback = methods.get(i).getCallback();
                evaluateJavascript(methodsCallback, "学习后回调 web 的方法结果");
                typeSelectPopup.dismiss();
            }
        });
        // 360 pixels wide with wrapped height. It has a background and is focusable and
        // outside-touchable, so a tap outside dismisses it. It is shown 100 pixels to the left of
        // the anchor's left edge.
        typeSelectPopup = new PopupWindow(mTypeLv, 360, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_other_9);
        typeSelectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        typeSelectPopup.setBackgroundDrawable(drawable);
        typeSelectPopup.setFocusable(true);
        typeSelectPopup.setOutsideTouchable(true);
        typeSelectPopup.showAsDropDown(asDropDownView, -100, 0);
        typeSelectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                typeSelectPopup.dismiss();
            }
        });
    }

    /**
     * Runs whenever the activity comes back from being stopped, for example after a started
     * activity closes, and then notifies the page.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        X5LogUtils.e(TAG, "on restart");
        webFunctionCloseSubPage();
    }


    /**
     * Calls window.nativeFunctionCloseSubPage only if the page defines it, so pages without that
     * hook are unaffected. A javascript: URL is loaded here rather than going through
     * evaluateJavascript.
     */
    private void webFunctionCloseSubPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    X5LogUtils.e(TAG, "进入NewWebActivity告诉前端刷新界面");
                    mWebView.loadUrl("javascript:if(window.nativeFunctionCloseSubPage){window.nativeFunctionCloseSubPage()}");
                } else {
                    X5LogUtils.e(TAG, "webView is null");
                }
            }
        });
    }

    private long mExitTime = 0;

    /**
     * Back is handled in priority order: close a learning fragment, else step back in web history
     * unless on the start URL, else leave the screen (through WebActivity for push entries).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (frameLayout.getVisibility() == View.VISIBLE) {
                X5LogUtils.e(TAG, "关闭界面");
                learnAfterClose();
                // Each visible fragment is removed with its own commit. learnAfterClose has
                // already restored the WebView and the title bar.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible()) {
                        X5LogUtils.e(TAG, fragment.getClass().getSimpleName());
                        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    }
                }
            } else if (mWebView.canGoBack() && !webUrl.equals(mWebView.getUrl())) {
                mWebView.goBack();
            } else {
                X5LogUtils.e(TAG, "点击了返回");
                if (isPush) {
                    X5LogUtils.e(TAG, "推送逻辑，加载主页面");
                    isPush = false;
                    Intent intent = new Intent(NewWebActivity.this, WebActivity.class);
                    startActivityFinish(intent);
                } else {
                    this.finish();
                }
            }
        }
        // Back is always consumed, even when none of the branches above changed anything. Other
        // keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return super.isStatusBarEnabled();
    }

    /**
     * Child views are removed before destroy, so none stay attached to the WebView that is being
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mWebView) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }


    /**
     * 上传文件1
     */
    private ValueCallback<Uri> uploadFile;

    /**
     * 上传文件2
     */
    private ValueCallback<Uri[]> uploadFiles;

    /**
     * Shared result of the most recent calendar operation. The grant callbacks write it, the
     * calendar bridge methods return it, and nothing resets it between calls.
     */
    private int resultCode = 0;

    /**
     * Dispatches on requestCode. Most branches check RESULT_OK and a non-null intent, then either
     * hand a string to a page callback or start the next step (a crop or an upload).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        X5LogUtils.e(TAG, "onActivityResult: " + requestCode + "resultCode:" + resultCode);
        if (requestCode == REQUEST_CODE_SCAN_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String result = intent.getStringExtra("result");
                if (result != null) {
                    X5LogUtils.e(TAG, result);
                    webFunctionScanAfterUpdatePage(result);
                }
            }
        } else if (requestCode == SYNCHRONOUS_DATA_RESULT_CODE) {
            // On success, the synchronization activity's "result" string is passed to the page
            // unchanged.
            if (resultCode == RESULT_OK) {
                String data = intent.getStringExtra("result");
                nativeFunctionSynchronousDataToAfterUpload(data);
            }
        } else if (requestCode == REQUEST_CODE_LEARN_ACTIVITY) {
            // The learning activity's watch time is sent whether or not the result is RESULT_OK. A
            // missing "time" extra gives 0 ms, which millisToStringShort turns into an empty
            // string.
            if (intent != null) {
                Long time = intent.getLongExtra("time", 0);
                String displayTime = millisToStringShort(time).toString();
                X5LogUtils.e(TAG, "观看时长：" + time + " " + displayTime);
                webFunctionLearnTimeAfterUpdatePage(displayTime);
            }
        } else if (requestCode == IMAGE_CHOOSER_RESULT_CODE) {
            // Answers a system image chooser. Both the single and the array callback receive the
            // returned URI, which may be null, and are then cleared so neither is answered twice.
            if (resultCode == RESULT_OK) {
                if (null != this.uploadFile) {
                    Uri result = intent == null ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }

                if (null != this.uploadFiles) {
                    Uri result = intent == null ? null : intent.getData();
                    uploadFiles.onReceiveValue(new Uri[]{result});
                    uploadFiles = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
            }
        } else if (requestCode == PICTURE_CHOOSER_RESULT_CODE) {
            // Handles the page's file input. Each selected image is decoded from its sandbox copy
            // and inserted into MediaStore, and the resulting content URIs go to the page. count
            // only advances on success, so Arrays.copyOf trims the unused slots; for example, 3
            // picks with one failure give 2 URIs.
            if (resultCode == RESULT_OK) {
                List<LocalMedia> result = PictureSelector.obtainSelectorList(intent);
                X5LogUtils.e("=====result==", result.toString());
                addLists.clear();
                addLists.addAll(result);
                int len = result.size();
                if (len > 0) {
                    Uri[] localPathList = new Uri[result.size()];
                    int count = 0;
                    for (int i = 0; i < len; i++) {
                        X5LogUtils.e("=====result==", result.get(i).getSandboxPath());
                        try {
                            FileInputStream inputStream = new FileInputStream(result.get(i).getSandboxPath());
                            Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            // insertImage returns the new row's URI as a string. A null result
                            // makes Uri.parse throw, the catch absorbs it, and that image is
                            // skipped.
                            Uri localPath = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), originalBitmap, null, null));
                            X5LogUtils.e("=====result== LocalPath", localPath.toString());
                            localPathList[count++] = localPath;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != this.uploadFiles) {
                        uploadFiles.onReceiveValue(Arrays.copyOf(localPathList, count));
                        uploadFiles = null;
                    }
                }

            }
            // Runs whether or not the block above answered. If uploadFiles is still pending
            // (cancelled or empty selection), the page gets an empty array so its file input can
            // be used again.
            if (uploadFiles != null) {
                uploadFiles.onReceiveValue(new Uri[0]);
                uploadFiles = null;
            }
        } else if (requestCode == REQUEST_CODE_PEOPLE_ACTIVITY) {
            if (intent != null) {
                String people = intent.getStringExtra("people");
                if (people != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + people);
                    webFunctionSelectedPeopleAfterUpdatePage(people);
                }
            }
        } else if (requestCode == UPLOAD_PICTURE_RESULT_CODE) {
            // Standard picture upload: the selection is stored in addLists and sent to the
            // intranet server by upload(int).
            if (resultCode == RESULT_OK) {
                ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(intent);
                X5LogUtils.e("=====result==", selectList.toString());
                addLists.clear();
                addLists.addAll(selectList);
                upload(UPLOAD_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            if (resultCode == RESULT_OK) {
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(intent);
                X5LogUtils.e("=====result==", result.toString());
                addLists.clear();
                addLists.addAll(result);
                upload(UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
            }
        } else if (requestCode == REQUEST_CODE_ADDRESS_ACTIVITY) {
            if (intent != null) {
                String people = intent.getStringExtra("people");
                if (people != null) {
                    X5LogUtils.e(TAG, "返回的数据：" + people);
                    webFunctionSelectedAddressAfterUpdatePage(people);
                }
            }
        } else if (requestCode == REQUEST_BIG_IMAGE_CUTTING) {
            // Results of the system crop started by startBigPhotoZoom. upload(int) reads
            // mImageUri, which startBigPhotoZoom set before launching the crop.
            upload(REQUEST_BIG_IMAGE_CUTTING);
        } else if (requestCode == REQUEST_SIGNATURE_CUTTING) {
            upload(REQUEST_SIGNATURE_CUTTING);
        } else if (requestCode == REQUEST_IMAGE_GET) {
            // Gallery pick for an avatar or signature. The first sandbox copy is turned into a
            // content URI and cropped: 5:2 at 200x80 for signatures, 1:1 at 150x150 for avatars.
            if (resultCode == RESULT_OK) {
                List<LocalMedia> result = PictureSelector.obtainSelectorList(intent);
                File file = new File(result.get(0).getSandboxPath());
                try {
                    if (isSignature) {
                        startUCrop(getImageContentUri(NewWebActivity.this, file), 5, 2, 200, 80);
                    } else {
                        startUCrop(getImageContentUri(NewWebActivity.this, file), 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // Camera result. The path recorded by ImageCaptureManager is cropped with the same
            // ratios as a gallery pick. A missing manager or path skips this step.
            if (resultCode == RESULT_OK && imageCaptureManager != null && imageCaptureManager.getCurrentPhotoPath() != null) {  //判断图片路径是否存在   版本不同路径文件不一样
                String path = imageCaptureManager.getCurrentPhotoPath();
                File file = new File(path);
                if (isSignature) {
                    startUCrop(getImageContentUri(NewWebActivity.this, file), 5, 2, 200, 80);
                } else {
                    startUCrop(getImageContentUri(NewWebActivity.this, file), 1, 1, PICTURE_SIZE, PICTURE_SIZE);
                }
            }
        } else if (requestCode == REQUEST_CODE_FILE_PICKER) {
            // Stores the picked document URI and uploads it. A cancelled pick does nothing, so the
            // page gets no callback in that case.
            if (resultCode == RESULT_OK) {
                fileUri = intent.getData();
                upload(REQUEST_CODE_FILE_PICKER);
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // UCrop's output replaces mImageUri. isSignature, set by iconUpload or
            // signatureUploadTo, then picks the signature or the avatar endpoint.
            if (resultCode == Activity.RESULT_OK) {
                mImageUri = UCrop.getOutput(intent);
                if (isSignature) {
                    upload(REQUEST_SIGNATURE_CUTTING);
                } else {
                    upload(REQUEST_BIG_IMAGE_CUTTING);
                }

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // Reached only for request codes that none of the branches above matched.
            UCrop.getError(intent);
        }
    }

    /**
     * Opens the gallery-only picture selector with four columns and multiple selection, delivering
     * the result to onActivityResult under the given code. Each pick is copied into app storage
     * first, which is why the result handlers read getSandboxPath().
     */
    private void callUpSelect(boolean isPreviewImage, boolean isDisplayCamera, int maxSelectNum, int minSelectNum, int result) {
        PictureSelector.create(NewWebActivity.this)
                .openGallery(SelectMimeType.ofImage()) //图片并视频,.ofAll 全部; .ofImage 图片; .ofVideo 视频; ofAudio 音频;
                .setSandboxFileEngine(new UriToFileTransformEngine() {
                    @Override
                    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                        if (null != call) {
                            // Copies each picked file into app storage and reports the original
                            // path together with the copy's path. The result handlers read that
                            // copy.
                            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                        }
                    }
                })
                .setImageEngine(GlideEngine.createGlideEngine())//外部传入图片加载引擎，必传项
                .setMaxSelectNum(maxSelectNum)// 最大图片选择数量  int
                .setMinSelectNum(0)// 最小选择数量  int
                .setImageSpanCount(4)// 每行显示个数 int
                .setSelectionMode(SelectModeConfig.MULTIPLE)// 多选
                .isPreviewImage(isPreviewImage)// 是否可预览图片
                .isDisplayCamera(isDisplayCamera)// 是否显示拍照按钮
                .forResult(result); //结果回调onActivityResult code
    }

    /**
     * Storage permission step for the page's file input. On a full grant, the selector opens with
     * preview on, no camera and up to 3 images, under PICTURE_CHOOSER_RESULT_CODE.
     */
    private void requestPermissions() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的照片和文件，用于图片的上传。";
        permissionRequest("存储权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    callUpSelect(true, false, 3, 1, PICTURE_CHOOSER_RESULT_CODE);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                // A denial answers the page's pending callback with an empty array before offering
                // the settings screen, so the file input is not left waiting.
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(new Uri[0]);
                    uploadFiles = null;
                }
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * Handles system permission prompts under the two upload codes; pickPicture always raises its
     * prompt with UPLOAD_PICTURE_RESULT_CODE. Both results, at indexes 0 and 1, must be granted;
     * otherwise a dialog points to settings. All other codes, including 200 and 300 from
     * changeIcon, go only to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case UPLOAD_PICTURE_RESULT_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Re-opens the selector for a standard upload: no preview, no camera, up to 3
                    // images.
                    callUpSelect(false, false, 3, 1, UPLOAD_PICTURE_RESULT_CODE);
                } else {
                    settingPermissions();
                }
                break;
            case UPLOAD_ACTIVITY_PICTURE_RESULT_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    callUpSelect(false, isUseCamera, maxPickNumber, 1, UPLOAD_ACTIVITY_PICTURE_RESULT_CODE);
                } else {
                    settingPermissions();
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shared denial dialog for the system prompts. Confirm opens the app's permission settings
     * through XXPermissions; cancel shows a toast.
     */
    private void settingPermissions() {
        showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                dialog.dismiss();
                XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                dialog.dismiss();
                toast("无法获得您手机的存储权限");
            }
        });
    }

    /**
     * 通过 ping 检测内网地址是否可达
     */
    class PingNetwork implements Runnable {
        /**
         * Runs one ping on a worker thread and releases the latch that initNetworkConfig waits on.
         * The answer is left in the outer field innerIpAvailable.
         */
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
                // "-c 1 -w 1" sends a single echo request and gives up after about one second,
                // which bounds how long the waiting thread is held.
                Process p = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 1 " + ip);
                // A non-zero exit code means no reply. The error stream is read only for the log,
                // and innerIpAvailable keeps the false value the caller set.
                if (p.waitFor() != 0) {
                    InputStream errorStream = p.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    Log.d(TAG, "result err : " + sb.toString());
                    Log.d(TAG, "ping onFailure");
                } else {
                    Log.d(TAG, "ping onSuccess");
                    // On a reply, the flag takes the value of isCheckInner. The only caller passes
                    // true, so a reply marks the intranet host as reachable.
                    if (isCheckInner) {
                        innerIpAvailable = true;
                    } else {
                        innerIpAvailable = false;
                    }
                }
                p.destroy();
            } catch (Exception e) {
                Log.d(TAG, "ping onFailure");
                countDownLatch.countDown();
            } finally {
                // The countdown sits in finally, so initNetworkConfig is released after success,
                // failure and exceptions alike.
                countDownLatch.countDown();
            }
        }

    }

    /**
     * Sends scanner text to the page inside a single-quoted JavaScript string. Backslashes are
     * doubled first so the escapes added afterwards are not doubled again; for example, a'b
     * becomes a\'b and a line break becomes \n.
     */
    private void webFunctionScanAfterUpdatePage(String result) {
        // 转义扫描内容，避免拼接进 JavaScript 字符串时被注入
        String safeResult = result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdatePageAfterCode('" + safeResult + "')";
        evaluateJavascript(callbackStr, "扫描二维码成功后回调 web 的方法结果");
    }

    /**
     * The text comes from millisToStringShort and holds only digits and unit words, so it is
     * placed in single quotes without escaping.
     */
    private void webFunctionLearnTimeAfterUpdatePage(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdatePageAfterLearn('" + result + "')";
        evaluateJavascript(callbackStr, "学习后回调 web 的方法结果");
    }

    /**
     * Reachability answer shared between the ping thread and initNetworkConfig. Callers reset it
     * to false before each check, and waiting on the latch makes the ping thread's write visible
     * to the later read.
     */
    boolean innerIpAvailable = false;

    /**
     * Joins the non-zero parts of a duration, from days down to milliseconds. Each part is the
     * remainder of the next larger unit divided by its own unit size. For example, 90061001 ms
     * gives "1天1小时1分钟1秒1毫秒", and 0 gives an empty buffer.
     */
    public StringBuffer millisToStringShort(long millis) {
        StringBuffer date = new StringBuffer();
        long day = millis / (24 * 60 * 60 * 1000);
        if (day >= 1) {
            date.append((int) day + "天");
        }
        long hour = (millis % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);
        if (hour >= 1) {
            date.append(((int) hour) + "小时");
        }
        long minute = (millis % (60 * 60 * 1000)) / (60 * 1000);
        if (minute >= 1) {
            date.append(((int) minute) + "分钟");
        }
        long second = (millis % (60 * 1000)) / 1000;
        if (second >= 1) {
            date.append(((int) second) + "秒");
        }
        long millisecond = (millis % (1000)) / 1;
        if (millisecond >= 1) {
            date.append(((int) millisecond) + "毫秒");
        }
        return date;
    }

    /**
     * 检查内网是否可以使用
     */
    private void initNetworkConfig(String ip, int result) {
        // Runs on an executor thread because await blocks until the ping ends; view work and
        // activity starts are posted back with runOnUiThread. result picks the follow-up: 0
        // picture upload, 1 network status for the page, 2 document preview.
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // The latch starts at 1, so the first countDown from PingNetwork releases the wait.
            AppExecutors.getInstance().schedule().execute(new PingNetwork(ip, countDownLatch, true));
            countDownLatch.await();
            if (innerIpAvailable) {
                // Host reachable: 0 opens the selector for up to 3 pictures, 1 reports "success"
                // with code 0, and 2 opens the preview using documentPath and documentName under
                // /Download/AppFiles/.
                if (result == 0) {
                    // 上传图片
                    runOnUiThread(() -> pickPicture(UPLOAD_PICTURE_RESULT_CODE, 3));
                } else if (result == 1) {
                    // 获取内网网络状态
                    runOnUiThread(() -> webFunctionGetStatusNetwork(resultJson("success", 0)));
                } else if (result == 2) {
                    // 预览文件
                    Intent intent = new Intent(NewWebActivity.this, FileOutputActivity.class);
                    intent.putExtra("fileUrl", documentPath);
                    intent.putExtra("fileName", documentName);
                    intent.putExtra("path", "/Download/AppFiles/");
                    runOnUiThread(() -> startActivity(intent));
                }
            } else {
                // Host unreachable: the page receives the WARNING message with code -1, through
                // the callback that matches the result kind.
                if (result == 0) {
                    // 上传图片
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webFunctionUploadAfterUpdatePage(resultJson(WARNING, -1));
                        }
                    });
                } else if (result == 1) {
                    // 获取内网网络状态
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webFunctionGetStatusNetwork(resultJson(WARNING, -1));
                        }
                    });
                } else if (result == 2) {
                    // 预览文件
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


    /**
     * Scanner entry point for the page. Once camera permission is granted the scan activity
     * starts, and its "result" text comes back through onActivityResult to
     * webFunctionScanAfterUpdatePage.
     */
    @Override
    public void jumpPage() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        String message = "\"党建通\"想访问您的相机权限，用于扫描二维码和拍照。";
        permissionRequest("相机权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                Intent intent = new Intent(NewWebActivity.this, ScanActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN_ACTIVITY);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的相机权限,请您打开相机权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.CAMERA);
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
     * Opens the learning activity. Its "time" extra comes back in onActivityResult and is
     * formatted for the page.
     */
    @Override
    public void switchToLearningActivity(String url) {
        Intent intent = new Intent(NewWebActivity.this, LearnActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_CODE_LEARN_ACTIVITY);
    }

    /**
     * Reloads the current page, using the WebView directly without posting to the UI thread.
     */
    @Override
    public void reloadPage() {
        mWebView.reload();
    }

    /**
     * Posts the title bar update to the UI thread before setMyTitleBar touches any views.
     */
    @Override
    public void setTitleBar(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMyTitleBar(data);
            }
        });
    }

    /**
     * Only logs the values; nothing is sent back to the page.
     */
    @Override
    public void getDeviceId(String uuid, String deviceName) {
        X5LogUtils.e(TAG, "将唯一标识和名称传递给web'" + uuid + "name:" + deviceName);
    }

    /**
     * Opens the people selector with the page's token. The chosen "people" string returns through
     * nativeFunctionUpdatePageAfterSelectedPeople.
     */
    @Override
    public void getPeopleOrganization(String data) {
        // 跳转到选择人界面
        Intent intent = new Intent(NewWebActivity.this, NewPeopleToSelectActivity.class);
        intent.putExtra("token", data);
        startActivityForResult(intent, REQUEST_CODE_PEOPLE_ACTIVITY);
    }

    /**
     * 上传图片到本地服务器
     *
     * @param token
     */
    @Override
    public void upload(String token) {
        // Entry point for intranet picture upload. It asks for camera and storage permission, then
        // calls requestTokenAndUrl with result 0, which pings the local server and opens the
        // selector.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    // The token is kept only on a full grant, because saveDataToCloud sends it
                    // again after the intranet upload.
                    loginToken = token;
                    requestTokenAndUrl(token, 0);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * 活动图片上传
     *
     * @param data
     */
    @Override
    public void activityPictureUpload(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的相机权限和存储权限，用于图片的拍摄和上传。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyPhotoBean bean = GsonUtil.gsonToBean(data, MyPhotoBean.class);
                    // A null bean ends the flow with a hint toast, and no selector opens.
                    if (bean == null) {
                        Toast.makeText(NewWebActivity.this, getResources().getText(R.string.upload_activity_picture_tip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    loginToken = bean.getToken();
                    // useCamera 0 hides the camera entry and any other value shows it. number
                    // becomes the selector's maximum, so 9 allows nine photos.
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
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * 头像修改
     *
     * @param token
     */
    @Override
    public void iconUpload(String token) {
        // Avatar flow: clearing isSignature gives a square crop with a round mask and sends the
        // upload to the avatar endpoint.
        loginToken = token;
        isSignature = false;
        requestPermissionsIcon();
    }

    /**
     * Permission step shared by the avatar and signature flows. A full grant opens the
     * gallery-or-camera popup from changeIcon.
     */
    private void requestPermissionsIcon() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.CAMERA);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的相机权限和存储权限，用于头像或签名的拍摄和上传。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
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
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的相机和存储权限,请您打开相机和存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * 查看pdf,excel,word
     *
     * @param data
     */
    @Override
    public void exportToDocumentActivity(String data) {
        // Opens the exported file in FileOutputActivity once storage permission is granted. Unlike
        // previewDocument, files go under /Download/AppFiles/download/ and no intranet check runs.
        X5LogUtils.e(TAG, "export:" + data);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的存储权限，用于文件的下载和上传。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    ExportBean exportBean = GsonUtil.gsonToBean(data, ExportBean.class);
                    String filePath = exportBean.getFilePath();
                    String fileName = exportBean.getFileName();
                    Intent intent = new Intent(NewWebActivity.this, FileOutputActivity.class);
                    intent.putExtra("fileUrl", filePath);
                    intent.putExtra("fileName", fileName);
                    intent.putExtra("path", "/Download/AppFiles/download/");
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * document文件上传
     *
     * @param data
     */
    @Override
    public void documentToUpload(String data) {
        // Document upload entry point. After storage permission, the bean's token becomes
        // loginToken and the system document picker opens; the picked file is then uploaded by
        // upload(REQUEST_CODE_FILE_PICKER).
        X5LogUtils.e(TAG, "document:" + data);
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的存储权限，用于文件的下载和上传。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyDocumentBean bean = GsonUtil.gsonToBean(data, MyDocumentBean.class);
                    loginToken = bean.getToken();
                    uploadFile(bean.getNumber(), bean.getType());
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * 签名
     *
     * @param token
     */
    @Override
    public void signatureUploadTo(String token) {
        // Signature flow: setting isSignature later selects the 5:2 crop, the white crop frame and
        // the signature endpoint.
        loginToken = token;
        isSignature = true;
        requestPermissionsIcon();
    }

    /**
     * 网络监测
     *
     * @param token
     */
    @Override
    public void getStatus(String token) {
        // Network status check. It makes the same token request as uploads but with result 1, so
        // the page gets only a status JSON and no picker opens. No permission is requested.
        requestTokenAndUrl(token, 1);
    }

    /**
     * 切换到通讯录界面
     *
     * @param token
     */
    @Override
    public void switchToAddressActivity(String token) {
        // Opens the address book with the token. Its "people" result returns through
        // nativeFunctionAddressStatus.
        Intent intent = new Intent(NewWebActivity.this, PeopleAddressActivity.class);
        intent.putExtra("token", token);
        startActivityForResult(intent, REQUEST_CODE_ADDRESS_ACTIVITY);
    }


    /**
     * 切换到文件预览界面
     *
     * @param data
     */
    @Override
    public void switchToDocumentActivity(String data) {
        // Storage permission gate in front of previewDocument, which runs only on a full grant.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的存储权限，用于文件的上传和存储。";
        permissionRequest("存储权限使用说明", message, permissionList, new OnPermissionCallback() {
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
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * Previews a document. When flag is true, the file URL is opened directly. Otherwise the file
     * is on the intranet: the preview URL is built on the given domain and opened only after the
     * host answers a ping.
     */
    private void previewDocument(String data) {
        X5LogUtils.e(TAG, "flag:" + data);
        UrlBean urlBean = GsonUtil.gsonToBean(data, UrlBean.class);
        String filePath = urlBean.getFilePath();
        boolean flag = urlBean.isFlag();
        String fileName = urlBean.getFileName();
        String domain = urlBean.getDomain();
        String severToken = urlBean.getSeverToken();
        X5LogUtils.e(TAG, "flag:" + flag);
        if (flag) {
            Intent intent = new Intent(NewWebActivity.this, FileOutputActivity.class);
            intent.putExtra("fileUrl", filePath);
            intent.putExtra("fileName", fileName);
            intent.putExtra("path", "/Download/AppFiles/");
            startActivity(intent);
        } else {
            String[] split = domain.split(":");
            // The download URL carries the file path and the server token as query parameters,
            // inserted exactly as given.
            documentPath = domain + "/preview/fastdfs/download/file?filePath=" + filePath + "&serverToken=" + severToken;
            documentName = fileName;
            // Reset before the ping so that an earlier success does not count for this check.
            innerIpAvailable = false;
            AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(split[1].replace("//", ""), 2));
        }
    }

    /**
     * 获取内网服务的token和项目在线地址
     */
    private void requestTokenAndUrl(String loginToken, int result) {
        // Posts to the token endpoint with the login token and an empty parameter. On code 0 the
        // reply supplies the intranet server address and its token, and the ping check then runs
        // in the background with the same result kind.
        OkUtil.newBuilder().url(Constants.GET_LOCAL_TOKEN).addParam("", "").post().build().enqueue(false, loginToken, new BaseCallBack<TokenBean>() {

            @Override
            public void onSuccess(TokenBean response) {
                if (response.getCode() == 0) {
                    localServer = response.getConfig().getLocalServer();
                    serverToken = response.getConfig().getLocalServerToken();
                    String[] split = localServer.split(":");
                    innerIpAvailable = false;
                    AppExecutors.getInstance().schedule().execute(() -> initNetworkConfig(split[1].replace("//", ""), result));
                } else {
                    // Server-side refusal: its own msg and code go straight to the page for upload
                    // (0) or status (1). No other kind gets a callback.
                    if (result == 0) {
                        webFunctionUploadAfterUpdatePage(resultJson(response.getMsg(), response.getCode()));
                    } else if (result == 1) {
                        webFunctionGetStatusNetwork(resultJson(response.getMsg(), response.getCode()));
                    }
                }
            }

            // HTTP error status: the page gets the code with a fixed message, and a toast shows
            // the same code.
            @Override
            public void onError(int code) {
                String resultData = resultJson("获取内网token请求数据错误", code);
                if (result == 0) {
                    webFunctionUploadAfterUpdatePage(resultData);
                } else if (result == 1) {
                    webFunctionGetStatusNetwork(resultData);
                }
                toast("获取内网token请求数据错误，错误码：" + code);
            }

            // Transport failure: the page gets code -1, and a toast tells the user.
            @Override
            public void onFailure(Call call, IOException e) {
                String resultData = resultJson("获取内网token请求数据失败", -1);
                if (result == 0) {
                    webFunctionUploadAfterUpdatePage(resultData);
                } else if (result == 1) {
                    webFunctionGetStatusNetwork(resultData);
                }
                toast("获取内网token请求数据失败");
            }
        });
    }

    /**
     * Builds a JSON object with "msg" and "code"; for example, resultJson("success", 0) carries
     * msg "success" and code 0. JSONObject escapes any quotes in msg.
     */
    private String resultJson(String msg, int code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
            jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Raises a system prompt only when neither storage nor camera permission is held, and that
     * prompt always uses UPLOAD_PICTURE_RESULT_CODE. Otherwise the selector opens directly, with a
     * camera entry for every kind except the standard upload.
     */
    private void pickPicture(int result, int maxPickNumber) {
        if (ContextCompat.checkSelfPermission(NewWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(NewWebActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
            ActivityCompat.requestPermissions(NewWebActivity.this, mPermissionList, UPLOAD_PICTURE_RESULT_CODE);
        } else {
            boolean isUseCamera = true;
            if (result == UPLOAD_PICTURE_RESULT_CODE) {
                isUseCamera = false;
            }
            callUpSelect(false, isUseCamera, maxPickNumber, 1, result);
        }
    }

    /**
     * Sends one multipart upload selected by result, after showing a loading dialog, and on reply
     * calls the parser or callback for the same kind. The kinds are standard pictures, activity
     * pictures, avatar crop, picked document and signature crop. The reply paths, the failure path
     * and the size-limit return each call showComplete.
     */
    private void upload(int result) {
        showLoading("数据上传中...");
        Request.Builder builder = new Request.Builder();
        MultipartBody.Builder bodyBuild = new MultipartBody.Builder();
        bodyBuild.setType(MultipartBody.FORM);
        // The size is captured now because pictureResponse clears addLists and still needs to know
        // whether one file or several were sent.
        int addListSize = addLists.size();
        if (result == UPLOAD_PICTURE_RESULT_CODE) {
            bodyBuild.addFormDataPart("serverToken", serverToken);
            // More than one file goes to the batch endpoint as repeated "files" parts; exactly one
            // goes to the single-file endpoint as "file". The form always carries serverToken.
            if (addListSize > 1) {
                builder.url(localServer + "/preview/fastdfs/upload/file/batch");
                for (LocalMedia item : addLists) {
                    File file = new File(item.getSandboxPath());
                    bodyBuild.addFormDataPart("files", file.getName(), RequestBody.create(null, file));
                }
            } else if (addListSize == 1) {
                builder.url(localServer + "/preview/fastdfs/upload/file/sample");
                File file = new File(addLists.get(0).getSandboxPath());
                bodyBuild.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
            }
        } else if (result == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
            // Activity photos go to the cloud endpoint with the login token. Each image is first
            // compressed to a temporary file, and that path is kept so it can be deleted later.
            bodyBuild.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);
            pictureTempPathLists.clear();
            for (LocalMedia item : addLists) {
                try {
                    // 压缩图片文件
                    String fileName = item.getSandboxPath();
                    String onePath = PictureUtil.bitmapToPath(fileName);
                    pictureTempPathLists.add(onePath);
                    File file = new File(onePath);
                    bodyBuild.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
                } catch (IOException e) {
                    // A compression failure is rethrown unchecked, which ends this call before any
                    // request is sent.
                    throw new RuntimeException(e);
                }
            }
        } else if (result == REQUEST_BIG_IMAGE_CUTTING) {
            // Avatar crop: the file is read from mImageUri's path, so mImageUri must be a file URI
            // written by the crop step.
            bodyBuild.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_ICON_PICTURE_CLOUD_URL);
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon", "mImageUri:" + mImageUri.getEncodedPath());
            bodyBuild.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        } else if (result == REQUEST_CODE_FILE_PICKER) {
            // Picked documents use the same cloud endpoint as activity photos. StorageUtil first
            // resolves the URI to a File.
            bodyBuild.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL);
            File uri2File = StorageUtil.uriToFileApiQ(fileUri, NewWebActivity.this);
            // Files larger than Constants.maxFileSize are refused locally: the dialog closes and a
            // toast shows the limit as formatted by FileSizeUtil. The page gets no callback in
            // this case.
            if (uri2File.length() > Constants.maxFileSize) {
                showComplete();
                Toast.makeText(NewWebActivity.this, String.format(NewWebActivity.this.getString(R.string.toast_tip), FileSizeUtil.formatFileSize(Constants.maxFileSize)), Toast.LENGTH_SHORT).show();
                return;
            }
            bodyBuild.addFormDataPart("file", uri2File.getName(), RequestBody.create(null, uri2File));
        } else if (result == REQUEST_SIGNATURE_CUTTING) {
            // The signature crop goes to its own endpoint and is read from mImageUri, like the
            // avatar.
            bodyBuild.addFormDataPart("token", loginToken);
            builder.url(Constants.UPLOAD_SIGNATURE_CLOUD_URL);
            File file = new File(mImageUri.getEncodedPath());
            X5LogUtils.e("icon", "mImageUri:" + mImageUri.getEncodedPath());
            bodyBuild.addFormDataPart("file", file.getName(), RequestBody.create(null, file));
        }
        // 包装请求体
        RequestBody requestBody = ProgressHelper.withProgress(bodyBuild.build(), new ProgressUIListener() {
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
        });
        // ProgressHelper wraps the body so progress is reported while it is written; the listener
        // above only logs it.
        builder.post(requestBody);//进行包装，使其支持进度回调
        // Sent asynchronously through the shared OkHttp client. OkHttp runs these callbacks on
        // background threads, so every UI step inside them is posted with runOnUiThread.
        Call call = OkHttpManage.getInstance().getClient().newCall(builder.build());
        call.enqueue(new Callback() {
            // Transport failure: the page gets a fixed failure message with code -1, through the
            // callback that matches the upload kind.
            @Override
            public void onFailure(Call call, IOException e) {
                X5LogUtils.e("TAG", "=============onFailure===============");
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        String resultData = resultJson("数据上传失败", -1);
                        if (result == UPLOAD_PICTURE_RESULT_CODE) {
                            webFunctionUploadAfterUpdatePage(resultData);
                        } else if (result == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                            webFunctionUploadActivityAfterUpdatePage(resultData);
                        } else if (result == REQUEST_BIG_IMAGE_CUTTING) {
                            webFunctionIconUpload(resultData);
                        } else if (result == REQUEST_CODE_FILE_PICKER) {
                            webFunctionDocumentUpload(resultData);
                        } else if (result == REQUEST_SIGNATURE_CUTTING) {
                            webFunctionSignatureUpload(resultData);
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
                // A response body can be read only once, so it is copied into str before the body
                // is closed. Parsing then happens on this background thread.
                final String str = response.body().string();
                X5LogUtils.e("TAG", "response body:" + str);
                if (response.body() != null) {
                    response.body().close();
                }
                if (result == UPLOAD_PICTURE_RESULT_CODE) {
                    pictureResponse(addListSize, str);
                } else if (result == UPLOAD_ACTIVITY_PICTURE_RESULT_CODE) {
                    activityPictureResponse(str);
                } else if (result == REQUEST_BIG_IMAGE_CUTTING) {
                    iconResponse(str);
                } else if (result == REQUEST_CODE_FILE_PICKER) {
                    documentResponse(str);
                } else if (result == REQUEST_SIGNATURE_CUTTING) {
                    // Signature replies go to the page unparsed. webFunctionSignatureUpload posts
                    // to the UI thread and closes the dialog itself.
                    webFunctionSignatureUpload(str);
                }
            }
        });
    }

    /**
     * On code 0, the "attachments" array is repackaged under "list" together with msg and code.
     * Other codes pass msg and code through, and an unparsable reply becomes code -1. Every branch
     * closes the dialog on the UI thread.
     */
    private void documentResponse(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                String fileList = jsonObject.getString("attachments");
                X5LogUtils.e("Document", "response data:" + fileList);
                JSONArray jsonArray = new JSONArray(fileList);
                JSONObject resultData = new JSONObject();
                resultData.put("msg", msg);
                resultData.put("code", code);
                resultData.put("list", jsonArray);
                String data = resultData.toString();
                X5LogUtils.e("Document", "result data:" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionDocumentUpload(data);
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

    private void iconResponse(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                // The returned relative path is made absolute with Constants.URL and a slash, so
                // "img/a.png" becomes Constants.URL + "/img/a.png".
                String profile = Constants.URL + "/" + jsonObject.getString("profile");
                X5LogUtils.e("icon", "profile:" + profile);
                JSONObject resultData = new JSONObject();
                resultData.put("msg", msg);
                resultData.put("code", code);
                resultData.put("profile", profile);
                String data = resultData.toString();
                X5LogUtils.e("TAG", "result data:" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionIconUpload(data);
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
     * Reply to a standard picture upload. On code 0 the intranet file data is not handed to the
     * page directly; it is forwarded by saveDataToCloud, and that reply is what the page receives.
     */
    private void pictureResponse(int addListSize, String str) {
        try {
            addLists.clear();
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                String data = jsonObject.getString("data");
                X5LogUtils.e("TAG", "response data:" + data);
                // The single-file endpoint answers with one object, so that object is wrapped into
                // an array, e.g. {...} becomes [{...}], and saveDataToCloud receives an array for
                // a single file as well.
                if (addListSize == 1) {
                    JSONArray dataArray = new JSONArray();
                    JSONObject one = new JSONObject(data);
                    dataArray.put(one);
                    data = dataArray.toString();
                }
                saveDataToCloud(data);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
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
     * The temporary compressed copies are deleted before parsing, so they are removed whatever the
     * server answered. The attachments are then repackaged the same way as in documentResponse.
     */
    private void activityPictureResponse(String str) {
        try {
            addLists.clear();
            PictureUtil.deleteImgTmp(pictureTempPathLists);
            JSONObject jsonObject = new JSONObject(str);
            int code = jsonObject.getInt("code");
            String msg = jsonObject.getString("msg");
            if (code == 0) {
                String fileList = jsonObject.getString("attachments");
                X5LogUtils.e("TAG", "response data:" + fileList);
                JSONArray jsonArray = new JSONArray(fileList);
                JSONObject resultData = new JSONObject();
                resultData.put("msg", msg);
                resultData.put("code", code);
                resultData.put("list", jsonArray);
                String data = resultData.toString();
                X5LogUtils.e("TAG", "result data:" + data);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionUploadActivityAfterUpdatePage(data);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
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
     * Posts the intranet file data as a text body with the login token. On success the raw server
     * reply goes to the page; otherwise a fixed failure message does. Each path closes the dialog.
     */
    private void saveDataToCloud(String data) {
        OkUtil.newBuilder().url(Constants.GET_UPLOAD_CLOUD_URL).addParam(data).text().build().enqueue(false, loginToken, new BaseCallBack() {
            @Override
            public void onSuccess(Object response) {
                String result = response.toString();
                X5LogUtils.e("TAG", "response body:" + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showComplete();
                        webFunctionUploadAfterUpdatePage(result);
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
     * JSONObject.quote returns a double-quoted string with quotes and backslashes escaped, so JSON
     * text such as {"code":0} reaches the page function as the single string argument
     * "{\"code\":0}".
     */
    private void webFunctionUploadAfterUpdatePage(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdatePageAfterUpload(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "上传图片后回调 web 的方法结果");
    }

    /**
     * Quotes the result the same way, for the activity-photo upload function on the page.
     */
    private void webFunctionUploadActivityAfterUpdatePage(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdateActivityPictureAfterUpload(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "上传活动图片后回调 web 的方法结果");
    }

    /**
     * Quotes the result the same way, for the page's network-status function.
     */
    private void webFunctionGetStatusNetwork(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionNetWorkStatus(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "获取网络状态后回调 web 的方法结果");
    }

    /**
     * Unlike the other callbacks, this one wraps the text in single quotes without escaping. Its
     * only caller passes resultJson(WARNING, -1), whose text contains no single quote.
     */
    private void webFunctionDocumentReader(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionDocumentStatus('" + result + "')";
        evaluateJavascript(callbackStr, "文件预览后回调 web 的方法结果");
    }

    /**
     * Quotes the selected-people string as one argument to the page function.
     */
    private void webFunctionSelectedPeopleAfterUpdatePage(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdatePageAfterSelectedPeople(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "选择联系人后回调 web 的方法结果");
    }

    /**
     * Quotes the address-book selection as one argument to the page function.
     */
    private void webFunctionSelectedAddressAfterUpdatePage(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionAddressStatus(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "选择通讯录后回调 web 的方法结果");
    }

    /**
     * Sends Constants.VERSION to the page as a single-quoted string, on the UI thread.
     */
    @Override
    public void getVersion() {
        X5LogUtils.e(TAG, "上传版本号数据结果" + Constants.VERSION);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callbackStr = "javascript:nativeFunctionNativeVersion('" + Constants.VERSION + "')";
                evaluateJavascript(callbackStr, "上传版本号数据结果");
            }
        });
    }

    /**
     * Finishes without the push handling that back and close apply.
     */
    @Override
    public void closeNowNativeWebPage() {
        X5LogUtils.e(TAG, "关闭当前的网页");
        finish();
    }

    /**
     * Calls the page's nativeFunctionGoBack with no arguments.
     */
    private void webFunctionGoBack() {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionGoBack()";
        evaluateJavascript(callbackStr, "调用了web的返回方法");
    }

    /**
     * The gallery-or-camera chooser for avatar and signature. It is held in a field so the click
     * handlers can dismiss it.
     */
    private PhotoPopupWindow mPhotoPopupWindow;

    /**
     * The first listener picks one image from the gallery under REQUEST_IMAGE_GET; the second
     * takes a photo. If a required permission is missing, the popup stays open and only a system
     * prompt appears, with code 200 or 300, which onRequestPermissionsResult passes to the
     * superclass; after granting, the user taps again.
     */
    private void changeIcon() {
        mPhotoPopupWindow = new PhotoPopupWindow(this, v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200
                );

            } else {
                mPhotoPopupWindow.dismiss();
                callUpSelect(false, false, 1, 1, REQUEST_IMAGE_GET);
            }
        }, v -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 300);
            } else {
                mPhotoPopupWindow.dismiss();
                imageCapture();
            }
        });
        // Shown anchored at the bottom centre of the window, over the WebView.
        mPhotoPopupWindow.showAtLocation(mWebView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A new ImageCaptureManager is created for each capture. It prepares the output file, whose
     * path onActivityResult reads back. An IOException while preparing is only logged, and no
     * camera opens.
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
     * Starts the system crop activity. Output goes to a new JPEG under external storage
     * "/bigIcon", named by the current time in milliseconds, and its URI is saved in mImageUri
     * before launch for upload(int) to read. When external storage is not mounted, the output URI
     * stays null.
     */
    public void startBigPhotoZoom(Uri uri, int result, int aspectX, int aspectY, int outputX, int outputY) {
        Uri tempUri = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //创建文件夹
            String parentPath = Environment.getExternalStorageDirectory().getPath();
            File parentFile = new File(parentPath + "/bigIcon");
            if (!parentFile.exists()) {
                boolean mkdir = parentFile.mkdirs();
                if (!mkdir) {
                    X5LogUtils.e("TAG", "文件夹创建失败");
                } else {
                    X5LogUtils.e("TAG", "文件夹创建成功");
                }
            }
            tempUri = Uri.fromFile(new File(parentFile, System.currentTimeMillis() + ".jpg"));
            mImageUri = tempUri;
        }
        // The extras follow the camera crop intent convention: aspectX/aspectY set the frame
        // ratio, outputX/outputY the pixel size, and return-data false together with EXTRA_OUTPUT
        // asks for a file rather than a bitmap in the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX、aspectY 表示剪切框的宽高比例
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // outputX、outputY 表示输出图片的宽高像素
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        // 传参并输出图片到uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, result);
    }

    /**
     * Returns a URI for a local image file. On Android 10 and later it is a file URI. Before that,
     * the MediaStore row with the same DATA path is looked up and its content URI returned; if no
     * row exists, one is inserted; if the file does not exist, null is returned.
     */
    public Uri getImageContentUri(Context context, File imageFile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上直接返回
            return Uri.fromFile(imageFile);
        }
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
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

    /**
     * Quotes the avatar result for the page function.
     */
    private void webFunctionIconUpload(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionIconAfterUpload(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "头像上传后调用web端的方法");
    }

    /**
     * Quotes the document upload result for the page function.
     */
    private void webFunctionDocumentUpload(String result) {
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionUpdateDocumentAfterUpload(" + JSONObject.quote(result) + ")";
        evaluateJavascript(callbackStr, "文件上传后调用web端的方法");
    }

    /**
     * Posts to the UI thread itself and closes the loading dialog there, because onResponse calls
     * it from the network thread.
     */
    private void webFunctionSignatureUpload(String result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 调用 JavaScript 代码
                showComplete();
                String callbackStr = "javascript:nativeFunctionSignatureAfterUpload(" + JSONObject.quote(result) + ")";
                evaluateJavascript(callbackStr, "签名上传后调用web端的方法");
            }
        });
    }

    /**
     * Switches startUCrop, onActivityResult and the crop upload between the signature and avatar
     * variants. signatureUploadTo and iconUpload set it before the flow starts.
     */
    private boolean isSignature = false;

    /**
     * When external storage is mounted, makes sure its /Download/AppFiles/ directory exists. It
     * then opens the system document picker for any openable file type.
     */
    private void uploadFile(int number, int type) {
        // 创建并选择下载目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/AppFiles/";
            File filePathURL = new File(filePath);
            if (!filePathURL.exists()) {
                filePathURL.mkdirs();
            }
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // 允许选择所有文件类型
        startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
    }

    /**
     * Crops with UCrop into a fixed crop.jpg under app picture storage /bigIcon, so each crop
     * overwrites the previous one. x:y is locked because free-style is off, and outW by outH caps
     * the output size. Signatures get a white frame, avatars a circular mask. The result returns
     * as UCrop.REQUEST_CROP.
     */
    private void startUCrop(Uri source, int x, int y, int outW, int outH) {
        String parentPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File parentFile = new File(parentPath + "/bigIcon");
        if (!parentFile.exists()) {
            boolean mkdir = parentFile.mkdirs();
            if (!mkdir) {
                X5LogUtils.e("TAG", "文件夹创建失败");
            } else {
                X5LogUtils.e("TAG", "文件夹创建成功");
            }
        }
        // The fixed name means a new crop replaces the file of the last one, which upload(int) has
        // already sent.
        File file = new File(parentFile, "crop.jpg");
        UCrop.Options options = new UCrop.Options();
        UCrop uCrop = UCrop.of(source, Uri.fromFile(file));
        uCrop.withAspectRatio(x, y); // 裁剪的比例
        uCrop.withMaxResultSize(outW, outH);//输出的大小
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);// 都支持缩放旋转
        options.setToolbarTitle("图片裁剪");
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        if (isSignature) {
            options.setShowCropFrame(true);
            options.setCropFrameColor(Color.parseColor("#ffffff"));
        } else {
            options.setCircleDimmedLayer(true);//设置圆形裁剪
        }
        options.setFreeStyleCropEnabled(false);
        options.setToolbarWidgetColor(Color.parseColor("#ffffff"));//设置标题字体颜色
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));//设置蒙层颜色
        options.setToolbarColor(Color.parseColor("#ff0000"));//设置标题栏颜色
        options.setStatusBarColor(Color.parseColor("#ff0000"));//状态栏颜色
        options.setCropGridColor(Color.parseColor("#ffffff"));//设置九剪格的颜色
        uCrop.withOptions(options);//设置options
        uCrop.start(NewWebActivity.this);// 打开裁剪界面
    }

    /**
     * Parses the page's URL, time and id, and shows NewLearnWebFragment in place of the WebView.
     * No permission is needed.
     */
    @Override
    public void learnWebToIntegral(String data) {
        X5LogUtils.e(TAG, "网页学习");
        MyLearnWebBean learnWebBean = GsonUtil.gsonToBean(data, MyLearnWebBean.class);
        learnStart(NewLearnWebFragment.newInstance(learnWebBean.getUrl(), learnWebBean.getTime(), learnWebBean.getId()));
    }

    /**
     * Document learning needs storage permission. After a full grant, the file path, time, name
     * and id go to NewLearnDocFragment, which replaces the WebView.
     */
    @Override
    public void learnDocToIntegral(String data) {
        X5LogUtils.e(TAG, "文档学习");
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String message = "\"党建通\"想访问您的存储权限，用于文件的读取和保存。";
        permissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    MyLearnDocBean learnDocBean = GsonUtil.gsonToBean(data, MyLearnDocBean.class);
                    learnStart(NewLearnDocFragment.newInstance(learnDocBean.getFilePath(), learnDocBean.getTime(), learnDocBean.getFileName(), learnDocBean.getId()));
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的存储权限,请您打开存储权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
     * 学习后就这个方法回传 web 的方法。
     */
    public void webFunctionLearnAfterUpdatePage(String data) {
        // Posts the page callback to the UI thread, with data quoted so it arrives as one string
        // argument. It is public, so code outside this class can call it.
        X5LogUtils.e(TAG, data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String callbackStr = "javascript:nativeFunctionUpdatePageAfterLearnType(" + JSONObject.quote(data) + ")";
                evaluateJavascript(callbackStr, "学习后获得积分回调 web 的方法结果");
            }
        });
    }

    private void setLocalStorage() {
    }

    /**
     * Hides the WebView and title bar, shows the container, and replaces its content with the
     * given fragment. onKeyDown removes the fragment later, and learnAfterClose restores the
     * views.
     */
    public void learnStart(Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setVisibility(View.GONE);
                titleBar.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment, fragment);
                transaction.commit();
            }
        });
    }

    /**
     * Restores visibility only. The caller removes the fragment itself, as onKeyDown does.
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

    /**
     * Opens WebBrowseActivity with the URL and title from the page.
     */
    @Override
    public void webBrowseInterface(String data) {
        X5LogUtils.e(TAG, "网页浏览");
        WebBrowseBean browseBean = GsonUtil.gsonToBean(data, WebBrowseBean.class);
        Intent intent = new Intent(NewWebActivity.this, WebBrowseActivity.class);
        intent.putExtra("url", browseBean.getUrl());
        intent.putExtra("name", browseBean.getTitleName());
        startActivity(intent);
    }

    /**
     * Opens another instance of this activity with the URL and title under "url" and "name", the
     * extras that createView reads first.
     */
    @Override
    public void openNewWebInterface(String data) {
        X5LogUtils.e(TAG, "新网页界面");
        WebBrowseBean browseBean = GsonUtil.gsonToBean(data, WebBrowseBean.class);
        Intent intent = new Intent(NewWebActivity.this, NewWebActivity.class);
        intent.putExtra("url", browseBean.getUrl());
        intent.putExtra("name", browseBean.getTitleName());
        startActivity(intent);
    }

    /**
     * Adds a meeting reminder after calendar permission. id, dtStart, dtEnd, title, location and
     * preHintTime are required, and a missing description becomes "description". A missing
     * required field ends in a JSONException, and resultCode stays as it was.
     */
    @Override
    public int calendarAdd(String calendarEvent) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        String message = "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。";
        calendarPermissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        JSONObject jsonObject = new JSONObject(calendarEvent);
                        String id = jsonObject.getString("id");
                        String dtStart = jsonObject.getString("dtStart");
                        String dtEnd = jsonObject.getString("dtEnd");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.optString("description", "description");
                        String location = jsonObject.getString("location");
                        String accountName = "党建通";
                        long preHintTime = jsonObject.getLong("preHintTime");
                        resultCode = CalendarReminderUtils.addCalendarEvent(NewWebActivity.this, id, dtStart, dtEnd, title,
                                description, location, accountName, preHintTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                    }

                    @Override
                    public void onCancel(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });
        // Returns resultCode as it stands at this point. The grant callback writes this call's
        // result into it only if the callback has already run by now.
        return resultCode;
    }

    /**
     * Works like calendarAdd but updates an existing event; here description is required as well.
     */
    @Override
    public int calendarUpdate(String calendar) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        String message = "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。";
        calendarPermissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        JSONObject jsonObject = new JSONObject(calendar);
                        String id = jsonObject.getString("id");
                        String dtStart = jsonObject.getString("dtStart");
                        String dtEnd = jsonObject.getString("dtEnd");
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("description");
                        String location = jsonObject.getString("location");
                        resultCode = CalendarReminderUtils.updateCalendarEvent(NewWebActivity.this, id, dtStart, dtEnd, title, description, location);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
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
     * After calendar permission, deletes the event whose id is in data. The outcome is returned
     * through resultCode, in the same way as calendarAdd.
     */
    @Override
    public int calendarDelete(String data) {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_CALENDAR);
        permissionList.add(Manifest.permission.WRITE_CALENDAR);
        String message = "\"党建通\"想访问您的日历的读取和修改权限，用于将会议的提醒设置到日历中。";
        calendarPermissionRequest("权限使用说明", message, permissionList, new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                fragment.dismiss();
                if (all) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String meetId = jsonObject.getString("id");
                        resultCode = CalendarReminderUtils.deleteCalendarEvent(NewWebActivity.this, meetId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                fragment.dismiss();
                showSettingDialog(NewWebActivity.this, "温馨提示", "无法获取您手机的日历权限,请您打开日历权限。", new MessageDialog.OnListener() {
                    @Override
                    public void onConfirm(BaseDialog dialog) {
                        dialog.dismiss();
                        XXPermissions.startPermissionActivity(NewWebActivity.this, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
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
     * The context is cast to FragmentActivity, so callers pass this activity. Auto-dismiss is off,
     * so each listener dismisses the dialog itself, as every listener in this class does.
     */
    private void showSettingDialog(Context context, String title, String message, MessageDialog.OnListener listener) {
        new MessageDialog.Builder((FragmentActivity) context)
                // 标题
                .setTitle(title)
                .setConfirm("确定")
                .setAutoDismiss(false)
                .setCancel("取消")
                // 设置监听器
                .setListener(listener)
                .setMessage(message)
                .create().show();
    }

    /**
     * Opens the bundled synchronization page from app assets, with the meeting token in its query
     * and the meeting data as an extra. The returned "result" reaches the page through
     * nativeFunctionSynchronousDataToAfterUpload. A malformed payload only shows a toast.
     */
    @Override
    public void startSynData(String data) {
        X5LogUtils.e(TAG, "同步数据");
        // 跳转到同步E先锋界面
        Intent intent = new Intent(NewWebActivity.this, SynchronousPioneerActivity.class);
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
        } catch (com.google.gson.JsonSyntaxException e) {
            X5LogUtils.e(TAG, "会议数据格式出错，无法同步");
            toast("会议数据格式出错，无法同步");
        }
    }

    /**
     * Quotes the returned token string for the page.
     */
    private void nativeFunctionSynchronousDataToAfterUpload(String platformToken) {
        X5LogUtils.e(TAG, "同步E先锋数据完成，前端刷新页面。" + platformToken);
        // 调用 JavaScript 代码
        String callbackStr = "javascript:nativeFunctionSynchronousDataToAfterUpload(" + JSONObject.quote(platformToken) + ")";
        evaluateJavascript(callbackStr, "同步E先锋数据结果");
    }

    /**
     * Type 0 stores the data through SettingSPUtils and replies with a Base64-wrapped status JSON.
     * Type 1 sends back the stored string as it is, or "" when nothing is stored. Both run on an
     * executor thread, and any other type does nothing.
     */
    @Override
    public void managementCacheData(String cacheData) {
        try {
            CacheBean cacheBean = GsonUtil.gsonToBean(cacheData, CacheBean.class);
            if (cacheBean != null) {
                int type = cacheBean.getType();
                if (type == 0) {
                    // 保存缓存
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String msg;
                            if (SettingSPUtils.getInstance().putString(cacheBean.getData())) {
                                X5LogUtils.e(TAG, "保存缓存更新的token");
                                msg = "{'msg':'success'}";
                            } else {
                                msg = "{'msg':'save fail'}";
                            }
                            // Only the type 0 status is encoded with Base64Util before sending;
                            // the type 1 value is passed through unchanged.
                            String encryptionBase64 = Base64Util.setEncryptionBase64(msg);
                            webFunctionManagementCache(encryptionBase64, "保存");
                        }
                    });
                } else if (type == 1) {
                    // 发送缓存
                    AppExecutors.getInstance().schedule().execute(new Runnable() {
                        @Override
                        public void run() {
                            String string = SettingSPUtils.getInstance().getString();
                            if (string == null) {
                                string = "";
                            }
                            webFunctionManagementCache(string, "发送");
                        }
                    });
                }
            } else {
                X5LogUtils.e(TAG, "数据格式出错");
                toast("数据格式出错");
            }
        } catch (com.google.gson.JsonSyntaxException e) {
            X5LogUtils.e(TAG, "数据格式出错");
            toast("数据格式出错");
        }
    }

    /**
     * Calls window.nativeFunctionManagementCacheData only when the page defines it, passing the
     * value as a quoted string. It runs on the UI thread and only while the WebView exists.
     */
    private void webFunctionManagementCache(String encryptionBase64, String msg) {
        X5LogUtils.e(TAG, "传递缓存数据到前端：" + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView == null) {
                    return;
                }
                mWebView.loadUrl("javascript:if(window.nativeFunctionManagementCacheData){window.nativeFunctionManagementCacheData(" + JSONObject.quote(encryptionBase64) + ")}");
            }
        });
    }

    /**
     * Goes through an executor thread only to post back to the UI thread, where setMyNavigationBar
     * runs.
     */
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
     * Applies the NavigationBean format. show 0 hides the bar and both buttons and makes the
     * content fit the system windows. Any other value shows the bar on its drawable background,
     * with 2 switching to solid red, and close 0 hides the close button. Left, centre and right
     * are then set in that order, and setRight also installs the click listener.
     */
    private synchronized void setMyNavigationBar(String data) {
        NavigationBean bean = GsonUtil.gsonToBean(data, NavigationBean.class);
        if (bean.getShow() == 0) {
            titleBar.setVisibility(View.GONE);
            mClose.setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
            ImmersionBar.with(NewWebActivity.this)
                    .statusBarColor(R.color.transparent)
                    .fitsSystemWindows(true)
                    .init();
        } else {
            ImmersionBar.with(NewWebActivity.this)
                    .statusBarColor(R.color.transparent)
                    .fitsSystemWindows(false)
                    .init();
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setBackgroundResource(R.drawable.bg_titlebar);
            if (bean.getShow() == 2) {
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
        }
    }

    /**
     * Centre and right clicks call the named page function with the parameter quoted, or "" when
     * there is none. Left clicks are handled by mBack, so onLeftClick is empty. The listener
     * captures bean, so clicks act on the description applied most recently.
     */
    private void setTitleClick(NavigationBean bean) {
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {

            }

            @Override
            public void onTitleClick(TitleBar titleBar) {
                if (bean.getCenter().getMethods() != null && !TextUtils.isEmpty(bean.getCenter().getMethods())) {
                    String parameter = "";
                    if (bean.getCenter().getParameter() != null) {
                        parameter = bean.getCenter().getParameter();
                    }
                    String callbackStr = "javascript:" + bean.getCenter().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "中间方法：" + callbackStr);
                    evaluateJavascript(callbackStr, "标题点击回调 web 的方法结果");
                }
            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                if (bean.getRight().getMethods() != null && !TextUtils.isEmpty(bean.getRight().getMethods())) {
                    String parameter = "";
                    if (bean.getRight().getParameter() != null) {
                        parameter = bean.getRight().getParameter();
                    }
                    String callbackStr = "javascript:" + bean.getRight().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                    X5LogUtils.e(TAG, "右侧方法：" + callbackStr);
                    evaluateJavascript(callbackStr, "右侧点击回调 web 的方法结果");
                } else {
                    X5LogUtils.e(TAG, "右侧点击");
                }
            }
        });
        X5LogUtils.e(TAG, "导航栏数据，加载完成");
    }

    /**
     * Right side, when shown: type 0 text only, 1 text with a small triangle, 2 add icon, 3 more
     * icon, 4 robot icon, 5 settings icon, 6 share icon. Icon sizes are set before the icons. An
     * unknown type leaves the previous right view. show 0 clears text and icons.
     */
    private void setRight(NavigationBean bean) {
        if (bean.getRight().getShow() == 0) {
            titleBar.setRightTitle("");
            titleBar.getRightView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (bean.getRight().getType() == 0) {
                // 文字类型
                titleBar.setRightTitle(bean.getRight().getContent());
                titleBar.getRightView().setCompoundDrawables(null, null, null, null);
            } else if (bean.getRight().getType() == 1) {
                titleBar.setRightTitle(bean.getRight().getContent());
                titleBar.setRightIconSize(14, 10);
                titleBar.setRightIcon(R.drawable.triangle_icon);
                titleBar.getRightView().setEnabled(true);
                X5LogUtils.e(TAG, "右侧按钮设置启用");
            } else if (bean.getRight().getType() == 2) {
                // 添加
                titleBar.setRightTitle("");
                titleBar.setRightIconSize(40, 40);
                titleBar.setRightIcon(R.drawable.icon_topbar_add);
            } else if (bean.getRight().getType() == 3) {
                // 更多
                titleBar.setRightTitle("");
                titleBar.setRightIconSize(100, 100);
                titleBar.setRightIcon(R.drawable.icon_more);
            } else if (bean.getRight().getType() == 4) {
                // 机器人
                titleBar.setRightTitle("");
                titleBar.setRightIconSize(40, 40);
                titleBar.setRightIcon(R.drawable.icon_topbar_icon);
            } else if (bean.getRight().getType() == 5) {
                // 设置
                titleBar.setRightTitle("");
                titleBar.setRightIconSize(80, 80);
                titleBar.setRightIcon(R.drawable.icon_topbar_setting);
            } else if (bean.getRight().getType() == 6) {
                // 分享
                titleBar.setRightTitle("");
                titleBar.setRightIconSize(80, 80);
                titleBar.setRightIcon(R.drawable.icon_topbar_share);
            }
        }
        setTitleClick(bean);
    }

    /**
     * Centre side, when shown: type 0 text only, 1 text with a triangle icon to the right, any
     * other type an empty title. show 0 clears the title and its icons.
     */
    private void setCenter(NavigationBean bean) {
        if (bean.getCenter().getShow() == 0) {
            titleBar.setTitle("");
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            if (bean.getCenter().getType() == 0) {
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
    }

    /**
     * When a left method is given, the back button calls that page function. Otherwise it behaves
     * like the hardware back key minus the fragment step: history back unless on the start URL,
     * then the push or plain exit.
     */
    private void setLeft(NavigationBean bean) {
        if (bean.getLeft().getShow() == 0) {
            // 隐藏左边按钮
            mBack.setVisibility(View.GONE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    X5LogUtils.e(TAG, "点击返回按钮");
                    if (bean.getLeft().getMethods() != null && !TextUtils.isEmpty(bean.getLeft().getMethods())) {
                        String parameter = "";
                        if (bean.getLeft().getParameter() != null) {
                            parameter = bean.getLeft().getParameter();
                        }
                        String callbackStr = "javascript:" + bean.getLeft().getMethods() + "(" + JSONObject.quote(parameter) + ")";
                        X5LogUtils.e(TAG, "左侧方法：" + callbackStr);
                        evaluateJavascript(callbackStr, "左侧按钮点击 web 的方法结果");
                    } else {
                        if (mWebView.canGoBack() && !webUrl.equals(mWebView.getUrl())) {
                            mWebView.goBack();
                        } else if (isPush) {
                            X5LogUtils.e(TAG, "推送逻辑，加载主页面");
                            isPush = false;
                            Intent intent = new Intent(NewWebActivity.this, WebActivity.class);
                            startActivityFinish(intent);
                        } else {
                            NewWebActivity.this.finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Logout path: clears all web storage and the string kept in SettingSPUtils, asks
     * ActivityStackManager to finish activities, opens WebActivity on the login URL, and finishes
     * this activity.
     */
    @Override
    public void jumpLoginPage() {
        X5LogUtils.e(TAG, "清除缓存数据");
        WebStorage.getInstance().deleteAllData();
        SettingSPUtils.getInstance().removeString();
        ActivityStackManager.getInstance().finishAllActivities(NewWebActivity.class);
        // 跳转到登录界面
        start(NewWebActivity.this, Constants.WEB_LOGIN_URL);
        finish();
    }

    // 处理JavaScript调用的方法
    private void evaluateJavascript(String str, String tip) {
        // Central helper for calling page script. It does nothing when the WebView is gone, and
        // the script's return value is only logged with tip as prefix.
        if (mWebView == null) {
            return;
        }
        // 调用 JavaScript 代码
        mWebView.evaluateJavascript(str, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                X5LogUtils.e(TAG, tip + s);
            }
        });
    }

    /**
     * Shows a new explanation dialog set up with the title, message, permission list and callback,
     * and stores it in the fragment field that the callbacks dismiss.
     */
    private void permissionRequest(String title, String message, List<String> permissionList, OnPermissionCallback callback) {
        fragment = new PermissionDialogFragment();
        fragment.setParam(title, message);
        fragment.setPermissions(permissionList);
        fragment.setCallback(callback);
        fragment.show(getSupportFragmentManager(), "PermissionDialog");
    }

    /**
     * 请求日历权限并在主线程立即显示说明框：已有权限时日历操作在返回前完成，网页拿到的是本次的结果
     */
    private void calendarPermissionRequest(String title, String message, List<String> permissionList, OnPermissionCallback callback) {
        runOnUiThreadAndWait(() -> permissionRequest(title, message, permissionList, callback));
    }
}
