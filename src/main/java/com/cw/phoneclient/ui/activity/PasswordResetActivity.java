/*
 * Checks that a new password was typed and that both fields match, then shows a success message
 * and closes. No other screen and no storage are involved.
 */
package com.cw.phoneclient.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;

/**
 * 重置密码：两次输入相同的新密码
 */
public final class PasswordResetActivity extends MyActivity {

    EditText mPasswordView1;
    EditText mPasswordView2;
    Button mCommitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_reset;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View v) {
        if (TextUtils.isEmpty(mPasswordView1.getText())) {
            toast(R.string.account_password_error);
        } else if (!mPasswordView1.getText().toString().equals(mPasswordView2.getText().toString())) {
            toast(R.string.account_password_unequal);
        } else {
            toast(R.string.password_reset_success);
            finish();
        }
    }
}
