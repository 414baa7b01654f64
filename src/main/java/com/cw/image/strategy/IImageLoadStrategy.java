/*
 * Declares what an image-loading backend must provide: overloads that load a still or GIF image
 * into an ImageView, optionally with a placeholder, a disk-cache strategy, a LoadOption or an
 * ILoadListener, plus calls that clear memory and disk caches and pause or resume requests.
 * Callers pick the overload carrying the settings they need, and defaults for omitted ones are
 * left to each implementation.
 */
package com.cw.image.strategy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载策略接口
 */

public interface IImageLoadStrategy {
    /**
     * The source is typed Object, so which kinds of source are accepted is decided by the
     * implementation.
     */
    void loadImage(ImageView imageView, Object item);

    void loadImage(ImageView imageView, Object item, ILoadListener listener);

    void loadImage(ImageView imageView, Object item, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrategy);

    void loadImage(ImageView imageView, Object item, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrategy, ILoadListener listener);

    void loadImage(ImageView imageView, Object item, DiskCacheStrategyEnum diskCacheStrategy);

    void loadImage(ImageView imageView, Object item, DiskCacheStrategyEnum diskCacheStrategy, ILoadListener listener);

    void loadImage(Context context, String url, ImageView imageView);

    void loadImage(Context context, ImageView iv, String url, int width, int height);

    void loadImage(ImageView imageView, Object item, LoadOption loadOption);

    void loadImage(ImageView imageView, Object item, LoadOption loadOption, ILoadListener listener);

    void loadGridImage(Context context, String url, ImageView imageView);

    void loadAlbumCover(Context context, String url, ImageView imageView);

    /**
     * The GIF overloads mirror the still-image ones one for one, except for the two Context-based
     * url variants.
     */
    void loadGifImage(ImageView imageView, Object object);

    void loadGifImage(ImageView imageView, Object item, ILoadListener listener);

    void loadGifImage(ImageView imageView, Object item, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrategy);

    void loadGifImage(ImageView imageView, Object item, Drawable placeholderDrawable, DiskCacheStrategyEnum diskCacheStrategy, ILoadListener listener);

    void loadGifImage(ImageView imageView, Object item, DiskCacheStrategyEnum diskCacheStrategy);

    void loadGifImage(ImageView imageView, Object item, DiskCacheStrategyEnum diskCacheStrategy, ILoadListener listener);

    void loadGifImage(ImageView imageView, Object item, LoadOption loadOption);

    void loadGifImage(ImageView imageView, Object item, LoadOption loadOption, ILoadListener listener);

    /**
     * clearCache sits beside separate memory and disk clearers, and this contract does not say how
     * they relate.
     */
    void clearCache(Context context);

    void clearMemoryCache(Context applicationContext);

    void clearDiskCache(Context context);

    void resumeRequests(Context context);

    void pauseRequests(Context context);
}
