/*
 * Holds the title-bar settings a page sends as JSON, and the fields are read only through getters
 * because nothing here sets them. The bar splits into three slots, and the right slot reuses the
 * shared show, type and content trio and adds a list of name and callback pairs.
 */
package com.cw.phoneclient.web;

import java.util.List;

/**
 * The page's setTitleBar(json): {show, color, left{show,type,content}, center{show,type,content},
 * right{show,type,content,methods[{name,callback}]}}.
 */
public class TitleBarBean {

    private int show;
    private String color;
    private ItemBean left;
    private ItemBean center;
    /**
     * Declared as RightBean rather than ItemBean so that reading the JSON fills its methods list.
     * A slot absent from the JSON stays null.
     */
    private RightBean right;

    public int getShow() {
        return show;
    }

    public String getColor() {
        return color;
    }

    public ItemBean getLeft() {
        return left;
    }

    public ItemBean getCenter() {
        return center;
    }

    public RightBean getRight() {
        return right;
    }

    public static class ItemBean {
        private int show;
        private int type;
        private String content;

        public int getShow() {
            return show;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }
    }

    public static class RightBean extends ItemBean {
        private List<MethodsBean> methods;

        public List<MethodsBean> getMethods() {
            return methods;
        }

        public static class MethodsBean {
            private String name;
            private String callback;

            public String getName() {
                return name;
            }

            public String getCallback() {
                return callback;
            }
        }
    }
}
