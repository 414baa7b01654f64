/*
 * Builds a message dialog from the dialog_message layout. The Builder's setters fill its text
 * views and return the builder so calls can be chained. Both buttons lead to one onClick, which
 * calls autoDismiss and then tells the OnListener which button was pressed, passing it the dialog.
 * The listener is optional: with none set, a click only calls autoDismiss.
 */
package com.cw.phoneclient.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cw.base.BaseDialog;
import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyDialogFragment;

/**
 * A dialog with a title, a message and confirm / cancel buttons.
 */
public final class MessageDialog {

    public static final class Builder extends MyDialogFragment.Builder<Builder> implements View.OnClickListener {

        private OnListener mListener;
        private final TextView mTitleView;
        private final TextView mMessageView;
        private final TextView mConfirmView;
        private final TextView mCancelView;

        public Builder(FragmentActivity activity) {
            super(activity);
            // Inflated with no parent, so the root's layout attributes have nothing to apply to;
            // setContentView then hands the whole view to the base builder.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
            mTitleView = view.findViewById(R.id.tv_dialog_title);
            mMessageView = view.findViewById(R.id.tv_dialog_message);
            mConfirmView = view.findViewById(R.id.tv_dialog_confirm);
            mCancelView = view.findViewById(R.id.tv_dialog_cancel);
            // The builder itself listens to both buttons, and onClick tells them apart by
            // comparing the clicked view with mConfirmView.
            mConfirmView.setOnClickListener(this);
            mCancelView.setOnClickListener(this);
            setContentView(view);
        }

        public Builder setTitle(CharSequence text) {
            mTitleView.setText(text);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            mMessageView.setText(text);
            return this;
        }

        public Builder setConfirm(CharSequence text) {
            mConfirmView.setText(text);
            return this;
        }

        /** null hides the cancel button. */
        public Builder setCancel(CharSequence text) {
            mCancelView.setText(text);
            // An empty string still shows the button because only null hides it, and a later call
            // with text makes a hidden button visible again.
            mCancelView.setVisibility(text == null ? View.GONE : View.VISIBLE);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Read before autoDismiss runs, so the listener is passed the dialog the click came
            // from.
            BaseDialog dialog = getDialog();
            autoDismiss();
            if (mListener == null) {
                return;
            }
            if (v == mConfirmView) {
                mListener.onConfirm(dialog);
            } else {
                mListener.onCancel(dialog);
            }
        }
    }

    /**
     * Callbacks for the two buttons. Each one runs only after autoDismiss has been called.
     */
    public interface OnListener {

        void onConfirm(BaseDialog dialog);

        void onCancel(BaseDialog dialog);
    }
}
