/*
 * Carries the path and name a page passes when it asks to export a document.
 */
package com.cw.phoneclient.web.bean;

/**
 * The page's exportDocument(json): {filePath, fileName}.
 */
public class ExportBean {

    private String filePath;
    private String fileName;

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}
