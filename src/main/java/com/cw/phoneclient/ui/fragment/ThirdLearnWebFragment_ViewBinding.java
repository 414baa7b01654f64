/*
 * Binds the learn_web_view view to the fragment's mWebView field when constructed; unbind sets
 * that field to null and clears the target, so a second unbind throws IllegalStateException.
 */
package com.cw.phoneclient.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.cw.phoneclient.web.view.X5WebView;

public final class ThirdLearnWebFragment_ViewBinding implements Unbinder {
  private ThirdLearnWebFragment target;

  public ThirdLearnWebFragment_ViewBinding(ThirdLearnWebFragment target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.learn_web_view, "field 'mWebView'", X5WebView.class);
  }

  @Override
  public void unbind() {
    ThirdLearnWebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
