/*
 * Wires LoginActivity's views and click handling from the layout. Nine fields are filled by id.
 * Four views (commit button, QQ icon, WeChat icon and forget-password text) get listeners that all
 * forward to target.onClick, so the activity tells them apart by the clicked view. The binder
 * keeps these four views so unbind can detach their listeners after it clears the activity's
 * fields and its own target reference.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Held only so unbind can remove the listeners set here. forgetClickView has no matching field
   * on the activity.
   */
  private View commitClickView;
  private View qqClickView;
  private View wechatClickView;
  private View forgetClickView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.mLogoView = Utils.findRequiredViewAsType(source, R.id.iv_login_logo, "field 'mLogoView'", ImageView.class);
    target.mBodyLayout = Utils.findRequiredViewAsType(source, R.id.ll_login_body, "field 'mBodyLayout'", LinearLayout.class);
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.et_login_phone, "field 'mPhoneView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.et_login_password, "field 'mPasswordView'", EditText.class);
    // Looked up first as a plain View, so the same reference serves both the listener and the
    // Button field. castView throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_login_commit, "field 'mCommitView' and method 'onClick'");
    target.mCommitView = Utils.castView(view, R.id.btn_login_commit, "field 'mCommitView'", Button.class);
    commitClickView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a rapid double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The blank and other views are stored as plain Views, with no cast and no listener.
    target.mBlankView = Utils.findRequiredView(source, R.id.v_login_blank, "field 'mBlankView'");
    target.mOtherView = Utils.findRequiredView(source, R.id.ll_login_other, "field 'mOtherView'");
    view = Utils.findRequiredView(source, R.id.iv_login_qq, "field 'mQQView' and method 'onClick'");
    target.mQQView = view;
    qqClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_wx, "field 'mWeChatView' and method 'onClick'");
    target.mWeChatView = view;
    wechatClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The message names only the method, because this view is bound to no field.
    view = Utils.findRequiredView(source, R.id.tv_login_forget, "method 'onClick'");
    forgetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogoView = null;
    target.mBodyLayout = null;
    target.mPhoneView = null;
    target.mPasswordView = null;
    target.mCommitView = null;
    target.mBlankView = null;
    target.mOtherView = null;
    target.mQQView = null;
    target.mWeChatView = null;

    // Removing the listeners stops these views from holding anonymous listeners that reference the
    // activity.
    commitClickView.setOnClickListener(null);
    commitClickView = null;
    qqClickView.setOnClickListener(null);
    qqClickView = null;
    wechatClickView.setOnClickListener(null);
    wechatClickView = null;
    forgetClickView.setOnClickListener(null);
    forgetClickView = null;
  }
}
