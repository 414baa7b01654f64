/*
 * Fills LearnWebActivity's mWebView from the learn_web_view view, found by default in the
 * activity's decor view. unbind clears the field and the stored target.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.cw.phoneclient.web.view.X5WebView;

public class LearnWebActivity_ViewBinding implements Unbinder {
  private LearnWebActivity target;

  public LearnWebActivity_ViewBinding(LearnWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LearnWebActivity_ViewBinding(LearnWebActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an X5WebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.learn_web_view, "field 'mWebView'", X5WebView.class);
  }

  @Override
  public void unbind() {
    LearnWebActivity target = this.target;
    // Calling unbind a second time throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
