package com.cw.phoneclient.common;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

/**
 * Base of the app's fragments, hosted by an A. The view is inflated, bound and set up with
 * initView() and initData() once per instance and kept, so a fragment that comes back from the
 * back stack shows the same view without running them again.
 */
public abstract class MyLazyFragment<A extends MyActivity> extends Fragment implements OnTitleBarListener {

    private A mActivity;
    private View mRootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (A) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView != null) {
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
            return mRootView;
        }
        mRootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, mRootView);
        TitleBar titleBar = MyActivity.findTitleBar(mRootView);
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(this);
        }
        if (isStatusBarEnabled()) {
            ImmersionBar bar = ImmersionBar.with(this).statusBarDarkFont(true);
            if (titleBar != null) {
                bar.titleBar(titleBar);
            }
            bar.init();
        }
        initView();
        initData();
        return mRootView;
    }

    public A getAttachActivity() {
        return mActivity;
    }

    protected <V extends View> V findViewById(@IdRes int id) {
        return mRootView.findViewById(id);
    }

    /** Whether the status bar is set by this base class; off by default for fragments. */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /** Key events the host hands on; true when handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void toast(CharSequence text) {
        mActivity.toast(text);
    }

    public void toast(@StringRes int id) {
        mActivity.toast(id);
    }

    public void toast(Object object) {
        mActivity.toast(object);
    }
}
