package com.cw.phoneclient.web.bean;

/**
 * The page's managementCache(json): {type, data}; type 0 stores data, type 1 reads it back.
 */
public class CacheBean {

    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
