package com.xuexiang.xupdate.entity;

/**
 * Stand-in for XUpdate's UpdateError (com.xuexiang.xupdate, not served): why a check or download ended
 * without an update, as a code.
 */
public class UpdateError extends Throwable {

    /** The check request failed, or the server answered with an error. */
    public static final int CHECK_NET_REQUEST = 2000;
    /** The server's version is not newer than the installed one. */
    public static final int CHECK_NO_NEW_VERSION = 2004;
    /** The answer is not a version record. */
    public static final int CHECK_PARSE = 2005;
    /** The apk download failed or was cancelled. */
    public static final int DOWNLOAD_FAILED = 4000;

    private final int code;

    public UpdateError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "UpdateError{code=" + code + ", message=" + getMessage() + "}";
    }
}
