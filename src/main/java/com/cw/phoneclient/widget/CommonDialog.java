/*
 * Builds a message dialog from a fixed layout and sends both buttons' clicks to one handler. With
 * a listener, the listener gets the pressed view, the dialog and a confirm flag, and it decides
 * whether to dismiss. Without one, either button simply dismisses. setTitle and setCancelVisible
 * return the dialog so they can be chained before show().
 */
package com.cw.phoneclient.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cw.phoneclient.R;

/**
 * A dialog with a title, a message and confirm / cancel buttons; each button reports to the
 * OnCloseListener whether it confirmed.
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    private final OnCloseListener mListener;
    private final TextView mTitleView;
    private final TextView mCancelView;

    public CommonDialog(Context context, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        mListener = listener;
        setContentView(R.layout.dialog_message);
        mTitleView = findViewById(R.id.tv_dialog_title);
        mCancelView = findViewById(R.id.tv_dialog_cancel);
        ((TextView) findViewById(R.id.tv_dialog_message)).setText(content);
        mCancelView.setOnClickListener(this);
        findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
    }

    public CommonDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public CommonDialog setCancelVisible(boolean visible) {
        mCancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // confirm is true for any clicked view other than the cancel button, so the confirm
            // button reports true.
            mListener.onClick(v, this, v != mCancelView);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(View view, Dialog dialog, boolean confirm);
    }
}
