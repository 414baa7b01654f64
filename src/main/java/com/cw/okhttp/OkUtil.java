/*
 * Describes one HTTP request through a fluent Builder and turns it into an OkHttp Request when
 * OkHttpManage asks for it. A GET puts the params into the URL query. A POST sends them as a form
 * body or as a JSON object (json()), or it sends the raw string given to addParam(String)
 * (text()). enqueue hands this object to the OkHttpManage singleton, which calls buildRequest with
 * the token.
 */
package com.cw.okhttp;

import android.net.Uri;
import android.util.Log;

import com.cw.phoneclient.BuildConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OkUtil {
	
	private static final String TAG = "OkUtil";

	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	
	private Builder mBuilder;
	
	private OkUtil(Builder builder) {
		mBuilder = builder;
	}
	
	public Request buildRequest(String token) {
		Request.Builder builder = new Request.Builder();
		if (mBuilder.method.equals(METHOD_GET)) {
			builder.url(buildGetRequestParam());
			builder.get();
		} else if (mBuilder.method.equals(METHOD_POST)) {
			builder.url(mBuilder.url);

			// The token header is added only to POST requests; GET requests carry none.
			if (token != null) {
				builder.addHeader("token", token);
			}
			try {
				builder.post(buildPostRequestParam());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return builder.build();
	}
	
	private String buildGetRequestParam() {
		// With no params the URL is used exactly as given.
		if (mBuilder.params.size() <= 0) {
			return mBuilder.url;
		}
		Uri.Builder uriBuilder = Uri.parse(mBuilder.url).buildUpon();
		for (RequestParam param : mBuilder.params) {
			uriBuilder.appendQueryParameter(param.getKey(), param.getObj() == null ? "" : param.getObj().toString());
		}
		String urlResult = uriBuilder.build().toString();
		Log.e(TAG, urlResult);
		return urlResult;
	}
	
	private RequestBody buildPostRequestParam() throws JSONException {
		if (mBuilder.isJsonParam) {
			JSONObject jo = new JSONObject();
			for (RequestParam param : mBuilder.params) {
				jo.put(param.getKey(), param.getObj());
			}
			String jsonParam = jo.toString();

			// Text mode sends mBuilder.text unchanged as the JSON body and ignores the key/value
			// params.
			if (mBuilder.isTextParam) {
				String text = mBuilder.text;
				if (BuildConfig.DEBUG) {
					Log.e(TAG + " text: ", text);
				}
				return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
			} else {
				if (BuildConfig.DEBUG) {
					Log.e(TAG + " json: ", jsonParam);
				}
				return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam);
			}
		} else {
			FormBody.Builder builder = new FormBody.Builder();
			for (RequestParam param : mBuilder.params) {
				// As in the query string, a null value is sent as an empty form field.
				builder.add(param.getKey(), param.getObj() == null ? "" : param.getObj().toString());
			}
			return builder.build();
		}
	}
	
	
	/**
	 * Anything thrown while starting the call, including the null-callback exception, is printed
	 * and swallowed here, while the two-argument overload lets it propagate.
	 */
	public void enqueue(boolean ignoreReLogin, String token, final BaseCallBack callBack) {
		try {
			OkHttpManage manage = OkHttpManage.getInstance();
			
			manage.request(this, token, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void enqueue(String token, final BaseCallBack callBack) {
		OkHttpManage manage = OkHttpManage.getInstance();
		manage.request(this, token, callBack);
	}
	
	public static Builder newBuilder() {
		return new Builder();
	}
	
	public static class Builder {
		private String url;
		private String text;
		/**
		 * Defaults to GET; url must be set before buildRequest.
		 */
		private String method = METHOD_GET;
		private List<RequestParam> params = new ArrayList<>();
		private boolean isJsonParam;
		private boolean isTextParam;
		
		
		private Builder() {}
		
		public Builder url(String url) {
			this.url = url;
			return this;
		}
		
		public Builder get() {
			this.method = METHOD_GET;
			return this;
		}
		
		public Builder post() {
			this.method = METHOD_POST;
			return this;
		}
		
		/**
		 * Leaves method and flags untouched; a form body comes from post() with neither json() nor
		 * text() called.
		 */
		public Builder form() {
			return this;
		}

		/**
		 * Also switches to POST; the body is the string set through addParam(String).
		 */
		public Builder text() {
			this.isJsonParam = true;
			this.isTextParam = true;
			return post();
		}
		
		public Builder json() {
			this.isJsonParam = true;
			return post();
		}
		
		/**
		 * Duplicate keys are kept in order for query and form bodies, while in JSON a later put
		 * replaces the earlier value.
		 */
		public Builder addParam(String key, Object value) {
			if (params == null) {
				params = new ArrayList<RequestParam>();
			}
			params.add(new RequestParam(key, value));
			return this;
		}

		public Builder addParam(String text) {
			this.text = text;
			return this;
		}
		
		public OkUtil build() {
			return new OkUtil(this);
		}
	}
}
