package com.cw.phoneclient.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class CheckUtil {
    public static final String AUTHS = "com.cw.phoneclient";

    public static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), AUTHS, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }
}
