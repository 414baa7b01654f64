package com.cw.phoneclient.web.bean;

/**
 * The page's learnDocGetIntegral(json): {filePath, time, fileName, id}; time in seconds.
 */
public class MyLearnDocBean {

    private String filePath;
    private int time;
    private String fileName;
    private String id;

    public String getFilePath() {
        return filePath;
    }

    public int getTime() {
        return time;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }
}
