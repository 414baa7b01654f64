/*
 * Binds LearnWebFragment's web view: the constructor finds R.id.learn_web_view under the given
 * root and stores it in mWebView, and unbind clears it again.
 */
package com.cw.phoneclient.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.cw.phoneclient.web.view.X5WebView;

public final class LearnWebFragment_ViewBinding implements Unbinder {
    private LearnWebFragment target;

    public LearnWebFragment_ViewBinding(LearnWebFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // is not an X5WebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.learn_web_view, "field 'mWebView'", X5WebView.class);
    }

    @Override
    public void unbind() {
        LearnWebFragment target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;
    }
}
