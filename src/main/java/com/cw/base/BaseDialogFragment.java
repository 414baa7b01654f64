/*
 * A fluent builder for the app's dialogs. Its setters return this cast to B, so a subclass's chain
 * keeps its own type. create() builds a BaseDialog in R.style.style_dialog holding the content
 * view, and show() creates the dialog and then shows it.
 */
package com.cw.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cw.phoneclient.R;

/**
 * Base of the app's dialog builders.
 */
public final class BaseDialogFragment {

    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder> {

        private final FragmentActivity mActivity;
        private View mContentView;
        private boolean mAutoDismiss = true;
        /**
         * Null until create() runs; each create() replaces it with a new dialog.
         */
        private BaseDialog mDialog;

        public Builder(FragmentActivity activity) {
            mActivity = activity;
        }

        public FragmentActivity getActivity() {
            return mActivity;
        }

        public B setContentView(View view) {
            mContentView = view;
            return (B) this;
        }

        /** When true (the default), a click on a dialog button also dismisses the dialog. */
        public B setAutoDismiss(boolean dismiss) {
            mAutoDismiss = dismiss;
            return (B) this;
        }

        public BaseDialog getDialog() {
            return mDialog;
        }

        /**
         * A setContentView() call made after this reaches only the next create().
         */
        public BaseDialog create() {
            mDialog = new BaseDialog(mActivity, R.style.style_dialog);
            mDialog.setContentView(mContentView);
            return mDialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /** A button's click: dismisses first when auto-dismiss is on. */
        protected void autoDismiss() {
            // Before create() runs there is no dialog to close, so the call does nothing.
            if (mAutoDismiss && mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
