/*
 * Connects PasswordForgetActivity to its layout with ButterKnife: the constructor looks up the
 * phone and code inputs, the countdown view and the commit button, stores them in the activity's
 * fields, and routes clicks on the countdown and commit views to the activity's one onClick
 * method. unbind undoes all of this.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;
import com.cw.widget.view.CountdownView;

public final class PasswordForgetActivity_ViewBinding implements Unbinder {

  private PasswordForgetActivity target;

  private View countdownClickView;

  private View commitClickView;

  public PasswordForgetActivity_ViewBinding(PasswordForgetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PasswordForgetActivity_ViewBinding(final PasswordForgetActivity target, View source) {
    this.target = target;

    View view;
    target.mPhoneView = Utils.findRequiredViewAsType(source, R.id.et_password_forget_phone, "field 'mPhoneView'", EditText.class);
    target.mCodeView = Utils.findRequiredViewAsType(source, R.id.et_password_forget_code, "field 'mCodeView'", EditText.class);
    // A missing id makes findRequiredView throw IllegalStateException quoting the description, and
    // castView throws when the view is not the expected type.
    view = Utils.findRequiredView(source, R.id.cv_password_forget_countdown, "field 'mCountdownView' and method 'onClick'");
    target.mCountdownView = Utils.castView(view, R.id.cv_password_forget_countdown, "field 'mCountdownView'", CountdownView.class);
    countdownClickView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // and onClick receives the clicked view, which is how one method serves both views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_password_forget_commit, "field 'mCommitView' and method 'onClick'");
    target.mCommitView = Utils.castView(view, R.id.btn_password_forget_commit, "field 'mCommitView'", Button.class);
    commitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    PasswordForgetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes unbind one-shot: a second call throws here before touching
    // fields already set to null.
    this.target = null;

    target.mPhoneView = null;
    target.mCodeView = null;
    target.mCountdownView = null;
    target.mCommitView = null;

    countdownClickView.setOnClickListener(null);
    countdownClickView = null;
    commitClickView.setOnClickListener(null);
    commitClickView = null;
  }
}
