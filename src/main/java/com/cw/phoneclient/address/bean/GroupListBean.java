/*
 * Holds a parsed group list reply: a code, a message and the rows. Each row has a group's id and
 * name, plus a select flag the UI sets to mark it ticked.
 */
package com.cw.phoneclient.address.bean;

import java.util.List;

/**
 * Reply of group/list: the user's groups. Field names are the server's JSON keys.
 */
public class GroupListBean {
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

    public static class ListBean {
        private String groupId;
        private String groupName;
        /** UI state only: ticked. */
        private transient boolean select;

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * New rows start with select false; being transient, the flag is left out of Java
         * serialization.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
