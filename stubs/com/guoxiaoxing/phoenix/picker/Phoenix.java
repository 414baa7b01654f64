package com.guoxiaoxing.phoenix.picker;

import com.guoxiaoxing.phoenix.core.listener.ImageLoader;

/**
 * Stand-in for the Phoenix picker's global set-up (com.guoxiaoxing.phoenix, not served): only
 * config().imageLoader(loader), which the app calls; it keeps the loader the picker would use.
 */
public final class Phoenix {

    private static final Phoenix CONFIG = new Phoenix();

    private ImageLoader imageLoader;

    private Phoenix() {
    }

    public static Phoenix config() {
        return CONFIG;
    }

    public Phoenix imageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }
}
