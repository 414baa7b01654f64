/*
 * Carries the fields of a page's request to switch to a document view. Each field is read back
 * through its getter, and a missing flag reads as false.
 */
package com.cw.phoneclient.web;

/**
 * The page's switchPageToDocument(json): {filePath, flag, fileName, domain, severToken}.
 */
public class UrlBean {

    private String filePath;
    private boolean flag;
    private String fileName;
    private String domain;
    private String severToken;

    public String getFilePath() {
        return filePath;
    }

    public boolean isFlag() {
        return flag;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDomain() {
        return domain;
    }

    public String getSeverToken() {
        return severToken;
    }
}
