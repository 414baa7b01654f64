/*
 * Reports an image load's outcome: failure with its cause, or success.
 */
package com.cw.image.strategy;

/**
 * 图片加载回调
 */
public interface ILoadListener {
    void onLoadFailed(Throwable e);
    void onLoadSuccess();
}
