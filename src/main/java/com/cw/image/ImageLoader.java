package com.cw.image;

import android.app.Application;

import com.bumptech.glide.Glide;

/**
 * Sets up image loading (Glide) when the app starts, so the first picture shown does not pay for it.
 */
public final class ImageLoader {

    public static void init(Application application) {
        Glide.get(application);
    }
}
