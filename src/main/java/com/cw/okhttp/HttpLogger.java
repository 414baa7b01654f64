/*
 * Routes OkHttp logging-interceptor messages to Android's error log under the HttpLogInfo tag.
 */
package com.cw.okhttp;

import android.util.Log;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 请求日志输出
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        Log.e("HttpLogInfo",message);
    }
}
