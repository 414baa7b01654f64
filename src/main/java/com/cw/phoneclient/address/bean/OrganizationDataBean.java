package com.cw.phoneclient.address.bean;

import java.util.List;

/**
 * Reply of deptUserTree/list: one level of the organisation, sub-departments then people.
 * Field names are the server's JSON keys.
 */
public class OrganizationDataBean {
    private int code;
    private String msg;
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** A department (leaf false, type 1) or a person (leaf true, type 2). */
    public static class ListBean {
        private String id;
        private String label;
        private String icon;
        private boolean leaf;
        private int type;
        /** UI state only: ticked, and the first department row. */
        private transient boolean select;
        private transient boolean first;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isLeaf() {
            return leaf;
        }

        public void setLeaf(boolean leaf) {
            this.leaf = leaf;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }
    }
}
