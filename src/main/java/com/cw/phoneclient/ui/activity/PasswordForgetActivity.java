/*
 * Validates the forgot-password form in one click handler. The phone check runs first on every
 * click, so neither the code button nor the next step works with a wrong number. The code button
 * only starts its countdown. Any other click with a non-empty code moves on to
 * PasswordResetActivity.
 */
package com.cw.phoneclient.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.widget.view.CountdownView;

/**
 * 忘记密码：手机号和验证码，下一步重置密码
 */
public final class PasswordForgetActivity extends MyActivity {

    EditText mPhoneView;
    EditText mCodeView;
    CountdownView mCountdownView;
    Button mCommitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_forget;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View v) {
        // Exactly 11 digits are required, for example 13800000000.
        if (!mPhoneView.getText().toString().matches("\\d{11}")) {
            toast(R.string.account_phone_error);
        } else if (v == mCountdownView) {
            mCountdownView.start();
        } else if (TextUtils.isEmpty(mCodeView.getText())) {
            toast(R.string.account_code_error);
        } else {
            startActivityFinish(new Intent(this, PasswordResetActivity.class));
        }
    }
}
