/*
 * Download callback: reports a failed call, or a response with current and total progress counts.
 */
package com.cw.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 下载回调
 */
public abstract class HttpDownListener {
    public abstract void onFailure(Call call, IOException exception);

    public abstract void onResponse(Call call, Response response,long current,long total);
}
