package com.vivo.push.util;

/**
 * Stand-in for vivo push's initialise failure.
 */
public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
