package com.cw.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A "send code" button: start() begins a 60 second countdown shown in its text, and it stays
 * disabled until the countdown ends, when its own text comes back.
 */
public class CountdownView extends AppCompatTextView implements Runnable {

    private static final int TOTAL_SECONDS = 60;

    private CharSequence mText;
    private int mSeconds;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the countdown, unless one is running; the screen calls it once the phone is valid. */
    public void start() {
        if (mSeconds == 0) {
            mText = getText();
            mSeconds = TOTAL_SECONDS;
            setEnabled(false);
            run();
        }
    }

    @Override
    public void run() {
        if (mSeconds == 0) {
            setText(mText);
            setEnabled(true);
            return;
        }
        setText(mSeconds + " 秒");
        mSeconds--;
        postDelayed(this, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (removeCallbacks(this)) {
            mSeconds = 0;
            run();
        }
        super.onDetachedFromWindow();
    }
}
