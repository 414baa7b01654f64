package com.cw.okhttp;

import java.io.File;

/**
 * 下载回调监听
 */
public interface DownloadResponseListener {
    /* 下载成功 */
    void onSuccess(File file);

    /* 下载失败  */
    void onFailure();

    /* 下载中 */
    void onProgress(long current, long total, boolean isDownloading);
}
