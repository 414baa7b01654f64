/*
 * Holds a parsed reply that lists a group's members, each with a user id, a name and a photo. The
 * class has getters only, so its values come from whatever fills it from the JSON.
 */
package com.cw.phoneclient.address.bean;

import java.util.List;

/**
 * Reply of group/groupUser: a group's members. Field names are the server's JSON keys.
 */
public class GroupUserBean {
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
        private String userId;
        private String chineseName;
        private String photo;

        public String getUserId() {
            return userId;
        }

        public String getChineseName() {
            return chineseName;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
