package com.cw.phoneclient.web.bean;

/**
 * The page's webBrowse(json) and openNewWebPage(json): {url, titleName}.
 */
public class WebBrowseBean {

    private String url;
    private String titleName;

    public String getUrl() {
        return url;
    }

    public String getTitleName() {
        return titleName;
    }
}
