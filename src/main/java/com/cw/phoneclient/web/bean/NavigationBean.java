/*
 * Holds the navigation-bar settings a page sends as JSON, read only through getters. All three
 * slots share one ItemBean shape, so left also has type and content fields even though the page's
 * left object lists neither. Those fields read as 0 or null.
 */
package com.cw.phoneclient.web.bean;

/**
 * The page's setNavigationBar(json): {show, close, left{show,methods,parameter},
 * center{show,type,content,methods,parameter}, right{show,type,content,methods,parameter}};
 * methods names a page function that is called with parameter.
 */
public class NavigationBean {

    private int show;
    private int close;
    private ItemBean left;
    private ItemBean center;
    private ItemBean right;

    public int getShow() {
        return show;
    }

    public int getClose() {
        return close;
    }

    public ItemBean getLeft() {
        return left;
    }

    public ItemBean getCenter() {
        return center;
    }

    public ItemBean getRight() {
        return right;
    }

    /**
     * Each slot's methods is a single function name, not a list as in TitleBarBean's right slot.
     */
    public static class ItemBean {
        private int show;
        private int type;
        private String content;
        private String methods;
        private String parameter;

        public int getShow() {
            return show;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getMethods() {
            return methods;
        }

        public String getParameter() {
            return parameter;
        }
    }
}
