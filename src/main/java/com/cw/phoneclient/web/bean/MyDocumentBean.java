/*
 * Carries the token, count and type a page sends to start a document upload, and absent numbers
 * read as 0.
 */
package com.cw.phoneclient.web.bean;

/**
 * The page's documentUpload(json): {token, number, type}.
 */
public class MyDocumentBean {

    private String token;
    private int number;
    private int type;

    public String getToken() {
        return token;
    }

    public int getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }
}
