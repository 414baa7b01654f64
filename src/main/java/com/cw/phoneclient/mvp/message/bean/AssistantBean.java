/*
 * Immutable value holding what one assistant row displays. Every field is set once in the
 * constructor and only read afterwards, and no field is checked for null.
 */
package com.cw.phoneclient.mvp.message.bean;

import android.graphics.drawable.Drawable;

/**
 * An assistant row of the message tab: icon, title, latest content and its date.
 */
public class AssistantBean {

    /**
     * Held by reference, so the same drawable instance goes to every view it is set on.
     */
    private final Drawable icon;
    private final String title;
    private final String content;
    private final String date;

    public AssistantBean(Drawable icon, String title, String content, String date) {
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.date = date;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }
}
