package com.cw.phoneclient.util;

import com.google.gson.Gson;

/**
 * JSON to and from objects. A malformed JSON string throws JsonSyntaxException to the caller.
 */
public final class GsonUtil {

    private static final Gson GSON = new Gson();

    private GsonUtil() {}

    public static String gsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T gsonToBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
