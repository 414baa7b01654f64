/*
 * Connects PasswordResetActivity to its layout with ButterKnife: two password inputs and the
 * commit button are looked up and stored in the activity, and button clicks go through a
 * debouncing listener to the activity's onClick. unbind clears those fields and the listener.
 */
package com.cw.phoneclient.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cw.phoneclient.R;

public final class PasswordResetActivity_ViewBinding implements Unbinder {

  private PasswordResetActivity target;

  private View commitClickView;

  /**
   * The decor view is the search root, so the content view must already be set; a missing id
   * throws IllegalStateException.
   */
  public PasswordResetActivity_ViewBinding(PasswordResetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PasswordResetActivity_ViewBinding(final PasswordResetActivity target, View source) {
    this.target = target;

    View view;
    target.mPasswordView1 = Utils.findRequiredViewAsType(source, R.id.et_password_reset_password1, "field 'mPasswordView1'", EditText.class);
    target.mPasswordView2 = Utils.findRequiredViewAsType(source, R.id.et_password_reset_password2, "field 'mPasswordView2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_password_reset_commit, "field 'mCommitView' and method 'onClick'");
    target.mCommitView = Utils.castView(view, R.id.btn_password_reset_commit, "field 'mCommitView'", Button.class);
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
    PasswordResetActivity target = this.target;
    // Taking and nulling target up front makes a second unbind throw instead of failing on the
    // already-null commitClickView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPasswordView1 = null;
    target.mPasswordView2 = null;
    target.mCommitView = null;

    commitClickView.setOnClickListener(null);
    commitClickView = null;
  }
}
