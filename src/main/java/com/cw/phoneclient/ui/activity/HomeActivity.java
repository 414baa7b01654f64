/*
 * Hosts two pages behind two bottom tabs and keeps exactly one of them shown. select hides the
 * current page, shows or adds the requested one, commits at once and moves the tab's selected
 * state. mIndex records the shown page and stops a page from being reselected. Key presses go to
 * the shown page first and reach the activity only when the page does not consume them.
 */
package com.cw.phoneclient.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.ui.fragment.MessageFragment;
import com.cw.phoneclient.ui.fragment.WorkFragment;

/**
 * 首页：工作、消息两个页面，底部栏切换；按键先交给显示的页面
 */
public final class HomeActivity extends MyActivity implements View.OnClickListener {

    /**
     * Page instances are created with the activity and reused. Index 0 pairs with the first tab
     * and index 1 with the second.
     */
    private final MyLazyFragment<?>[] mFragments = {WorkFragment.newInstance(), MessageFragment.newInstance()};
    private View[] mTabs;
    /**
     * Stays -1 until the first select, which initData makes with 0.
     */
    private int mIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        mTabs = new View[]{findViewById(R.id.tv_home_work), findViewById(R.id.tv_home_message)};
        for (View tab : mTabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        select(0);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the first tab selects the second page.
        select(v == mTabs[0] ? 0 : 1);
    }

    /** Shows the page of the tab; a page is added the first time it is shown. */
    private void select(int index) {
        if (index == mIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            transaction.hide(mFragments[mIndex]);
            mTabs[mIndex].setSelected(false);
        }
        if (mFragments[index].isAdded()) {
            transaction.show(mFragments[index]);
        } else {
            transaction.add(R.id.fl_home_container, mFragments[index]);
        }
        // commitNow applies the change immediately, so isAdded is already true the next time this
        // page is selected.
        transaction.commitNow();
        mTabs[index].setSelected(true);
        mIndex = index;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Assumes mIndex is set, which holds once initData has run.
        return mFragments[mIndex].onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
