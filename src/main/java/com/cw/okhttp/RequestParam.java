package com.cw.okhttp;

/**
 * One request parameter: a key and its value, which may be null.
 */
public class RequestParam {

    private String key;
    private Object obj;

    public RequestParam(String key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }
}
