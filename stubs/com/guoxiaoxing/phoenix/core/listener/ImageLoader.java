package com.guoxiaoxing.phoenix.core.listener;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the Phoenix picker's image loader hook (com.guoxiaoxing.phoenix, not served):
 * the picker hands each thumbnail it shows to this loader.
 */
public interface ImageLoader {

    void loadImage(Context context, ImageView imageView, String imagePath, int type);
}
