package com.cw.phoneclient.web.constant;

/**
 * Compile-time constants are copied into the classes that use them, so changing one requires
 * rebuilding those classes. URL and the addresses built on it are read when this class loads.
 */
public class Constants {

    public final static String APP_VERSION = "1.7.7";
    /**
     * Base for most endpoints below; changing it moves all of them except the relative upload
     * paths. The JVM system property phoneclient.server (e.g. http://127.0.0.1:8080) replaces it.
     */
    public final static String URL = System.getProperty("phoneclient.server", "https://app-server.example"); //服务器地址，不加 webApp
    /**
     * E_PIONEER_TYPE is a compile-time constant, so "pro" is inlined here even though it is
     * declared further down.
     */
    public final static String WEB_LOGIN_URL = "file:///android_asset/dist/index.html#/login?env=" + Constants.E_PIONEER_TYPE;
    public final static String WEB_HOME_URL = "file:///android_asset/dist/index.html#/home";
    public final static String WORK_WEB_URL = "file:///android_asset/dist/index.html#/home?env=" + Constants.E_PIONEER_TYPE;
    public final static String WORK_LOCAL_URL = "file:///android_asset/exf/index.html#/login";
    public final static String MESSAGE_WEB_URL = Constants.URL + "/dj-app/work";
    public final static String MY_WEB_URL = Constants.URL + "/dj-app/my";
    public final static String PER_WEB_URL = Constants.URL + "/dj-app/perspectivity";
    public final static String PUSH_URL = Constants.URL + "/dj-app/msgList?noticeBoard=true";
    public final static String USER_URL = URL + "/xy.html";
    public final static String PRIVACY_URL = URL + "/zc.html";
    public final static String VERSION = Constants.E_PIONEER_TYPE + "-V202311281414"; //版本信息
    public final static String UPDATE_REQUEST_URL = URL + "/download/apk/update.json"; //请求更新的json链接
    public final static String MOURNING_REQUEST_URL = URL + "/download/apk/mourning.json"; //哀悼的json链接
    public final static String X5_NAME = "46141_x5.tbs.apk"; //x5内核名字
    public final static String GET_USER_TREE = URL + "/api/sys/deptUserTree/list"; //获取部门下用户树结构
    public final static String GET_GROUP_LIST = URL + "/api/sys/group/list"; //获取用户群列表
    public final static String GET_GROUP_USER = URL + "/api/sys/group/groupUser"; //获取群用户
    public final static String GET_LOCAL_TOKEN = URL + "/api/sys/localconfig/myConfig"; //获取本地配置
    /**
     * Path only, without URL; callers must prepend a host.
     */
    public final static String SERVER_UPLOAD_URL = "/preview/fastdfs/upload/file/sample"; //服务器上传
    public final static String SERVER_UPLOAD_MORD_URL = "/preview/fastdfs/upload/file/batch"; //服务器多文件上传
    public final static String UPLOAD_SIGNATURE_CLOUD_URL = URL + "/api/sys/user/setAutograph"; //签名图片上传
    public final static String UPLOAD_ICON_PICTURE_CLOUD_URL = URL + "/api/sys/user/uploadProfile"; //图片上传到云端地址
    public final static String GET_UPLOAD_CLOUD_URL = URL + "/api/sys/attachment/save"; //文件上传返回url
    public final static String UPLOAD_ACTIVITY_PICTURE_CLOUD_URL = URL + "/api/sys/attachment/upload"; //单个图片上传到云端地址
    public final static String UPLOAD_MORE_ACTIVITY_PICTURE_CLOUD_URL = URL + "/api/sys/attachment/uploadBatch"; //多个图片上传到云端地址
    public final static String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID"; //华为推送AppId
    public final static String OPPO_APP_ID = "YOUR_OPPO_APP_ID"; // OPPO推送AppId
    public final static String MIUI_APP_ID = "YOUR_MIUI_APP_ID"; // 小米AppId
    public final static String VIVO_APP_ID = "YOUR_VIVO_APP_ID"; // VIVO
    /**
     * Changing this alters the login and work page query strings and VERSION.
     */
    public static final String E_PIONEER_TYPE = "pro"; //E先锋发布类型
    public static final String SPECIAL_WEB_URL = "special=true";
    /**
     * 2048 * 1024 = 2,097,152 bytes, i.e. 2 MiB.
     */
    public static final long maxFileSize = 2048 * 1024L;
    /**
     * The request and result codes below must stay distinct so activity results can be told apart.
     */
    public static final int REQUEST_CODE_SCAN_ACTIVITY = 1001;
    public static final int REQUEST_CODE_LEARN_ACTIVITY = 1002;
    public static final int REQUEST_CODE_PEOPLE_ACTIVITY = 1004;
    public static final int REQUEST_CODE_ADDRESS_ACTIVITY = 1006;
    public static final int REQUEST_CODE_FILE_PICKER = 10401;
    public static final int UPLOAD_ACTIVITY_PICTURE_RESULT_CODE = 1007;
    public static final int UPLOAD_PICTURE_RESULT_CODE = 1005;
    public static final int PICTURE_CHOOSER_RESULT_CODE = 889;
    public static final int IMAGE_CHOOSER_RESULT_CODE = 1003;
}
