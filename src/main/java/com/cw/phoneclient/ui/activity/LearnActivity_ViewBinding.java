/*
 * Fills LearnActivity's mWebView from the learn_web_view view, looked up by default in the
 * activity's decor view. unbind clears both the field and the stored target.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.cw.phoneclient.web.view.X5WebView;

public class LearnActivity_ViewBinding implements Unbinder {
  private LearnActivity target;

  public LearnActivity_ViewBinding(LearnActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LearnActivity_ViewBinding(LearnActivity target, View source) {
    this.target = target;

    // Throws if no learn_web_view view exists or if it is not an X5WebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.learn_web_view, "field 'mWebView'", X5WebView.class);
  }

  @Override
  public void unbind() {
    LearnActivity target = this.target;
    // A second unbind fails here, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
