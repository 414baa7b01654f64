/*
 * Adapts XUpdate's request and download calls to the app's HTTP helpers and turns their results
 * into XUpdate's callbacks. GET and POST share one request path that copies every parameter into
 * the builder. Transport failures and error codes both reach XUpdate as IOExceptions. Each running
 * download's Call is kept by URL so that cancelDownload can stop it. The entry is dropped when the
 * download succeeds, fails or is cancelled.
 */
package com.cw.phoneclient.http;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.DownloadResponseListener;
import com.cw.okhttp.OkHttpManage;
import com.cw.okhttp.OkUtil;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

/**
 * XUpdate's network layer on the app's shared OkHttp client: the version check goes through OkUtil, the apk
 * through OkHttpManage.download. Every callback arrives on the main thread.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    /**
     * Keyed by URL, so a second download of the same URL replaces the first entry, and only the
     * newer Call can be cancelled.
     */
    private final Map<String, Call> mDownloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(String url, Map<String, Object> params, Callback callBack) {
        request(OkUtil.newBuilder().url(url).get(), params, callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callBack) {
        request(OkUtil.newBuilder().url(url).post(), params, callBack);
    }

    /**
     * params must not be null, because it is iterated without a check.
     */
    private void request(OkUtil.Builder builder, Map<String, Object> params, final Callback callBack) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            builder.addParam(param.getKey(), param.getValue());
        }
        builder.build().enqueue(true, null, new BaseCallBack<String>() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(int code) {
                // An HTTP error code becomes an IOException whose message carries the code, e.g.
                // 404 gives "HTTP 404".
                callBack.onError(new IOException("HTTP " + code));
            }
        });
    }

    @Override
    public void download(final String url, String path, String fileName, final DownloadCallback callback) {
        // onStart is reported before the download is requested.
        callback.onStart();
        mDownloads.put(url, OkHttpManage.getInstance().download(url, new File(path, fileName), new DownloadResponseListener() {
            @Override
            public void onSuccess(File file) {
                mDownloads.remove(url);
                callback.onSuccess(file);
            }

            @Override
            public void onFailure() {
                mDownloads.remove(url);
                callback.onError(new IOException("download failed: " + url));
            }

            @Override
            public void onProgress(long current, long total, boolean isDownloading) {
                // Progress is reported as a fraction from 0 to 1: 512 of 2048 bytes gives 0.25. An
                // unknown total (0 or less) reports 0 instead of an infinite or NaN value.
                callback.onProgress(total > 0 ? current * 1f / total : 0, total);
            }
        }));
    }

    @Override
    public void cancelDownload(String url) {
        // Removing the entry first means a later success or failure callback finds nothing to
        // remove. An unknown URL is ignored.
        Call call = mDownloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }
}
