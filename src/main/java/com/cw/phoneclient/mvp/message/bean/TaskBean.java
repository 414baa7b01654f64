package com.cw.phoneclient.mvp.message.bean;

import android.graphics.drawable.Drawable;

/**
 * A task tile of the message tab: icon, title and a third line (empty for none).
 */
public class TaskBean {

    private final Drawable icon;
    private final String title;
    private final String third;

    public TaskBean(Drawable icon, String title, String third) {
        this.icon = icon;
        this.title = title;
        this.third = third;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getThird() {
        return third;
    }
}
