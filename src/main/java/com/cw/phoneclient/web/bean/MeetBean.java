package com.cw.phoneclient.web.bean;

/**
 * The page's synchronousDataToPioneer(json): {token, data}; data is the meeting data as text.
 */
public class MeetBean {

    private String token;
    private String data;

    public String getToken() {
        return token;
    }

    public String getData() {
        return data;
    }
}
