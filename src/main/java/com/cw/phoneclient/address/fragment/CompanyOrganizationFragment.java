/*
 * Shows one level of a tree of departments and people inside the people-selection activity, with a
 * horizontal breadcrumb row above the list of that level's rows. Each level is a new instance of
 * this fragment, put in the activity's frame by replace and added to the back stack with the
 * level's name and id as arguments, and initData fetches that level's rows from the user-tree
 * endpoint. The breadcrumb list and the set of selected people belong to the host activity and are
 * shared by every level, so opening a level appends a crumb and each way back removes crumbs as it
 * pops. Selections made by row toggles or by the right title action are written both to the row
 * beans and to the activity's set.
 */
package com.cw.phoneclient.address.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkUtil;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.activity.PeopleToSelectActivity;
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

/**
 * Receives the row adapter's callbacks: a tap on a non-leaf row opens the next level, and a select
 * toggle changes one row's selection.
 */
public final class CompanyOrganizationFragment extends MyLazyFragment<PeopleToSelectActivity>
        implements MyOrganizationAdapter.OnItemClickListener{

    private static final String TAG = "CompanyOrganizationFrag";
    @BindView(R.id.fragment_company_title)
    TitleBar titleBar;
    @BindView(R.id.rv_parts)
    RecyclerView rvParts;
    @BindView(R.id.fragment_company_tv_warn)
    TextView fragmentCompanyTvWarn;
    @BindView(R.id.fragment_company_recycler)
    RecyclerView mRecyclerView;

    private MyOrganizationAdapter organizationAdapter = null;// 适配器
    private int mEditMode = MY_LIVE_MODE_CHECK;
    private List<OrganizationDataBean.ListBean> myList = new ArrayList<>();
    private static final int MY_LIVE_MODE_CHECK = 0;
    private static final int MY_LIVE_MODE_EDIT = 1;
    /**
     * Level name: its default is the root label, which initView shows as the title and initData
     * tests to choose the root request, and the value also becomes this level's breadcrumb text.
     */
    private String key = "组织架构";
    /**
     * Same list object as the activity's breadcrumbs, taken in initView; every level adds to it
     * and removes from it.
     */
    private ArrayList<AdressCompanyListBean> topListBeans;
    private MyAddressTopAdapter topAdapter;
    /**
     * Department id from the "id" argument; it stays 0 when the fragment was created without
     * arguments.
     */
    private int value;//id
    /**
     * Direction of the right title action: false means the next use selects every row of this
     * level, true means it clears them; setSelectedItem can also turn it on.
     */
    private boolean isSelectAll = false;
    /**
     * Per instance, so setSelectedItem marks at most one row of this level as first, even across
     * repeated loads.
     */
    private boolean isFirst = false;

    public static CompanyOrganizationFragment newInstance() {
        return new CompanyOrganizationFragment();
    }


    public CompanyOrganizationFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_company_organization;
    }

    @Override
    protected void initView() {
        // The root level comes from newInstance with no arguments, so value and key keep their
        // defaults; getString gives null when "name" is missing, which the title check and
        // initData both treat as the root.
        if (getArguments() != null){
            value = getArguments().getInt("id");
            key = getArguments().getString("name");
            Log.e("ss","key="+key+"-id"+value);
        }
        // Sets the activity's back-press listener to this level's, so the newest level handles the
        // system back key; it drops the last crumb before popping so the crumb list shrinks along
        // with the back stack.
        getAttachActivity().setListener(new PeopleToSelectActivity.OnBackPressClickListener() {
            @Override
            public void onBackPressClickListener() {
                //移除最后一项
                topListBeans.remove(topListBeans.size()-1);
                getAttachActivity().getSupportFragmentManager().popBackStack();
            }
        });
        //titleBar参数设置
        titleBar.setLeftIcon(R.drawable.title_bar_back);
        if (key == null || key.equals("")){
            titleBar.setTitle("组织架构");
        }else{
            titleBar.setTitle(key);
        }

        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(TitleBar titleBar) {
                //退出
               backToFrontPage();
            }

            @Override
            public void onTitleClick(TitleBar titleBar) {

            }

            @Override
            public void onRightClick(TitleBar titleBar) {
                selectAll();
            }
        });

        // Rows are shown in edit mode so each row carries a select toggle that reports to
        // onItemSelectListener.
        organizationAdapter = new MyOrganizationAdapter(getAttachActivity());// 建立适配器
        organizationAdapter.setOnItemClickListener(this);
        organizationAdapter.setEditMode(MY_LIVE_MODE_EDIT);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
        mRecyclerView.addItemDecoration(new RecycleViewDivider(getAttachActivity(), LinearLayoutManager.HORIZONTAL, 2,120,
                 getResources().getColor(R.color.divider)));
        mRecyclerView.setAdapter(organizationAdapter);
        // Must be assigned before updateAdapter, which appends to this list.
        topListBeans = getAttachActivity().getTopListBeans();
        topAdapter = new MyAddressTopAdapter(getAttachActivity());
        setTopListAdapter(topAdapter);
        updateAdapter();
    }


    @Override
    protected void initData() {
        // The root level posts an empty parameter name and value; any other level posts its own
        // department id, e.g. a level opened from a row with id "12" posts deptId=12.
        if (key == null || key.equals("组织架构")){
            requestOrganizationData("","");
        }else{
            requestOrganizationData(value);
        }
    }


    /**
     *  添加当前层级名称到顶部适配器
      */
    private void updateAdapter() {

        // Appends this level's crumb, then gives every crumb count 1 except the last, which gets
        // 0; e.g. with three crumbs the counts become 1, 1, 0, and a lone crumb just gets 0.
        AdressCompanyListBean crumb = new AdressCompanyListBean();
        crumb.setName(key);
        topListBeans.add(crumb);
        if (topListBeans.size()>0 && topListBeans.size()<=1){
            topListBeans.get(0).setCount(0);
        }else{
            for (int i =0;i<topListBeans.size();i++){
                if (i == topListBeans.size()-1){
                    topListBeans.get(i).setCount(0);
                }else{
                    topListBeans.get(i).setCount(1);
                }
            }
        }

         topAdapter.notifyAdapter(topListBeans,false);
    }

    /**
     * Removes the last breadcrumb, this level's, so same-named levels elsewhere in the path stay.
     */
    private void backToFrontPage() {

        Log.e("======","已经移除"+key);
        // Only the last crumb can be removed, and only when its name equals key; if it differs, no
        // crumb is removed but the back stack is still popped.
        Iterator<AdressCompanyListBean> it = topListBeans.iterator();
        while(it.hasNext()){
            AdressCompanyListBean crumb = it.next();
            if(crumb.getName().equals(key) && !it.hasNext()){
                it.remove();
                Log.e("======",crumb.getName()+"已经移除");
            }
        }
        getAttachActivity().getSupportFragmentManager().popBackStack();//弹出单层级
    }

    @Override
    public boolean isStatusBarEnabled() {
        return !super.isStatusBarEnabled();
    }

    /**
     * 按给定参数请求组织架构数据
     * @param paramName 参数名
     * @param paramValue 参数值
     */
    private void requestOrganizationData(String paramName, String paramValue) {

        // Posts with the activity's token. On code 0 the returned list replaces myList, is marked
        // against the current selections and is handed to the adapter; any other code hides the
        // list and shows the server's message in the warning text instead.
        OkUtil.newBuilder().url(Constants.GET_USER_TREE)
                .addParam(paramName,paramValue)
                .post()
                .build()
                .enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
                    @Override
                    public void onSuccess(OrganizationDataBean organizationDataBean) {
                        Log.e(TAG,organizationDataBean.toString());
                        if (organizationDataBean.getCode()==0){
                            myList = organizationDataBean.getList();
                            setSelectedItem(myList);
                            organizationAdapter.notifyAdapter(myList,false);
                        }else{
                            getAttachActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.setVisibility(View.GONE);
                                    fragmentCompanyTvWarn.setVisibility(View.VISIBLE);
                                    fragmentCompanyTvWarn.setText(organizationDataBean.getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorId) {
                        // The error code is appended to the toast text; a transport failure in
                        // onFailure gets a fixed message without detail.
                        toast("请求数据错误，错误码："+errorId);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("请求数据失败");
                    }
                });
    }

    /**
     * 根据部门id请求数据
     * @param deptId 部门id
     */
    private void requestOrganizationData( int deptId) {

        // Handled exactly like the string-parameter request; only the posted parameter differs,
        // here deptId as an int.
        OkUtil.newBuilder().url(Constants.GET_USER_TREE)
                .addParam("deptId",deptId)
                .post()
                .build()
                .enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
                    @Override
                    public void onSuccess(OrganizationDataBean organizationDataBean) {
                        Log.e(TAG,organizationDataBean.toString());
                        if (organizationDataBean.getCode()==0){
                            myList = organizationDataBean.getList();
                            setSelectedItem(myList);
                            organizationAdapter.notifyAdapter(myList,false);
                        }else{
                            getAttachActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRecyclerView.setVisibility(View.GONE);
                                    fragmentCompanyTvWarn.setVisibility(View.VISIBLE);
                                    fragmentCompanyTvWarn.setText(organizationDataBean.getMsg());
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorId) {
                        toast("请求数据错误，错误码："+errorId);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("请求数据失败");
                    }
                });
    }

    /**
     * Right title action: returns at once when the adapter is missing or holds no rows; otherwise
     * sets every row to the opposite of isSelectAll, adds each to or removes each from the
     * activity's set, flips the flag and redraws.
     */
    private void selectAll() {

        if (organizationAdapter != null ){

            if (organizationAdapter.getMyList().size() == 0){
                return;
            }
        }else{
            return;
        }

        if (!isSelectAll){
            for (OrganizationDataBean.ListBean bean:organizationAdapter.getMyList()){
                bean.setSelect(true);
                getAttachActivity().addSelectedData(bean);
            }
            isSelectAll = true;
        }else{
            for (OrganizationDataBean.ListBean bean:organizationAdapter.getMyList()){
                bean.setSelect(false);
                getAttachActivity().deleteSelectedData(bean);
            }
            isSelectAll = false;
        }
        organizationAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on every successful load before the rows are shown: it marks the first non-leaf row,
     * then sets select on each row whose id matches an entry in the activity's selection set.
     */
    private void setSelectedItem(List<OrganizationDataBean.ListBean> myList) {
        //标记第一个非叶子节点
        for (OrganizationDataBean.ListBean model: myList) {
              // Once a non-leaf row is marked, isFirst stays true and the rest of the loop marks
              // nothing.
              if (!isFirst){
                  if (!model.isLeaf()){
                      isFirst = true;
                      model.setFirst(true);
                      Log.e(TAG,"model:"+model.getLabel()+model.isFirst());
                  }
              }
        }

        Set<DataBean> set = getAttachActivity().getMyList();
        Iterator<DataBean> it = set.iterator();
        // Worked case: a level of 4 rows whose 4 ids are all among 6 selected entries gives
        // selected = 4 = size, so select-all switches on and the next title tap clears them.
        int selected = 0;
        while (it.hasNext()){
            DataBean tmp = it.next();
            for (OrganizationDataBean.ListBean model: myList) {

                if (model.getId().equals(tmp.getId())){
                    model.setSelect(true);
                    selected++;
                }
            }
        }

        // The matches on this level are compared with its size. The flag is set here but never
        // cleared.
        if (selected == myList.size() && set.size() !=0){
            isSelectAll = true;
        }
    }


    /**
     * 设置“返回”顶部列表适配器
     */
    private void setTopListAdapter(MyAddressTopAdapter adapter) {

        // Breadcrumbs scroll horizontally in their own list above the rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity(),RecyclerView.HORIZONTAL,false);
        rvParts.setLayoutManager(layoutManager);
        rvParts.setAdapter(adapter);
        topAdapter.setOnItemClickListener(new MyAddressTopAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(int position, List<AdressCompanyListBean> mListBeans) {
                 // The tapped position plus 2 is passed on as the back-stack depth to keep; e.g.
                 // tapping crumb 0 with 3 back-stack entries pops 3 - 2 = 1 level.
                 jumpTopFragment(position+2);
            }
        });
    }

    /**
     * 跳转到指定部分目录
     */
    private void jumpTopFragment(int position) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // Pops count minus position entries, removing one crumb per pop; when position is not
        // below count the loop does not run and nothing changes.
        for (int i = 0;i<count- position;i++){
            //移除最后一项
            topListBeans.remove(topListBeans.size()-1);
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    /**
     * Opens a child level as a new instance of this fragment in the activity's frame, passing the
     * name and id that initView reads; the back-stack entry lets back-press and crumb taps return
     * here.
     */
    private void jumpItemChildPage(String name,int id){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        CompanyOrganizationFragment fragment = new CompanyOrganizationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name",name);
        bundle.putInt("id",id);
        fragment.setArguments(bundle);
        transaction.replace(R.id.people_select_frame, fragment);
        transaction.addToBackStack("company");
        transaction.commit();
    }

    @Override
    public void onItemClickListener(int position, List<OrganizationDataBean.ListBean> data) {
        OrganizationDataBean.ListBean model = data.get(position);
        // Leaf rows do not open a level; for other rows the id string is parsed with
        // Integer.parseInt, which throws NumberFormatException if it is not numeric.
        if (!model.isLeaf()){
            jumpItemChildPage(model.getLabel(),Integer.parseInt(model.getId()));
        }
    }

    @Override
    public void onLongClick(int position) {

    }

    @Override
    public void onItemSelectListener(int position, List<OrganizationDataBean.ListBean> data) {

        // Toggles one row's selection and mirrors the change into the activity's set; isSelectAll
        // is left as it is, so the title action's next direction does not change.
        OrganizationDataBean.ListBean model = data.get(position);
        if (!model.isSelect()){
            model.setSelect(true);
            getAttachActivity().addSelectedData(model);//添加
        }else{
            model.setSelect(false);
            getAttachActivity().deleteSelectedData(model);//减去
        }
        organizationAdapter.notifyDataSetChanged();
    }
}
