/*
 * Arguments come from newInstance and are read in initView, which also starts the download right
 * away. A successful download opens the file through FileOutputActivity and schedules a report on
 * myHandler; when it runs, the host NewWebActivity gets the id as JSON. mCall links the download
 * callbacks with onDestroyView: once it is cancelled, the callbacks neither open the file nor show
 * the error dialog, and the pending report is cleared. Closing from the title bar or from the
 * error dialog notifies the host and then removes the fragment.
 */
package com.cw.phoneclient.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.cw.okhttp.DownloadResponseListener;
import com.cw.okhttp.OkHttpManage;
import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.ui.activity.FileOutputActivity;
import com.cw.phoneclient.ui.activity.NewWebActivity;
import com.cw.phoneclient.util.FileUtils;
import com.cw.phoneclient.util.X5LogUtils;
import com.hjq.bar.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import okhttp3.Call;

/**
 * 功能：文档学习。文件从filePath下载到TBS目录，用系统应用打开，time秒后把id回传给页面
 */
public final class NewLearnDocFragment extends MyLazyFragment<NewWebActivity> {
    private static final String TAG = "NewLearnDocFragment";
    // 文件地址、时间、文件名和id
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ERROR_TIP = "文件下载失败，无法打开。";

    /**
     * Filled from the arguments in initView; they remain null or 0 if none were set.
     */
    private String filePath;
    private int time;
    private String fileName;
    private String id;
    /**
     * Timer for the report; onDestroyView drops whatever is still posted to it.
     */
    private Handler myHandler = new Handler();
    /**
     * Stored so the download can be cancelled in onDestroyView and the callbacks can see the
     * cancel.
     */
    private Call mCall;

    /**
     * Stores the four values in the arguments bundle that initView reads.
     */
    public static NewLearnDocFragment newInstance(String filePath, int time, String fileName, String id) {
        NewLearnDocFragment fragment = new NewLearnDocFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, filePath);
        args.putInt(ARG_PARAM2, time);
        args.putString(ARG_PARAM3, fileName);
        args.putString(ARG_PARAM4, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_learn_doc;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            filePath = getArguments().getString(ARG_PARAM1);
            time = getArguments().getInt(ARG_PARAM2);
            fileName = getArguments().getString(ARG_PARAM3);
            id = getArguments().getString(ARG_PARAM4);
        }
        // The file is written to the host's TBS directory under fileName.
        mCall = OkHttpManage.getInstance().download(filePath, new File(FileUtils.getTBSFileDir(getAttachActivity()), fileName), new DownloadResponseListener() {
            @Override
            public void onSuccess(File file) {
                // A download cancelled by onDestroyView opens nothing and starts no timer.
                if (!mCall.isCanceled()) {
                    openFile(file);
                }
            }

            @Override
            public void onFailure() {
                // No error dialog is shown once the view is gone and the call is cancelled.
                if (!mCall.isCanceled()) {
                    showSystemDialog(ERROR_TIP);
                }
            }

            @Override
            public void onProgress(long current, long total, boolean isDownloading) {
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * 用系统应用打开文件，并开始计时
     */
    private void openFile(File file) {
        X5LogUtils.e(TAG, "文件下载成功：" + file.getPath());
        FileOutputActivity.openFile(getAttachActivity(), file);
        // Milliseconds: a time of 20 fires the report 20000 ms after the file is opened. A time of
        // 0, as with missing arguments, fires it straight away.
        myHandler.postDelayed(runnable, time * 1000);
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        closePage();
    }

    // 计时结束后，将学习结果回传至页面
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            X5LogUtils.e(TAG, "获得积分");
            // The host receives a string such as {"id":"7","type":"1"}; type is fixed at "1".
            getAttachActivity().webFunctionLearnAfterUpdatePage(resultJson(id, "1"));
        }
    };

    @Override
    public void onDestroyView() {
        X5LogUtils.e(TAG, "fragment关闭");
        super.onDestroyView();
        if (mCall != null) {
            mCall.cancel();
        }
        // With null, every pending runnable and message on the handler is removed, so the report
        // cannot fire later.
        myHandler.removeCallbacksAndMessages(null);
    }

    private void closePage() {
        // Notifies the host before removing this fragment through the fragment manager.
        getAttachActivity().learnAfterClose();
        getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Returns the opposite of the base class's status bar setting, where LearnDocFragment
        // keeps it unchanged.
        return !super.isStatusBarEnabled();
    }

    /**
     * 制作json，结果给web
     */
    private String resultJson(String id, String type) {
        JSONObject json = new JSONObject();
        try {
            // If id is null, put removes the key and the JSON holds only type.
            json.put("id", id);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 弹出系统提示，确定后关闭
    private void showSystemDialog(String msg) {
        // Its only button closes the page the way the title bar's left button does.
        new AlertDialog.Builder(getAttachActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePage();
                    }
                })
                .create().show();
    }
}
