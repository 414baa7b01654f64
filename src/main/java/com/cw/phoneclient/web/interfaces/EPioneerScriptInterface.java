/*
 * Bridges calls from web page script to a native Presenter. Each method marked for script access
 * logs the call, forwards it and any string argument to the presenter, and returns true. It
 * returns false when no presenter was given, as with the single-argument constructor. The result
 * shows only that the call was forwarded, not that the presenter's work succeeded, since every
 * Presenter method returns void.
 */
package com.cw.phoneclient.web.interfaces;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.cw.phoneclient.util.X5LogUtils;

public class EPioneerScriptInterface {

    private static final String TAG = "EPioneerScriptInterface";
    private Context mContext;

    private Presenter presenter;

    /**
     * Built this way, every bridge method returns false and forwards nothing.
     */
    public EPioneerScriptInterface(Context c) {
        mContext = c;
    }

    public EPioneerScriptInterface(Context c, Presenter presenter) {
        mContext = c;
        this.presenter = presenter;
    }


    /**
     * 开始数据同步
     * 如果成功，返回true;
     * 如果失败，返回false;
     */
    @JavascriptInterface
    public boolean startSynchronousDataToPioneer() {

        X5LogUtils.e(TAG, "开始数据同步");

        boolean result = false;

        if (presenter != null) {

            presenter.startDataSynchronous();

            result = true;
        }

        return result;
    }

    /**
     * 数据同步完成
     * 如果成功，返回true;
     * 如果失败，返回false;
     */
    @JavascriptInterface
    public boolean finishSynchronousDataToPioneer(String string) {

        X5LogUtils.e(TAG, "完成数据同步");

        boolean result = false;

        if (presenter != null) {

            presenter.finishDataSynchronous(string);

            result = true;
        }

        return result;
    }


    /**
     * 获取会议数据
     * 如果成功，返回true;
     * 如果失败，返回false;
     */
    @JavascriptInterface
    public boolean getMeetingData() {

        X5LogUtils.e(TAG, "获取会议数据");

        boolean result = false;

        if (presenter != null) {

            presenter.getMeetingData();

            result = true;
        }

        return result;
    }


    /**
     * 管理缓存数据
     * 如果成功，返回true;
     * 如果失败，返回false;
     */
    @JavascriptInterface
    public boolean managementCache(String string) {

        // Unlike the other methods, this one logs under the tag "web" and includes the argument in
        // the message.
        X5LogUtils.e("web", "管理缓存数据" + string);

        boolean result = false;

        if (presenter != null) {

            presenter.managementCacheData(string);

            result = true;
        }

        return result;
    }

    /**
     * Callbacks the bridge forwards to, one per script method, with the script's string passed
     * through unchanged.
     */
    public interface Presenter {

        void startDataSynchronous();

        void finishDataSynchronous(String string);

        void getMeetingData();

        void managementCacheData(String string);
    }
}
