package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for MiPush's message: a pass-through message or a notification sent to the app.
 */
public class MiPushMessage implements Serializable {

    private final int notifyId;
    private final String title;
    private final String description;
    private final String content;
    private final Map<String, String> extra;

    public MiPushMessage(int notifyId, String title, String description, String content, Map<String, String> extra) {
        this.notifyId = notifyId;
        this.title = title;
        this.description = description;
        this.content = content;
        this.extra = extra;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{" + notifyId + ", " + title + ", " + description + ", " + content + ", " + extra + "}";
    }
}
