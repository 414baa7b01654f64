/*
 * Dialog builder that binds ButterKnife-annotated views to the content view and adds toast
 * helpers. Its generic parameter B is the concrete builder subclass, so chained calls keep
 * returning that type.
 */
package com.cw.phoneclient.common;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.cw.base.BaseDialogFragment;
import com.hjq.toast.ToastUtils;

public final class MyDialogFragment {


    public static class Builder<B extends Builder> extends BaseDialogFragment.Builder<B> {


        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        public B setContentView(View view) {
            // Binds this builder's annotated fields before handing the view to the base builder;
            // bound fields stay unset until setContentView is called.
            ButterKnife.bind(this, view);
            return super.setContentView(view);
        }

        public void toast(CharSequence text) {
            ToastUtils.show(text);
        }

        public void toast(@StringRes int id) {
            ToastUtils.show(id);
        }

        /**
         * A CharSequence or int argument resolves to the more specific overloads above at compile
         * time.
         */
        public void toast(Object object) {
            ToastUtils.show(object);
        }
    }

}
