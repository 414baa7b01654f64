/*
 * Runs HTTP calls on one shared OkHttp client and posts their outcomes to the Android main thread.
 * OkUtil builds the Request and request enqueues it. A successful body goes to the callback as a
 * string or as a Gson object of the callback's mType. Transport and parse failures go to
 * onFailure, and non-2xx codes go to onError, all posted through the main-looper Handler. download
 * copies the client's settings without network interceptors, streams the body into a file and
 * reports progress after each buffer read.
 */
package com.cw.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cw.phoneclient.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpManage {

	private OkHttpClient mClient;
	
	private Handler mHandler;
	
	private Gson mGson;
	
	public OkHttpClient getClient() {
		return mClient;
	}
	
	private static OkHttpManage mInstance;
	
	/**
	 * Lazy singleton; the lock makes concurrent first calls create only one instance and so one
	 * client and connection pool.
	 */
	public static synchronized OkHttpManage getInstance() {
		if (mInstance == null) {
			mInstance = new OkHttpManage();
		}
		return mInstance;
	}
	
	private OkHttpManage() {
		initOkHttp();
		// Bound to the main looper so that results delivered on OkHttp's worker threads reach
		// callbacks on the UI thread.
		mHandler = new Handler(Looper.getMainLooper());
		mGson = new Gson();
	}
	
	private void initOkHttp() {
		HttpLoggingInterceptor intercept = new HttpLoggingInterceptor(new HttpLogger());
		// BODY level logs full request and response bodies through HttpLogger, in debug builds only
		// and with the token header redacted.
		intercept.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
		intercept.redactHeader("token");
		
		OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
		// A read stalls after 20 seconds and a connect after 10; download inherits both through
		// newBuilder.
		builder.readTimeout(20, TimeUnit.SECONDS)
				.connectTimeout(10, TimeUnit.SECONDS)
				.addNetworkInterceptor(intercept);
		mClient = builder.build();
	}
	
	/**
	 * The callback is checked before the call is enqueued, so a null one throws on the caller's
	 * thread instead of failing later on a worker thread.
	 */
	public void request(OkUtil util, String token, final BaseCallBack callBack) {
		if (null == callBack) {
			throw new NullPointerException(" callback is null");
		}
		Request request = util.buildRequest(token);
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendOnFailureMessage(callBack, call, e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (response.isSuccessful()) {
					// string() reads the whole body into memory and can be consumed only once, so
					// it is read before choosing how to deliver it.
					String str = response.body().string();
					if (BuildConfig.DEBUG) {
						Log.e("OK_RESULT", str);
					}
					// A null or String mType passes the raw text through; any other type is
					// parsed, e.g. a class with a name field from {"name":"a"}.
					if (callBack.mType == null || callBack.mType == String.class) {
						sendOnSuccessMessage(callBack, str);
					} else {
						try {
							sendOnSuccessMessage(callBack, mGson.fromJson(str, callBack.mType));
						} catch (JsonParseException e) {
							// Wrapping the parse error in IOException lets it reach the caller
							// through the same onFailure path as network errors.
							sendOnFailureMessage(callBack, call, new IOException(e));
						}
					}
					if (response.body() != null) {
						response.body().close();
					}
				} else {
					// For a non-2xx status only the code is reported; the body is not read, and
					// closing the response releases the connection.
					sendOnErrorMessage(callBack, response.code());
					response.close();
				}
			}
		});
	}

	/**
	 * Each send method posts one Runnable to the main handler, so callbacks run on the main thread
	 * in the order they were posted.
	 */
	private void sendOnSuccessMessage(final BaseCallBack callBack, final Object data) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(data);
			}
		});
	}
	
	private void sendOnFailureMessage(final BaseCallBack callBack, final Call call, final IOException e) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(call, e);
				
			}
		});
	}
	
	private void sendOnErrorMessage(final BaseCallBack callBack, final int state) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onError(state);
				
			}
		});
	}

	/**
	 * GETs url into file and returns the call, which cancels it. The progress, the saved file or the
	 * failure reach listener on the main thread. The client drops the body logging, which would read the whole file before the progress.
	 */
	public Call download(String url, final File file, final DownloadResponseListener listener) {
		final HttpDownListener downListener = new HttpDownListener() {
			@Override
			public void onFailure(Call call, IOException exception) {
				Log.e("OK_DOWNLOAD", url + ": " + exception);
				file.delete();
				// The partly written file is deleted before the failure is posted, so a failed
				// download leaves no truncated file.
				mHandler.post(listener::onFailure);
			}

			@Override
			public void onResponse(Call call, Response response, long current, long total) {
				// The flag stays true until current equals total; for 1000 bytes the read reaching
				// 1000 posts false, and an unknown length of -1 never does.
				mHandler.post(() -> listener.onProgress(current, total, current != total));
			}
		};
		OkHttpClient.Builder builder = mClient.newBuilder();
		// Only the builder's copy loses the interceptors; mClient keeps its own list.
		builder.networkInterceptors().clear();
		Call downCall = builder.build().newCall(new Request.Builder().url(url).build());
		downCall.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				downListener.onFailure(call, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				// try-with-resources closes the body on every path, and a bad status is thrown so
				// that it takes the same delete-and-report path as I/O errors.
				try (ResponseBody body = response.body()) {
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					long total = body.contentLength();
					long current = 0;
					try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							current += len;
							downListener.onResponse(call, response, current, total);
						}
					}
					// Posted only after both streams are closed, so the listener sees the complete
					// file.
					mHandler.post(() -> listener.onSuccess(file));
				} catch (IOException e) {
					downListener.onFailure(call, e);
				}
			}
		});
		return downCall;
	}
}
