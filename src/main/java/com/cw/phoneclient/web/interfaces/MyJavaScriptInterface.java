/*
 * Bridges page JavaScript in a WebView to native code: each @JavascriptInterface method can be
 * called by name from scripts in the page. Most methods log the call, pass the page's string
 * unchanged to a Presenter the host supplies, and return true if a presenter was set or false if
 * not. The token and login methods instead read and write through an SpHelper built from the same
 * Context. login stores account JSON the page sends, and when called with no argument returns the
 * saved account only if isOwnPage accepts the current page. The calendar methods return the
 * presenter's integer result as text.
 */
package com.cw.phoneclient.web.interfaces;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.util.DeviceIdUtil;
import com.cw.phoneclient.util.X5LogUtils;
import com.cw.phoneclient.web.helpers.SpHelper;
import com.cw.phoneclient.web.view.X5WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJavaScriptInterface {
    /**
     * Used for the dialog, the device id and SpHelper; isOwnPage also casts it to MyActivity to
     * find the web view.
     */
    private Context mContext;
    /**
     * Null when the one-argument constructor is used; then every forwarding method returns false
     * and the calendar methods return "0".
     */
    private Presenter presenter;
    /**
     * Holds the token string and the saved username and password for the lifetime of this bridge.
     */
    private SpHelper mSpHelper;

    /**
     * Native callbacks implemented by the host; each data argument is the raw string from the
     * page, not parsed here, and the calendar callbacks' int results go back to the page as
     * decimal text.
     */
    public interface Presenter {
        /**
         * 扫码时跳转页面
         */
        void jumpPage();

        /**
         * 获取设备名称和唯一标识
         */
        void getDeviceId(String deviceId, String model);

        /**
         * 切换到文件预览界面
         */
        void switchToDocumentActivity(String data);

        /**
         * 切换到学习界面
         */
        void switchToLearningActivity(String url);

        /**
         * 刷新页面
         */
        void reloadPage();

        /**
         * 设置标题栏
         */
        void setTitleBar(String data);

        /**
         * 切换到人员选择界面
         */
        void getPeopleOrganization(String data);

        /**
         * 图片上传
         */
        void upload(String data);

        /**
         * 获取当前的内外网状态
         */
        void getStatus(String data);

        /**
         * 调用通讯录界面
         */
        void switchToAddressActivity(String data);

        /**
         * 文件导出
         */
        void exportToDocumentActivity(String data);

        /**
         * 文件上传
         */
        void documentToUpload(String data);

        /**
         * 签名功能
         */
        void signatureUploadTo(String data);

        /**
         * 头像上传
         */
        void iconUpload(String data);

        /**
         * 学习网页获取积分
         */
        void learnWebToIntegral(String data);

        /**
         * 学习文档获取积分
         */
        void learnDocToIntegral(String data);

        /**
         * 网页浏览接口的调用
         */
        void webBrowseInterface(String data);

        /**
         * 给web层提供同步数据的接口
         */
        void startSynData(String postData);

        /**
         * 给web层提供缓存管理接口的接口
         */
        void managementCacheData(String postData);

        /**
         * 掉用打开新的web层的接口
         *
         * @param data 打开新的web层的路径和标题（json）
         */
        void openNewWebInterface(String data);

        /**
         * 关闭当前原生页面
         */
        void closeNowNativeWebPage();

        /**
         * 从WebView跳转登录页面
         */
        void jumpLoginPage();

        /**
         * 获取当前的版本号
         */
        void getVersion();

        /**
         * 活动中图片上传到网盘接口
         */
        void activityPictureUpload(String data);

        // 将日程添加到日历中
        int calendarAdd(String data);

        // 更新日历中的日程
        int calendarUpdate(String data);

        // 删除日历中的日程
        int calendarDelete(String data);

        /**
         * 设置导航栏的接口
         */
        void setNavigationBar(String data);
    }

    /**
     * With no presenter, only the token, login, device-id, dialog and log methods do real work.
     */
    public MyJavaScriptInterface(Context context) {
        super();
        mContext = context;
        mSpHelper = new SpHelper(mContext);
    }


    public MyJavaScriptInterface(Context context, Presenter presenter) {
        super();
        mContext = context;
        this.presenter = presenter;
        mSpHelper = new SpHelper(mContext);
    }

    /**
     * Shows the page's text in a dialog with a single button that only dismisses it; mContext must
     * be able to host a dialog.
     */
    @JavascriptInterface
    public void androidTestFunction1(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(str);
        builder.setNegativeButton("确定", null);
        builder.create().show();
    }

    @JavascriptInterface
    public String androidTestFunction2() {
        // Returns the device id straight to the page, unlike getDeviceId below, which hands it to
        // the presenter.
        return DeviceIdUtil.getDeviceId(mContext);
    }

    /**
     * The id and Build.MODEL go to the presenter; the boolean only tells the page whether a
     * presenter received them.
     */
    @JavascriptInterface
    public boolean getDeviceId() {
        X5LogUtils.e("web", "获取设备名称和唯一标识");
        if (presenter != null) {
            presenter.getDeviceId(DeviceIdUtil.getDeviceId(mContext), Build.MODEL);
            return true;
        }
        return false;
    }

    /**
     * Stores the page's string as given; the result is SpHelper's success flag.
     */
    @JavascriptInterface
    public boolean saveToken(String tokenData) {
        return mSpHelper.setTokenData(tokenData);
    }

    @JavascriptInterface
    public String getToken() {
        return mSpHelper.getTokenData();
    }

    @JavascriptInterface
    public boolean clearToken() {
        return mSpHelper.clearTokenData();
    }

    /**
     * Has two modes, chosen by whether userJson is empty (TextUtils.isEmpty is true for both null
     * and ""). Reading returns either "" or text like {"username":"a","password":"b"}. Saving
     * parses userJson, stores it with setUser and echoes the same string back.
     */
    @JavascriptInterface
    public String login(String userJson) {
        X5LogUtils.e("web", "网页调用成功");
        if (TextUtils.isEmpty(userJson)) {
            String username = mSpHelper.getUser("username");
            String password = mSpHelper.getUser("password");
            // Short-circuit order means isOwnPage, with its UI-thread round trip, only runs once
            // both saved values are present; any failed check gives the page "".
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username) || !isOwnPage()) {
                return "";
            }
            JSONObject data = new JSONObject();
            // put with these String keys and values is caught only because it declares
            // JSONException.
            try {
                data.put("username", username);
                data.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            X5LogUtils.e("web", username);
            return data.toString();
        } else {
            // If userJson is not valid JSON, the stack trace is printed, nothing is saved, and the
            // string is still echoed back at the end.
            try {
                JSONObject jsonObject = new JSONObject(userJson);
                mSpHelper.setUser(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only the saving branch reaches here.
        return userJson;
    }

    /**
     * 当前网页是否为应用自带的页面（file:///android_asset/），保存的账号只交给这些页面
     */
    private boolean isOwnPage() {
        // If the context is not a MyActivity, or R.id.web_view is missing or not an X5WebView, the
        // check below is skipped and the method returns true.
        final View view = mContext instanceof MyActivity ? ((MyActivity) mContext).findViewById(R.id.web_view) : null;
        if (!(view instanceof X5WebView)) {
            return true;
        }
        // A one-element array lets the lambda below write the URL, since a lambda cannot assign a
        // local; the array is read right after runOnUiThreadAndWait returns, so it depends on the
        // lambda having run by then.
        final String[] url = new String[1];
        ((MyActivity) mContext).runOnUiThreadAndWait(() -> url[0] = ((X5WebView) view).getUrl());
        return url[0] != null && url[0].startsWith("file:///android_asset/");
    }

    /**
     * 调用扫码功能
     */
    @JavascriptInterface
    public boolean scanQRCode() {
        // true means only that jumpPage was called, not that a scan took place.
        X5LogUtils.e("web", "扫码网页调用成功");
        if (this.presenter != null) {
            this.presenter.jumpPage();
            return true;
        }
        return false;
    }

    /**
     * 切换到学习界面
     */
    @JavascriptInterface
    public boolean learningDocument(String url) {
        X5LogUtils.e("web", "切换到学习界面网页端调用成功" + url);
        if (this.presenter != null) {
            this.presenter.switchToLearningActivity(url);
            return true;
        }
        return false;
    }

    /**
     * 调用日历添加功能
     */
    @JavascriptInterface
    public String calendarAdd(String json) {

        // ret stays 0 without a presenter; for example, a presenter result of 3 reaches the page
        // as "3".
        X5LogUtils.e("zzj_web", "网页调用日历添加功能成功" + json);
        int ret = 0;
        if (this.presenter != null) {
            ret = this.presenter.calendarAdd(json);
        }
        return ret + "";
    }

    @JavascriptInterface
    public String calendarUpdate(String json) {

        // Same flow as calendarAdd, with the presenter's calendarUpdate result turned into text.
        X5LogUtils.e("zzj_web", "网页调用日历更新功能成功" + json);
        int ret = 0;
        if (this.presenter != null) {
            ret = this.presenter.calendarUpdate(json);
        }
        return ret + "";
    }

    @JavascriptInterface
    public String calendarDelete(String json) {

        // Same flow as calendarAdd, with the presenter's calendarDelete result turned into text.
        X5LogUtils.e("zzj_web", "网页调用日历删除功能成功" + json);
        int ret = 0;
        if (this.presenter != null) {
            ret = this.presenter.calendarDelete(json);
        }
        return ret + "";
    }

    /**
     * 刷新页面
     */
    @JavascriptInterface
    public boolean reloadWeb() {
        // Reloading is left to the presenter; the boolean only shows whether one was there to ask.
        X5LogUtils.e("web", "刷新网页");
        if (this.presenter != null) {
            this.presenter.reloadPage();
            return true;
        }
        return false;
    }

    /**
     * 设置标题栏
     */
    @JavascriptInterface
    public boolean setTitleBar(String data) {
        // data goes to the presenter unparsed, so its format is decided by the presenter's
        // setTitleBar.
        X5LogUtils.e("web", "设置标题栏");
        if (this.presenter != null) {
            this.presenter.setTitleBar(data);
            return true;
        }
        return false;
    }

    /**
     * 调用人员姓名通讯录界面
     */
    @JavascriptInterface
    public boolean getPeopleData(String data) {
        // The page-side name differs from the presenter callback it calls, getPeopleOrganization.
        X5LogUtils.e("web", "切换到人员选择界面");
        if (this.presenter != null) {
            this.presenter.getPeopleOrganization(data);
            return true;
        }
        return false;
    }

    /**
     * 调用图片上传界面
     */
    @JavascriptInterface
    public boolean upload(String data) {
        // Forwards to the presenter's upload; the result only shows a presenter was present.
        X5LogUtils.e("web", "切换到图片上传界面");
        if (this.presenter != null) {
            this.presenter.upload(data);
            return true;
        }
        return false;
    }

    /**
     * 调用活动图片上传界面
     */
    @JavascriptInterface
    public boolean activityPictureUpload(String data) {
        // Same forwarding pattern, to the presenter's activityPictureUpload callback.
        X5LogUtils.e("web", "上传活动图片到网盘");
        if (this.presenter != null) {
            this.presenter.activityPictureUpload(data);
            return true;
        }
        return false;
    }

    /**
     * 获取当前的网络状态
     */
    @JavascriptInterface
    public boolean getStatusNetwork(String data) {
        // presenter.getStatus is void, so the network status is not returned here; the boolean
        // only reports hand-off.
        X5LogUtils.e("web", "获取当前的内外网状态");
        if (this.presenter != null) {
            this.presenter.getStatus(data);
            return true;
        }
        return false;
    }

    /**
     * 通讯录界面
     */
    @JavascriptInterface
    public boolean switchPageToAddress(String data) {
        // Forwards data unchanged to switchToAddressActivity.
        X5LogUtils.e("web", "切换到通讯录界面");
        if (this.presenter != null) {
            this.presenter.switchToAddressActivity(data);
            return true;
        }
        return false;
    }

    /**
     * 调用跳转文件界面
     */
    @JavascriptInterface
    public boolean switchPageToDocument(String data) {
        // Forwards data unchanged to switchToDocumentActivity.
        X5LogUtils.e("web", "切换到文件预览界面");
        if (this.presenter != null) {
            this.presenter.switchToDocumentActivity(data);
            return true;
        }
        return false;
    }

    /**
     * 调用头像上传功能界面
     */
    @JavascriptInterface
    public boolean iconUpload(String data) {
        // Forwards data unchanged to the presenter's iconUpload.
        X5LogUtils.e("web", "调用头像上传功能");
        if (this.presenter != null) {
            this.presenter.iconUpload(data);
            return true;
        }
        return false;
    }

    /**
     * 调用导出文档功能界面
     */
    @JavascriptInterface
    public boolean exportDocument(String data) {
        // The page-side name exportDocument maps to the presenter's exportToDocumentActivity.
        X5LogUtils.e("web", "文件导出");
        if (this.presenter != null) {
            this.presenter.exportToDocumentActivity(data);
            return true;
        }
        return false;
    }

    /**
     * 文件上传功能
     */
    @JavascriptInterface
    public boolean documentUpload(String data) {
        // The page-side name documentUpload maps to the presenter's documentToUpload.
        X5LogUtils.e("web", "文件上传");
        if (this.presenter != null) {
            this.presenter.documentToUpload(data);
            return true;
        }
        return false;
    }

    /**
     * 签名上传功能
     */
    @JavascriptInterface
    public boolean signatureUpload(String data) {
        // The page-side name signatureUpload maps to the presenter's signatureUploadTo.
        X5LogUtils.e("web", "调用签名上传功能");
        if (this.presenter != null) {
            this.presenter.signatureUploadTo(data);
            return true;
        }
        return false;
    }

    /**
     * 学习网页获取积分
     */
    @JavascriptInterface
    public boolean learnWebGetIntegral(String data) {
        // The incoming data is written to the log before it is forwarded to learnWebToIntegral.
        X5LogUtils.e("web", "学习网页获取积分功能" + data);
        if (this.presenter != null) {
            this.presenter.learnWebToIntegral(data);
            return true;
        }
        return false;
    }

    /**
     * 学习文档获取积分
     */
    @JavascriptInterface
    public boolean learnDocGetIntegral(String data) {
        // Same as learnWebGetIntegral, but forwards to learnDocToIntegral.
        X5LogUtils.e("web", "学习文档获取积分功能" + data);
        if (this.presenter != null) {
            this.presenter.learnDocToIntegral(data);
            return true;
        }
        return false;
    }

    /**
     * 网页浏览接口的调用
     */
    @JavascriptInterface
    public boolean webBrowse(String data) {
        // Logs data, then forwards it to webBrowseInterface.
        X5LogUtils.e("web", "网页浏览功能" + data);
        if (this.presenter != null) {
            this.presenter.webBrowseInterface(data);
            return true;
        }
        return false;
    }

    @JavascriptInterface
    public boolean synchronousDataToPioneer(String postData) {
        // The log line contains the whole postData before it is passed to startSynData.
        X5LogUtils.e("web", "同步数据到E先锋" + postData);
        if (this.presenter != null) {
            this.presenter.startSynData(postData);
            return true;
        }
        return false;
    }

    /**
     * 管理缓存的数据
     */
    @JavascriptInterface
    public boolean managementCache(String postData) {
        // Unlike the sync method above, postData is not logged here before forwarding to
        // managementCacheData.
        X5LogUtils.e("web", "管理缓存数据");
        if (this.presenter != null) {
            this.presenter.managementCacheData(postData);
            return true;
        }
        return false;
    }

    /**
     * 设置导航栏
     */
    @JavascriptInterface
    public boolean setNavigationBar(String data) {
        // Forwards data unchanged to the presenter's setNavigationBar.
        X5LogUtils.e("web", "设置导航栏");
        if (this.presenter != null) {
            this.presenter.setNavigationBar(data);
            return true;
        }
        return false;
    }

    /**
     * 打开新web页的接口
     *
     * @param data 新页的地址和标题（json）
     */
    @JavascriptInterface
    public boolean openNewWebPage(String data) {
        // Logs the requested address JSON, then forwards it to openNewWebInterface.
        X5LogUtils.e("web", "打开新网页的地址：" + data);
        if (this.presenter != null) {
            this.presenter.openNewWebInterface(data);
            return true;
        }
        return false;
    }

    /**
     * 网页跳转到登录页面
     */
    @JavascriptInterface
    public boolean jumpLoginPage() {
        // No argument from the page; only the presenter call and its presence flag.
        X5LogUtils.e("web", "跳转到本地登录页面调用成功");
        if (this.presenter != null) {
            this.presenter.jumpLoginPage();
            return true;
        }
        return false;
    }

    /**
     * 关闭当前的原生页面接口
     */
    @JavascriptInterface
    public boolean closeNowNativeWebPage() {
        // Closing is left to the presenter; false means nothing was closed because no presenter
        // was set.
        X5LogUtils.e("web", "调用关闭原生当前网页");
        if (this.presenter != null) {
            this.presenter.closeNowNativeWebPage();
            return true;
        }
        return false;
    }

    /**
     * 获取当前的版本号
     */
    @JavascriptInterface
    public boolean getNativeVersion() {
        // getVersion is void, so the version number is not the return value; the boolean only
        // reports hand-off.
        X5LogUtils.e("web", "获取本地版本号");
        if (this.presenter != null) {
            this.presenter.getVersion();
            return true;
        }
        return false;
    }

    /**
     * 打印前端日志
     *
     * @param msg 需要打印的日志
     * @return 始终返回true
     */
    @JavascriptInterface
    public boolean printWebLogcat(String msg) {
        // Logs under the "web" tag at error level and returns true whether or not a presenter is
        // set.
        X5LogUtils.e("web", "前端日志--" + msg);
        return true;
    }
}
