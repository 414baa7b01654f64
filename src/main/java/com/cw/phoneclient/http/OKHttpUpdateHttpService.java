package com.cw.phoneclient.http;

import android.os.Handler;
import android.os.Looper;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkHttpManage;
import com.cw.okhttp.OkUtil;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * XUpdate's network layer on the app's shared OkHttp client: the version check goes through OkUtil, the apk
 * is streamed into its file with progress. Every callback arrives on the main thread.
 */
public class OKHttpUpdateHttpService implements IUpdateHttpService {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Call> mDownloads = new ConcurrentHashMap<>();

    @Override
    public void asyncGet(String url, Map<String, Object> params, Callback callBack) {
        request(OkUtil.newBuilder().url(url).get(), params, callBack);
    }

    @Override
    public void asyncPost(String url, Map<String, Object> params, Callback callBack) {
        request(OkUtil.newBuilder().url(url).post(), params, callBack);
    }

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
            public void onError(int type) {
                callBack.onError(new IOException("HTTP " + type));
            }
        });
    }

    @Override
    public void download(final String url, String path, String fileName, final DownloadCallback callback) {
        final File file = new File(path, fileName);
        OkHttpClient.Builder builder = OkHttpManage.getInstance().getClient().newBuilder();
        // the shared client's BODY logger would hold the whole apk in memory before any progress
        builder.networkInterceptors().clear();
        Call call = builder.build().newCall(new Request.Builder().url(url).build());
        mDownloads.put(url, call);
        callback.onStart();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(url, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body(); OutputStream out = new FileOutputStream(file)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    final long total = body.contentLength();
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int read;
                    int shown = -1;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != shown) {
                            shown = percent;
                            mHandler.post(() -> callback.onProgress(percent / 100f, total));
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    finish(url, callback, null, e);
                    return;
                }
                finish(url, callback, file, null);
            }
        });
    }

    private void finish(String url, final DownloadCallback callback, final File file, final IOException e) {
        mDownloads.remove(url);
        mHandler.post(() -> {
            if (file != null) {
                callback.onSuccess(file);
            } else {
                callback.onError(e);
            }
        });
    }

    @Override
    public void cancelDownload(String url) {
        Call call = mDownloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }
}
