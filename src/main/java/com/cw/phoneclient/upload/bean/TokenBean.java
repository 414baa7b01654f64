/*
 * Holds a parsed server reply for Gson: a message, a numeric code and a nested ConfigBean. Gson
 * fills the fields by reflection, matching the outer fields by their Java names and the nested
 * ones by the upper-case keys in their SerializedName annotations. The getters and setters only
 * copy values in and out with no checks, so any key missing from the JSON leaves its field null,
 * or zero for code.
 */
package com.cw.phoneclient.upload.bean;

import com.google.gson.annotations.SerializedName;

public class TokenBean {
    private String msg;
    /**
     * Stays 0 when the reply has no code key, because Gson leaves an absent primitive at its
     * default.
     */
    private int code;
    /**
     * Null when the reply has no config object, and then a chained call such as
     * getConfig().getUploadFileUrl() throws a NullPointerException.
     */
    private ConfigBean config;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    /**
     * Each of the nine fields takes its JSON key from a SerializedName annotation rather than from
     * the field name. A field can therefore be renamed without changing parsing, while editing an
     * annotation string changes which key fills it.
     */
    public static class ConfigBean {
        /**
         * Each annotation names the exact, case-sensitive key that Gson reads; any key in the
         * reply that matches no annotation is ignored.
         */
        @SerializedName("LOCAL_SERVER")
        private String localServer;
        @SerializedName("SET_SERVERINFO_URL")
        private String setServerInfoUrl;
        @SerializedName("LOCAL_SERVER_USERNAME")
        private String localServerUserName;
        @SerializedName("DELETE_FILE_URL")
        private String deleteFileUrl;
        @SerializedName("UPLOAD_FILE_URL")
        private String uploadFileUrl;
        @SerializedName("LOCAL_SERVER_TOKEN")
        private String localServerToken;
        @SerializedName("LOCAL_SERVER_PASSWORD")
        private String localServerPassword;
        @SerializedName("DOWNLOAD_FILE_URL")
        private String downloadFileUrl;
        @SerializedName("GET_SERVERTOKEN_URL")
        private String getServerTokenUrl;


        public String getLocalServer() {
            return localServer;
        }

        public void setLocalServer(String localServer) {
            this.localServer = localServer;
        }

        public String getSetServerInfoUrl() {
            return setServerInfoUrl;
        }

        public void setSetServerInfoUrl(String setServerInfoUrl) {
            this.setServerInfoUrl = setServerInfoUrl;
        }

        public String getLocalServerUserName() {
            return localServerUserName;
        }

        public void setLocalServerUserName(String localServerUserName) {
            this.localServerUserName = localServerUserName;
        }

        public String getDeleteFileUrl() {
            return deleteFileUrl;
        }

        public void setDeleteFileUrl(String deleteFileUrl) {
            this.deleteFileUrl = deleteFileUrl;
        }

        public String getUploadFileUrl() {
            return uploadFileUrl;
        }

        public void setUploadFileUrl(String uploadFileUrl) {
            this.uploadFileUrl = uploadFileUrl;
        }

        public String getLocalServerToken() {
            return localServerToken;
        }

        public void setLocalServerToken(String localServerToken) {
            this.localServerToken = localServerToken;
        }

        public String getLocalServerPassword() {
            return localServerPassword;
        }

        public void setLocalServerPassword(String localServerPassword) {
            this.localServerPassword = localServerPassword;
        }

        public String getDownloadFileUrl() {
            return downloadFileUrl;
        }

        public void setDownloadFileUrl(String downloadFileUrl) {
            this.downloadFileUrl = downloadFileUrl;
        }

        public String getGetServerTokenUrl() {
            return getServerTokenUrl;
        }

        public void setGetServerTokenUrl(String getServerTokenUrl) {
            this.getServerTokenUrl = getServerTokenUrl;
        }
    }
}
