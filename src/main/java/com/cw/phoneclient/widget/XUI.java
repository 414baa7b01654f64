package com.cw.phoneclient.widget;

import android.app.Application;

/**
 * Set-up of the app's own widgets: keeps the application they take resources from.
 */
public final class XUI {

    private static Application sApplication;

    private XUI() {}

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
