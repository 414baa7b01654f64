package com.cw.phoneclient.web.bean;

/**
 * The page's learnWebGetIntegral(json): {url, time, id}; time in seconds.
 */
public class MyLearnWebBean {

    private String url;
    private int time;
    private String id;

    public String getUrl() {
        return url;
    }

    public int getTime() {
        return time;
    }

    public String getId() {
        return id;
    }
}
