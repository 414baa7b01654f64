/*
 * Checks the phone number and password the user typed, saves them through SpHelper as a JSON user
 * and opens the web login page in WebActivity. The same click handler opens PasswordForgetActivity
 * for the forget link. Every other clicked view gets an unavailable notice. initView and initData
 * do nothing here.
 */
package com.cw.phoneclient.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.web.helpers.SpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号和密码存入网页桥的用户，再打开网页登录页，由页面的 login("") 取回
 */
public final class LoginActivity extends MyActivity {

    ImageView mLogoView;
    LinearLayout mBodyLayout;
    EditText mPhoneView;
    EditText mPasswordView;
    Button mCommitView;
    View mBlankView;
    View mOtherView;
    View mQQView;
    View mWeChatView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_commit) {
            String phone = mPhoneView.getText().toString();
            String password = mPasswordView.getText().toString();
            // The phone number must be exactly 11 digits: 13800000000 passes, while 138-0000-0000
            // or a 12-digit number fails.
            if (!phone.matches("\\d{11}")) {
                toast(R.string.account_phone_error);
                return;
            }
            // Only emptiness is checked, so any non-empty password is accepted.
            if (TextUtils.isEmpty(password)) {
                toast(R.string.account_password_error);
                return;
            }
            // The saved object holds the keys username and password.
            JSONObject user = new JSONObject();
            try {
                user.put("username", phone);
                user.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            new SpHelper(this).setUser(user);
            Intent intent = new Intent(this, WebActivity.class);
            // WebActivity receives the login page address under the url extra.
            intent.putExtra("url", Constants.WEB_LOGIN_URL);
            startActivityFinish(intent);
        } else if (id == R.id.tv_login_forget) {
            startActivity(new Intent(this, PasswordForgetActivity.class));
        } else {
            // QQ、微信登录：没有可用的服务
            toast(R.string.login_other_unavailable);
        }
    }
}
