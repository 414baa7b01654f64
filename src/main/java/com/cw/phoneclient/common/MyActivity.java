package com.cw.phoneclient.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.cw.base.BaseDialog;
import com.cw.phoneclient.R;
import com.cw.phoneclient.helper.ActivityStackManager;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Base of the app's activities: sets the layout, binds its views, listens to its TitleBar, sets
 * the status bar, then runs initView() and initData().
 */
public abstract class MyActivity extends AppCompatActivity implements OnTitleBarListener {

    private TitleBar mTitleBar;
    private BaseDialog mLoadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().onCreated(this);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        mTitleBar = findTitleBar(findViewById(android.R.id.content));
        if (mTitleBar != null) {
            mTitleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            ImmersionBar bar = ImmersionBar.with(this).statusBarDarkFont(true);
            if (mTitleBar != null) {
                bar.titleBar(mTitleBar);
            }
            bar.init();
        }
        initView();
        initData();
    }

    /** The first TitleBar in the view tree, or null. */
    static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar bar = findTitleBar(group.getChildAt(i));
                if (bar != null) {
                    return bar;
                }
            }
        }
        return null;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /** Whether the status bar is set by this base class (immersive, dark text). */
    public boolean isStatusBarEnabled() {
        return true;
    }

    public MyActivity getActivity() {
        return this;
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        finish();
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {}

    @Override
    public void onRightClick(TitleBar titleBar) {}

    public void startActivityFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    /** Shows a Toast; callable from any thread. */
    public void toast(final CharSequence text) {
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }

    public void toast(@StringRes int id) {
        toast(getText(id));
    }

    public void toast(Object object) {
        toast(String.valueOf(object));
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    /** Shows the loading dialog with the message; callable from any thread. */
    public void showLoading(final String message) {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (mLoadingDialog == null) {
                mLoadingDialog = new BaseDialog(this, R.style.style_dialog);
                mLoadingDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog_loading, null));
            }
            ((TextView) mLoadingDialog.findViewById(R.id.tv_loading_message)).setText(message);
            mLoadingDialog.show();
        });
    }

    /** Hides the loading dialog; callable from any thread. */
    public void showComplete() {
        runOnUiThread(() -> {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        });
    }

    /** Runs the task on the main thread, with the fragment transactions it commits, and waits for it; callable from any thread. */
    public void runOnUiThreadAndWait(Runnable task) {
        FutureTask<Void> request = new FutureTask<>(() -> {
            task.run();
            getSupportFragmentManager().executePendingTransactions();
        }, null);
        runOnUiThread(request);
        try {
            request.get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        ActivityStackManager.getInstance().onDestroyed(this);
        super.onDestroy();
    }
}
