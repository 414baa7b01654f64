/*
 * Keeps the web bridge's token and user fields in one private preferences file opened from the
 * application context, so any context reaches the same store. The token sits under one fixed key,
 * and each user field is stored under its JSON name with a prefix. For example, a user field named
 * token lands at user_token, apart from the bridge token.
 */
package com.cw.phoneclient.web.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The web bridge's own storage: the page's token (saveToken/getToken/clearToken) and the user
 * it logged in with (login(json) stores each field, login("") reads them back).
 */
public class SpHelper {

    private static final String NAME = "web_bridge";
    private static final String KEY_TOKEN = "token";
    private static final String USER_PREFIX = "user_";

    private final SharedPreferences mSp;

    public SpHelper(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean setTokenData(String token) {
        // commit writes synchronously and returns whether the write succeeded.
        return mSp.edit().putString(KEY_TOKEN, token).commit();
    }

    public String getTokenData() {
        // Returns an empty string, not null, when no token was stored.
        return mSp.getString(KEY_TOKEN, "");
    }

    public boolean clearTokenData() {
        return mSp.edit().remove(KEY_TOKEN).commit();
    }

    public void setUser(JSONObject user) {
        SharedPreferences.Editor editor = mSp.edit();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(USER_PREFIX + key, user.optString(key));
        }
        editor.commit();
    }

    public String getUser(String key) {
        return mSp.getString(USER_PREFIX + key, "");
    }
}
