package com.cw.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture (a path, file or URL) into an ImageView through Glide.
 */
public final class PictureLoader {

    private static final PictureLoader INSTANCE = new PictureLoader();

    public static PictureLoader get() {
        return INSTANCE;
    }

    public void loadImage(ImageView imageView, String path) {
        Glide.with(imageView).load(path).into(imageView);
    }
}
