package com.cw.phoneclient.ui.activity;

import android.content.Intent;

import com.cw.phoneclient.util.Base64Util;
import com.cw.phoneclient.util.GsonUtil;
import com.cw.phoneclient.util.SettingSPUtils;
import com.cw.phoneclient.web.bean.CacheBean;
import com.cw.phoneclient.web.interfaces.EPioneerScriptInterface;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

/**
 * The E-Pioneer page (extras "url", "name" and the meeting "data") with EPioneerScriptInterface as its
 * bridge: the page asks for the data, syncs it, and its result goes back as RESULT_OK with "result".
 */
public class SynchronousPioneerActivity extends WebBrowseActivity implements EPioneerScriptInterface.Presenter {

    @Override
    protected void initView() {
        super.initView();
        mWebView.addJavascriptInterface(new EPioneerScriptInterface(this, this), "androidJSBridge");
    }

    @Override
    public void startDataSynchronous() {
        showLoading("数据同步中...");
    }

    @Override
    public void finishDataSynchronous(String string) {
        showComplete();
        setResult(RESULT_OK, new Intent().putExtra("result", string));
        finish();
    }

    @Override
    public void getMeetingData() {
        callPage("nativeFunctionMeetingData", getIntent().getStringExtra("data"));
    }

    /** type 0 stores data and answers with the Base64 of the outcome, type 1 answers with what is stored. */
    @Override
    public void managementCacheData(String string) {
        try {
            CacheBean bean = GsonUtil.gsonToBean(string, CacheBean.class);
            if (bean == null) {
                toast("数据格式出错");
            } else if (bean.getType() == 0) {
                boolean saved = SettingSPUtils.getInstance().putString(bean.getData());
                callPage("nativeFunctionManagementCacheData", Base64Util.setEncryptionBase64(saved ? "{'msg':'success'}" : "{'msg':'save fail'}"));
            } else if (bean.getType() == 1) {
                String data = SettingSPUtils.getInstance().getString();
                callPage("nativeFunctionManagementCacheData", data == null ? " " : data);
            }
        } catch (JsonSyntaxException e) {
            toast("数据格式出错");
        }
    }

    private void callPage(final String function, final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:if(window." + function + "){window." + function + "(" + JSONObject.quote(data) + ")}");
            }
        });
    }
}
