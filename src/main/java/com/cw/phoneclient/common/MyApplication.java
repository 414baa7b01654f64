/*
 * Application subclass that prepares storage, push, crash handling, UI and networking libraries
 * when the process starts. onCreate stores the instance in a static field and initializes MMKV,
 * which also migrates one SharedPreferences file into it. On EMUI it sets up the Huawei push
 * client early, and it runs initThirdSDK only when isFirstOpen returns false. initThirdSDK is
 * public, so it can be called later, and it sets up crash reporting, vendor push,
 * toast/image/event bus/crash screen, the image picker, the UI framework, the OkHttp client and
 * the update checker, in that order.
 */
package com.cw.phoneclient.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.cw.image.ImageLoader;
import com.cw.image.PictureLoader;
import com.cw.okhttp.OkHttpManage;
import com.cw.phoneclient.http.OKHttpUpdateHttpService;
import com.cw.phoneclient.other.AppConfig;
import com.cw.phoneclient.other.EventBusManager;
import com.cw.phoneclient.push.CustomPushReceiver;
import com.cw.phoneclient.ui.activity.CrashActivity;
import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.util.DeviceIdUtil;
import com.cw.phoneclient.util.RomUtils;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.widget.XUI;
import com.cw.push.Push;
import com.cw.push.core.dispatcher.impl.Android26PushDispatcherImpl;
import com.cw.push.huawei.HuaweiPushClient;
import com.cw.push.oppo.OPPOPushClient;
import com.cw.push.vivo.VivoPushClient;
import com.cw.push.xiaomi.XiaoMiPushClient;
import com.guoxiaoxing.phoenix.picker.Phoenix;
import com.hjq.toast.ToastUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.utils.UpdateUtils;
import com.zhy.http.okhttp.OkHttpUtils;

public final class MyApplication extends MultiDexApplication {

    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate, so getMyApplication returns null if it is called before the application's
     * onCreate has run.
     */
    private static MyApplication myApplication;

    /**
     * 获取Application 实例
     */
    public static MyApplication getMyApplication() {
        return myApplication;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any initialization, so code reached from the init calls below can
        // already use getMyApplication.
        myApplication = this;
        // MMKV is initialized and the old preferences are imported before the first-open check
        // below reads settings.
        initMMKV(this);
        //华为rom提前初始化推送客户端
        if (RomUtils.getRom().getRomName().equals("emui")) {
            Push.init(this, new HuaweiPushClient());
        }
        //初次开启应用则不加载第三方sdk
        if (SettingSPUtils.getInstance().isFirstOpen()) {

        } else {
            Log.e(TAG, "第一次加载");
            initThirdSDK();
        }
    }

    /**
     * 初始化 sdk
     */
    private void initSDK(Application application) {

        ToastUtils.init(application);
        //ImageLoader初始化
        ImageLoader.init(application);

        EventBusManager.init();
        //Crash框架的配置
        CaocConfig.Builder.create()
                .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                .enabled(true)
                .trackActivities(true)
                .minTimeBetweenCrashesMs(2000)
                .restartActivity(WebActivity.class)
                .errorActivity(CrashActivity.class)
                .apply();
        Logger.addLogAdapter(new AndroidLogAdapter());

    }

    /**
     * 导入SharedPreferences 到MMKV 中
     */
    private void importSharedPreferences() {
        //从SharedPreferences 迁过来
        MMKV kv = MMKV.defaultMMKV();
        // Copies the "is_first_open_key" file into the default MMKV instance and then clears it,
        // so later launches import nothing new; commit() writes synchronously before startup
        // continues.
        SharedPreferences source = this.getSharedPreferences(
                "is_first_open_key", MODE_PRIVATE);
        kv.importFromSharedPreferences(source);
        // clear the original SharedPreferences
        source.edit().clear().commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    /**
     * 初始化腾讯webView内核
     */
    private void initWebView() {
        // The callback only logs whether the X5 core loaded; onCoreInitFinished does nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean x5Loaded) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.e(TAG, "x5内核加载" + x5Loaded);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 图片选择器初始化
     */
    private void initTakePhoto() {
        // The picker's loading is routed to PictureLoader; the type argument is ignored.
        Phoenix.config().imageLoader(new com.guoxiaoxing.phoenix.core.listener.ImageLoader() {
            @Override
            public void loadImage(Context context, ImageView imageView, String imagePath, int type) {
                PictureLoader.get().loadImage(imageView, imagePath);
            }
        });
    }

    private void initPush() {
        //初始化推送
        Push.debug(false);

        // ROM name is checked first, then the lowercased brand and manufacturer; for example,
        // brand "Realme" becomes "realme" and picks the OPPO client, and a device that matches no
        // branch gets no push client and never registers.
        String romName = RomUtils.getRom().getRomName();
        String brand = android.os.Build.BRAND.toLowerCase();
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();

        Log.e(TAG, "rom name:" + romName + "brand:" + brand + "manufacturer:" + manufacturer);

        // Each branch follows the same order: init the client, set the dispatcher, then register.
        if (romName.equals("miui")) {
            Push.init(this, new XiaoMiPushClient());
            // From API 26 (O) messages go through a dispatcher that targets CustomPushReceiver;
            // below that Push keeps its default dispatcher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Push.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
            }

            Push.register();
        } else if (romName.equals("emui")) {
            Push.init(this, new HuaweiPushClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Push.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
            }
            Push.register();
        } else if (romName.equals("OPPO") || manufacturer.equals("oneplus")
                || manufacturer.equals("oppo") || brand.equals("oppo") || brand.equals("realme")) {
            Push.init(this, new OPPOPushClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Push.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
            }
            Push.register();
        } else if (romName.equals("Funtouch") || manufacturer.equals("vivo") || brand.contains("vivo")
                || brand.contains("iqoo")) {
            Push.init(this, new VivoPushClient());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Push.setIPushDispatcher(new Android26PushDispatcherImpl(CustomPushReceiver.class));
            }
            Push.register();
        }
    }

    private void initBugly() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        // Attaches the device model from DeviceIdUtil to crash reports; the final true argument
        // turns on the SDK's debug mode.
        strategy.setDeviceModel(DeviceIdUtil.getModel());
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);
    }

    /**
     * 初始化第三方sdk，初次开启应用时不执行
     */
    public void initThirdSDK() {

        // Crash reporting starts first, so failures in the later initializers can be reported.
        initBugly();
        //初始化推送
        initPush();
        //初始化sdk
        initSDK(this);
        //初始化图片选择器
        initTakePhoto();

        XUI.init(this); //初始化UI框架

        // The returned value is discarded here.
        AppConfig.isDebug();

        //初始化OkHttp
        OkHttpUtils.initClient(OkHttpManage.getInstance().getClient());
        //初始化更新
        initUpdateFun();
    }


    /**
     * 初始化MMKV
     *
     * @param application
     */
    private void initMMKV(Application application) {
        // MMKV.initialize returns the storage root directory, which is logged; it must come before
        // defaultMMKV() in importSharedPreferences.
        Log.e(TAG, "rootDir:" + MMKV.initialize(application));
        importSharedPreferences();
    }

    /**
     * 初始化自定义更新功能
     */
    private void initUpdateFun() {
        XUpdate.get()
                .debug(true)
                .isWifiOnly(false)                                               //不只在wifi下检查版本更新
                .isGet(true)                                                     //使用get请求检查版本
                .isAutoMode(false)                                               //非自动模式
                .param("versionCode", UpdateUtils.getVersionCode(this))   //设置公共请求参数
                .param("appKey", getPackageName())
                .setOnUpdateFailureListener(new OnUpdateFailureListener() {
                    @Override
                    public void onFailure(UpdateError error) {
                        error.printStackTrace();
                        // Every error has its stack trace printed, but code 2004 is not logged
                        // under TAG.
                        if (error.getCode() != 2004) {
                            Log.e(TAG, error.toString());
                        }
                    }
                })                                 //设置版本更新出错的监听
                .supportSilentInstall(false)                           //不支持静默安装
                .setIUpdateHttpService(new OKHttpUpdateHttpService())  //实现网络请求功能
                .init(this);
    }

}
