/*
 * Carries a page's picture-upload request: its token, the useCamera switch and a count, with
 * absent numbers reading as 0.
 */
package com.cw.phoneclient.web.bean;

/**
 * The page's activityPictureUpload(json): {token, useCamera, number}.
 */
public class MyPhotoBean {

    private String token;
    private int useCamera;
    private int number;

    public String getToken() {
        return token;
    }

    public int getUseCamera() {
        return useCamera;
    }

    public int getNumber() {
        return number;
    }
}
