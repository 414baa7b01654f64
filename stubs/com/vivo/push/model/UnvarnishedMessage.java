package com.vivo.push.model;

import java.io.Serializable;

/**
 * Stand-in for vivo push's pass-through message.
 */
public class UnvarnishedMessage implements Serializable {

    private final String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
