package com.huawei.hms.common;

/**
 * Stand-in for the Huawei push SDK's failure.
 */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
