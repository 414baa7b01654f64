package com.cw.okhttp.coreprogress;

/**
 * Receives byte counts from the progress streams; percent is progress divided by total.
 */
interface ProgressCallback {

    /**
     * this update will be called when progress is changed.
     * when total is -1 or -1.0 Then Progress is unknown.
     *
     * @param progress 进度
     * @param total    总的。如果是-1,然进度未知
     * @param percent   百分比 0-1表示
     */
    void onProgressChanged(long progress, long total, float percent);
}
