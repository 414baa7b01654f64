/*
 * Turns progress calls from any thread into callbacks posted to the main thread through one
 * Handler. It posts a start on the first call, a change with a speed on every call, and a finish
 * once progress reaches a known total.
 */
package com.cw.okhttp.coreprogress;

import android.os.Handler;
import android.os.Looper;

/**
 * Progress of a body, reported on the main thread: start once, then each change, then finish.
 */
public abstract class ProgressUIListener implements ProgressCallback {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean started;
    private long startTime;

    @Override
    public void onProgressChanged(final long progress, final long total, final float percent) {
        // started is never cleared, so an instance reports start only once over its lifetime.
        if (!started) {
            started = true;
            startTime = System.currentTimeMillis();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onUIProgressStart(total);
                }
            });
        }
        // Clamped to at least 1 ms so an early call cannot divide by zero; for example, 500000
        // bytes after 2000 ms gives 250000 bytes per second.
        long elapsed = Math.max(System.currentTimeMillis() - startTime, 1);
        // bytes per second
        final float speed = progress * 1000f / elapsed;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(progress, total, percent, speed);
                // A total of -1 (unknown) never meets this test, so finish is not reported then.
                if (total >= 0 && progress == total) {
                    onUIProgressFinish();
                }
            }
        });
    }

    public void onUIProgressStart(long totalBytes) {
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
