/*
 * Validates the registration form in one click handler, checking in order: an 11-digit phone
 * number; then, for the code button, only starting the countdown; then a code, a non-empty
 * password and a matching repeat. The first check that fails shows its toast and stops. When all
 * checks pass, the screen shows success and closes.
 */
package com.cw.phoneclient.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.widget.view.CountdownView;

/**
 * 注册：没有短信接口，获取验证码只开始倒计时
 */
public final class RegisterActivity extends MyActivity {

    EditText mPhoneView;
    CountdownView mCountdownView;
    EditText mCodeView;
    EditText mPasswordView1;
    EditText mPasswordView2;
    Button mCommitView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View v) {
        if (!mPhoneView.getText().toString().matches("\\d{11}")) {
            toast(R.string.account_phone_error);
        } else if (v == mCountdownView) {
            mCountdownView.start();
        } else if (TextUtils.isEmpty(mCodeView.getText())) {
            toast(R.string.account_code_error);
        } else if (TextUtils.isEmpty(mPasswordView1.getText())) {
            toast(R.string.account_password_error);
        } else if (!mPasswordView1.getText().toString().equals(mPasswordView2.getText().toString())) {
            toast(R.string.account_password_unequal);
        } else {
            toast(R.string.register_success);
            finish();
        }
    }
}
