/*
 * Shows one level of an organization tree inside PeopleAddressActivity and lists the departments
 * and people it holds. With no arguments the level is the root. Tapping a non-leaf item pushes a
 * new instance of this fragment onto the back stack, carrying that item's label and id. The
 * activity owns two pieces of shared state: a breadcrumb list, to which each level's initView adds
 * one entry and from which each pop path removes entries, and a set of selected people. Loaded
 * items are marked when their id is in that set, and the title bar's right button adds or removes
 * every item in the list. initView builds the adapters that the request callbacks later fill.
 */
package com.cw.phoneclient.address.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkUtil;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.activity.PeopleAddressActivity;
import com.cw.phoneclient.address.adapter.MyAddressTopAdapter;
import com.cw.phoneclient.address.adapter.MyOrganizationAdapter;
import com.cw.phoneclient.address.bean.AdressCompanyListBean;
import com.cw.phoneclient.address.bean.DataBean;
import com.cw.phoneclient.address.bean.OrganizationDataBean;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.widget.RecycleViewDivider;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

public final class CompanyAddressFragment extends MyLazyFragment<PeopleAddressActivity> implements MyOrganizationAdapter.OnItemClickListener {

    @BindView(R.id.fragment_company_title)
    TitleBar titleBar;
    @BindView(R.id.rv_parts)
    RecyclerView rvParts;
    @BindView(R.id.fragment_company_tv_warn)
    TextView fragmentCompanyTvWarn;
    @BindView(R.id.fragment_company_recycler)
    RecyclerView mRecyclerView;
    private static final String TAG = "CompanyOrganizationFrag";
    private MyOrganizationAdapter organizationAdapter;
    private static final int MY_LIVE_MODE_CHECK = 0;
    private static final int MY_LIVE_MODE_EDIT = 1;
    /**
     * Stays at MY_LIVE_MODE_CHECK in this class and is passed to the adapter once, in initView.
     */
    private int mEditMode;
    private List<OrganizationDataBean.ListBean> myList;
    /**
     * The activity's breadcrumb list, shared by every level, so adding and removing here changes
     * what all levels see.
     */
    private ArrayList<AdressCompanyListBean> topListBeans;
    /**
     * Level name; the default "组织架构" makes initData request the root with an empty parameter
     * instead of a department id.
     */
    private String key;
    /**
     * Department id from the arguments; it stays 0 when there are none.
     */
    private int value;
    private MyAddressTopAdapter topAdapter;
    /**
     * Right-button toggle state; setSelectedItem can also set it when every loaded item is already
     * selected.
     */
    private boolean isSelectAll;
    /**
     * Set per instance, so setSelectedItem marks at most one non-leaf item as first over this
     * fragment's lifetime.
     */
    private boolean isFirst = false;

    public static CompanyAddressFragment newInstance() {
        return new CompanyAddressFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company_organization;
    }

    public CompanyAddressFragment() {
        organizationAdapter = null;
        mEditMode = MY_LIVE_MODE_CHECK;
        myList = new ArrayList<>();
        key = "组织架构";
        isSelectAll = false;
    }

    @Override
    protected void initView() {
        // Only child levels created by jumpItemChildPage carry arguments; a missing "name" leaves
        // key null, which the title fallback below handles.
        if (getArguments() != null) {
            value = getArguments().getInt("id");
            key = getArguments().getString("name");
            Log.e("ss", "key="+key + "-id" + value);
        }
        // Each level's initView replaces the activity listener, so a hardware back drops the last
        // crumb and pops one back-stack entry.
        getAttachActivity().setListener(new PeopleAddressActivity.OnBackPressClickListener() {
            @Override
            public void onBackPressClickListener() {
                topListBeans.remove(topListBeans.size()-1);
                getAttachActivity().getSupportFragmentManager().popBackStack();
            }
        });
        titleBar.setLeftIcon(R.drawable.title_bar_back);
        if (key != null && !key.equals("")) {
            titleBar.setTitle(key);
        }else {
            titleBar.setTitle("组织架构");
        }
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                // With a single back-stack entry the activity's own back handling runs; deeper
                // levels pop themselves through backToFrontPage.
                if (getAttachActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    getAttachActivity().onBackPressed();
                }else {
                    backToFrontPage();
                }
            }

            @Override
            public void onTitleClick(TitleBar titleBar) {

            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                selectAll();
            }
        });
        organizationAdapter = new MyOrganizationAdapter(getAttachActivity());
        organizationAdapter.setOnItemClickListener(this);
        organizationAdapter.setEditMode(mEditMode);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        //设置 item 分割线
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                getAttachActivity(),LinearLayoutManager.HORIZONTAL,2,120, getResources().getColor(R.color.divider)));

        mRecyclerView.setAdapter(organizationAdapter);
        // Must be fetched before updateAdapter, which appends this level's crumb to it.
        topListBeans = getAttachActivity().getTopListBeans();
        topAdapter = new MyAddressTopAdapter(getAttachActivity());
        setTopListAdapter(topAdapter);
        updateAdapter();
    }

    @Override
    protected void initData() {
        // A null key also takes the root request.
        if (key != null && !key.equals("组织架构")) {
            requestOrganizationData(value);
        }else {
            requestOrganizationData("","");
        }
    }



    /**
     * Appends this level's crumb, then gives count 1 to every entry except the last, which gets 0.
     * Example: [组织架构, 部门A] yields counts 1 and 0. Since the add runs first, the size is at least
     * 1, so a single entry reaches the else branch and gets 0.
     */
    private void updateAdapter() {
        AdressCompanyListBean bean = new AdressCompanyListBean();
        bean.setName(key);
        topListBeans.add(bean);
        if (topListBeans.size() <= 0 || topListBeans.size() > 1) {
            for (int i=0;i<topListBeans.size();i++){
                if (i == topListBeans.size()-1) {
                    topListBeans.get(i).setCount(0);
                }else {
                    topListBeans.get(i).setCount(1);
                }
            }
        }else {
            topListBeans.get(0).setCount(0);
        }
        topAdapter.notifyAdapter(topListBeans, false);
    }

    /**
     * Title-bar back for nested levels.
     */
    private void backToFrontPage() {
        Log.e("======", "已经移除"+key);
        // Only the last entry, this level's, is removed, so a same-named level above it stays.
        Iterator<AdressCompanyListBean> it = topListBeans.iterator();
        while(it.hasNext()){
            AdressCompanyListBean crumb = it.next();
            // The last crumb is removed only when its name equals key; otherwise no crumb is
            // removed, but the pop below still runs.
            if(crumb.getName().equals(key) && !it.hasNext()){
                it.remove();
                Log.e("======", crumb.getName() + "已经移除");
            }
        }
        getAttachActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    @Override
    public void onLongClick(int position) {

    }


    /**
     * Root request, called from initData with ("",""). A code of 0 replaces myList, marks already
     * selected items and hands the list to the adapter. Any other code hides the list and shows
     * the server message in the warning text.
     */
    private void requestOrganizationData(String paramName,String paramValue) {

        OkUtil.newBuilder().url(Constants.GET_USER_TREE).addParam(paramName, paramValue).post().build().enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
            @Override
            public void onSuccess(OrganizationDataBean organizationDataBean) {
                Log.e(TAG,organizationDataBean.toString());
                if (organizationDataBean.getCode() == 0) {
                    // setSelectedItem changes these items in place before the adapter receives
                    // them.
                    myList = organizationDataBean.getList();
                    setSelectedItem(myList);
                    organizationAdapter.notifyAdapter(myList,false);
                }else {
                    // These view changes are posted to the UI thread.
                    getAttachActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setVisibility(View.GONE);
                            fragmentCompanyTvWarn.setVisibility(View.VISIBLE);
                            fragmentCompanyTvWarn.setText(organizationDataBean.getMsg());
                            getAttachActivity().handleResult(getAttachActivity().resultJson(organizationDataBean.getMsg(), organizationDataBean.getCode()));                                                                                }
                    });

                }
            }

            @Override
            public void onError(int responseCode) {
                // Both error paths only report to the activity; the list and the warning view stay
                // as they are.
                getAttachActivity().handleResult(getAttachActivity().resultJson("请求数据错误，错误码："+responseCode, -1));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                getAttachActivity().handleResult(getAttachActivity().resultJson("请求数据失败", -1));
            }
        });
    }

    /**
     * Same handling as the root request, but the tree is requested for one department through the
     * "deptId" parameter.
     */
    private void requestOrganizationData(int deptId) {

        OkUtil.newBuilder().url(Constants.GET_USER_TREE).addParam("deptId", deptId).post().build().enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
            @Override
            public void onSuccess(OrganizationDataBean organizationDataBean) {
                Log.e(TAG,organizationDataBean.toString());
                if (organizationDataBean.getCode() == 0) {
                    myList = organizationDataBean.getList();
                    setSelectedItem(myList);
                    organizationAdapter.notifyAdapter(myList,false);
                }else {
                    getAttachActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.setVisibility(View.GONE);
                            fragmentCompanyTvWarn.setVisibility(View.VISIBLE);
                            fragmentCompanyTvWarn.setText(organizationDataBean.getMsg());
                            getAttachActivity().handleResult(getAttachActivity().resultJson(organizationDataBean.getMsg(), organizationDataBean.getCode()));                                                                                }
                    });

                }
            }

            @Override
            public void onError(int responseCode) {
                getAttachActivity().handleResult(getAttachActivity().resultJson("请求数据错误，错误码："+responseCode, -1));
            }

            @Override
            public void onFailure(Call call, IOException e) {
                getAttachActivity().handleResult(getAttachActivity().resultJson("请求数据失败", -1));
            }
        });
    }

    /**
     * Toggles selection of every item in the adapter's list and mirrors each change into the
     * activity's selected set. Example: with 3 items and isSelectAll false, all 3 are selected and
     * added; pressing again deselects and deletes all 3. An empty list or a null adapter changes
     * nothing, including the flag.
     */
    private void selectAll() {
        if (organizationAdapter != null) {
            if (organizationAdapter.getMyList().size() != 0) {
                if (!isSelectAll) {
                    for (OrganizationDataBean.ListBean bean : organizationAdapter.getMyList()) {
                        bean.setSelect(true);
                        getAttachActivity().addSelectedData(bean);
                    }
                    isSelectAll = true;
                }else {
                    for (OrganizationDataBean.ListBean bean : organizationAdapter.getMyList()) {
                        bean.setSelect(false);
                        getAttachActivity().deleteSelectedData(bean);
                    }
                    isSelectAll = false;
                }
                // Redraws every row so the new select flags show.
                organizationAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 设置子界面的item全部或者部分选中
     */
    private void setSelectedItem(List<OrganizationDataBean.ListBean> list) {
        // Across loads, only the first non-leaf item this instance sees gets the first flag.
        for (OrganizationDataBean.ListBean item : list) {
            if (!isFirst) {
                if (!item.isLeaf()) {
                    isFirst = true;
                    item.setFirst(true);
                    Log.e(TAG,"model:"+item.getLabel() + item.isFirst());
                }
            }
        }
        // set holds the activity-wide selection, and items are marked where
        // their id matches.
        Set<DataBean> set = getAttachActivity().getMyList();
        // Counts matching (selected, item) pairs.
        int selected = 0;
        for (DataBean bean : set) {
            for (OrganizationDataBean.ListBean item : list) {
                if (item.getId().equals(bean.getId())) {
                    item.setSelect(true);
                    selected++;
                }
            }
        }
        // The matches within this list are compared with its size. A non-empty selection that
        // covers every item sets isSelectAll, and nothing here resets it to false.
        if (selected == list.size()) {
            if (set.size() != 0) {
                isSelectAll = true;
            }
        }
    }

    /**
     * 动态设置头部标题
     */
    private void setTopListAdapter(MyAddressTopAdapter topAdapter) {
        // Breadcrumbs scroll horizontally.
        LinearLayoutManager manager = new LinearLayoutManager(getAttachActivity(), RecyclerView.HORIZONTAL, false);
        rvParts.setLayoutManager(manager);
        rvParts.setAdapter(topAdapter);
        topAdapter.setOnItemClickListener(new MyAddressTopAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, List<AdressCompanyListBean> topListBeans) {
                // Turns the tapped crumb's 0-based position into the number of levels to keep.
                jumpTopFragment(position+1);
            }
        });
    }

    /**
     * 点击头部标题跳转相应界面
     */
    private void jumpTopFragment(int count) {
        // Pops size - count back-stack entries and removes one trailing crumb for each. Example:
        // with 3 entries and the first crumb tapped, count is 1, so 2 entries and 2 crumbs go.
        // When count is at least size, nothing happens.
        int size=getActivity().getSupportFragmentManager().getBackStackEntryCount();
        for (int i = 0;i<size-count;i++) {
            topListBeans.remove(topListBeans.size()-1);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * 点击item跳转到子界面
     */
    private void jumpItemChildPage(String name,int id) {
        // Replaces the frame's content with a new level and adds it to the back stack under
        // "company", so popping returns to this level.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        CompanyAddressFragment fragment = new CompanyAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name",name);
        bundle.putInt("id",id);
        fragment.setArguments(bundle);
        transaction.replace(R.id.people_select_frame,fragment);
        // Adding to the back stack is what lets the pop paths return here.
        transaction.addToBackStack("company");
        transaction.commit();
    }

    @Override
    public void onItemClickListener(int position, List<OrganizationDataBean.ListBean> myList) {
        OrganizationDataBean.ListBean bean = myList.get(position);
        // Non-leaf items open a child level; Integer.parseInt throws NumberFormatException when
        // the id is not a decimal integer.
        if (!bean.isLeaf()) {
            Log.e(TAG,"切换界面");
            jumpItemChildPage(bean.getLabel(), Integer.parseInt(bean.getId()));
        }else {
            Log.e(TAG,"展示详细信息");
        }


    }

    @Override
    public void onItemSelectListener(int position, List<OrganizationDataBean.ListBean> myList) {
        // Shows only a toast; the activity's selected set is left unchanged.
        OrganizationDataBean.ListBean bean = myList.get(position);
        toast("展示详细信息");


    }
}
