/*
 * Shows one level of an organization tree inside the people-select activity and lets the user
 * drill into departments and tick rows. Each level is a new instance of this fragment. It replaces
 * the previous one in the activity's frame and goes on the back stack, carrying its name and
 * department id as arguments. The root level posts an empty parameter instead of a department id.
 * The activity holds the breadcrumb list and the selected set: each level appends its own crumb
 * when its view is built, removes it when popped, and marks its rows from the shared selection
 * once the tree request returns.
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
import com.cw.phoneclient.address.activity.NewPeopleToSelectActivity;
import com.cw.phoneclient.address.activity.NewPeopleToSelectActivity.OnBackPressClickListener;
import com.cw.phoneclient.address.adapter.MyAddressTopAdapter;
import com.cw.phoneclient.address.adapter.MyOrganizationAdapter;
import com.cw.phoneclient.address.bean.AdressCompanyListBean;
import com.cw.phoneclient.address.bean.DataBean;
import com.cw.phoneclient.address.bean.OrganizationDataBean;
import com.cw.phoneclient.address.bean.OrganizationDataBean.ListBean;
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
 * @Description: 选择公司界面
 */
public final class NewCompanyOrganizationFragment extends MyLazyFragment<NewPeopleToSelectActivity> implements
    MyOrganizationAdapter.OnItemClickListener {

  private static final String TAG = "CompanyOrganizationFrag";
  @BindView(R.id.fragment_company_title)
  TitleBar titleBar;

  @BindView(R.id.rv_parts)
  RecyclerView rvParts;
  private MyAddressTopAdapter topAdapter;
  /**
   * Breadcrumb entries taken from the activity, one per opened level; the last entry belongs to
   * the level on screen, so every pop must remove exactly one entry from the end.
   */
  private ArrayList<AdressCompanyListBean> topListBeans;
  @BindView(R.id.fragment_company_tv_warn)
  TextView fragmentCompanyTvWarn;
  @BindView(R.id.fragment_company_recycler)
  RecyclerView mRecyclerView;

  private MyOrganizationAdapter organizationAdapter = null;

  //用于编辑联系人状态
  private static final int MY_LIVE_MODE_CHECK = 0;
  private static final int MY_LIVE_MODE_EDIT = 1;

  private int mEditMode = MY_LIVE_MODE_CHECK;

  /**
   * Rows of the latest successful tree response; each response replaces it rather than merging
   * into it.
   */
  private List<ListBean> myList = new ArrayList<>();

  /**
   * Name of this level, used as the title and breadcrumb text; the default value, or null, makes
   * initData send the root request.
   */
  private String key = "组织架构";
  /**
   * State of the right-button toggle; setSelectedItem raises it when every row is already in the
   * shared selection, so the next tap clears instead of selecting.
   */
  private boolean isSelectAll = false;

  /**
   * Keeps setSelectedItem from flagging more than one non-leaf row as first for the life of this
   * instance, even across several responses.
   */
  private boolean isFirst = false;
  /**
   * Department id from the arguments; it is 0 when there are none and is only sent when key is not
   * the root name.
   */
  private int value;

  public static NewCompanyOrganizationFragment newInstance() {
    return new NewCompanyOrganizationFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_company_organization;
  }

  @Override
  protected void initView() {
    // Child levels opened by jumpItemChildPage carry a name and id; an instance from newInstance
    // has no arguments, so key keeps its default and value stays 0.
    if (getArguments() != null) {
      value = getArguments().getInt("id");
      // A missing name gives null here; initTitleBar then shows the root title and initData sends
      // the root request.
      key = getArguments().getString("name");
      Log.e("ss", "key=" + key + "-id" + value);
    }
    // The back action drops the last crumb and one back-stack entry together, keeping the
    // breadcrumb bar in step with the page shown.
    getAttachActivity().setListener(new OnBackPressClickListener() {
      @Override
      public void onBackPressClickListener() {

        topListBeans.remove(topListBeans.size() - 1);
        getAttachActivity().getSupportFragmentManager().popBackStack();
      }
    });

    initTitleBar();
    organizationAdapter = new MyOrganizationAdapter(getAttachActivity());
    organizationAdapter.setOnItemClickListener(this);
    organizationAdapter.setEditMode(MY_LIVE_MODE_EDIT);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
    mRecyclerView.addItemDecoration(
        new RecycleViewDivider(getAttachActivity(), LinearLayoutManager.HORIZONTAL, 2, 120,
            getResources().getColor(R.color.divider)));
    mRecyclerView.setAdapter(organizationAdapter);

    // Must run before updateAdapter, which appends this level's crumb to this list, and before any
    // back action removes from it.
    topListBeans = getAttachActivity().getTopListBeans();
    topAdapter = new MyAddressTopAdapter(getAttachActivity());
    setTopListAdapter(topAdapter);
    updateAdapter();

  }

  @Override
  protected void initData() {
    // Example: a child opened from a row labelled Sales with id 12 posts deptId=12; the root, with
    // key null or the default name, posts the empty pair instead.
    if (key != null && !key.equals("组织架构")) {
      requestOrganizationData(value);
    } else {
      requestOrganizationData("", "");
    }
  }

  /**
   * Appends a crumb named after key, then gives the last crumb count 0 and every earlier crumb
   * count 1; after opening Sales from the root the crumbs are [root, Sales] with counts 1 and 0.
   */
  private void updateAdapter() {
    AdressCompanyListBean adressCompanyListBean = new AdressCompanyListBean();
    adressCompanyListBean.setName(key);
    topListBeans.add(adressCompanyListBean);
    // The list cannot be empty after the add above, so this branch is the one-crumb case; the loop
    // below would give that crumb 0 as well.
    if (topListBeans.size() > 0 && topListBeans.size() <= 1) {
      topListBeans.get(0).setCount(0);
    } else {
      for (int i = 0; i < topListBeans.size(); i++) {
        if (i == topListBeans.size() - 1) {
          topListBeans.get(i).setCount(0);
        } else {
          topListBeans.get(i).setCount(1);
        }
      }
    }
    topAdapter.notifyAdapter(topListBeans, false);

  }

  /**
   * Left-button path when more than one back-stack entry exists: removes this level's crumb, then
   * pops this level so the previous one is shown.
   */
  private void backToFrontPage() {
    Log.e("======", "已经移除" + key);
    for (Iterator<AdressCompanyListBean> iterator = topListBeans.iterator(); iterator.hasNext(); ) {

      AdressCompanyListBean crumb = iterator.next();
      // Removes only the last crumb, this level's, so an ancestor with the same name stays.
      if (crumb.getName().equals(key) && !iterator.hasNext()) {
        iterator.remove();
        Log.e("======", crumb.getName() + "已经移除");
      }
    }
    // popBackStack is asynchronous; the crumb list is already trimmed before the previous level
    // comes back.
    getAttachActivity().getSupportFragmentManager().popBackStack();
  }

  private void initTitleBar() {
    titleBar.setLeftIcon(R.drawable.title_bar_back);
    if (key != null && !key.equals("")) {
      titleBar.setTitle(key);
    } else {
      titleBar.setTitle("组织架构");
    }
    titleBar.setOnTitleBarListener(new OnTitleBarListener() {
      @Override
      public void onLeftClick(TitleBar titleBar) {
        // With one back-stack entry left, the left button cancels the selection through the
        // activity's back, with code -1, instead of popping.
        if (getAttachActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
          getAttachActivity().onBackPressed();
        } else {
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
  }

  @Override
  public boolean isStatusBarEnabled() {
    // Returns the opposite of MyLazyFragment's default status bar setting.
    return !super.isStatusBarEnabled();
  }

  /**
   * 初始化网络请求数据
   */
  private void requestOrganizationData(String paramName, String paramValue) {
    OkUtil.newBuilder()
        .url(Constants.GET_USER_TREE)
        .addParam(paramName, paramValue)
        .post()
        .build()
        .enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
          @Override
          public void onSuccess(OrganizationDataBean organizationDataBean) {
            Log.e(TAG, organizationDataBean.toString());
            if (organizationDataBean.getCode() == 0) {
              myList = organizationDataBean.getList();
              // Marking must come before notifyAdapter so rows already chosen on other levels show
              // as ticked.
              setSelectedItem(myList);
              organizationAdapter.notifyAdapter(myList, false);
            } else {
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
          public void onError(int status) {
            toast("请求数据错误，错误码：" + status);

          }

          @Override
          public void onFailure(Call call, IOException e) {
            toast("请求数据失败");
          }
        });
  }

  /**
   * Same handling as the root request; only the posted parameter differs, deptId with this level's
   * id.
   */
  private void requestOrganizationData(int deptId) {
    OkUtil.newBuilder()
        .url(Constants.GET_USER_TREE)
        .addParam("deptId", deptId)
        .post()
        .build()
        .enqueue(false, getAttachActivity().getToken(), new BaseCallBack<OrganizationDataBean>() {
          @Override
          public void onSuccess(OrganizationDataBean organizationDataBean) {
            Log.e(TAG, organizationDataBean.toString());
            if (organizationDataBean.getCode() == 0) {
              myList = organizationDataBean.getList();
              setSelectedItem(myList);
              organizationAdapter.notifyAdapter(myList, false);
            } else {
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
          public void onError(int status) {
            toast("请求数据错误，错误码：" + status);

          }

          @Override
          public void onFailure(Call call, IOException e) {
            toast("请求数据失败");
          }
        });
  }

  /**
   * Decides by isSelectAll rather than by each row's state: one call ticks every row and adds each
   * to the activity's selection, and the next unticks every row and deletes each. Example: with
   * three rows and one already ticked, the first call passes all three to addSelectedData. Does
   * nothing when the adapter is missing or has no rows.
   */
  private void selectAll() {
    if (organizationAdapter == null || organizationAdapter.getMyList().size() == 0) {
      return;
    }
    if (!isSelectAll) {
      for (ListBean listBean : organizationAdapter.getMyList()) {
        listBean.setSelect(true);
        getAttachActivity().addSelectedData(listBean);
      }
      isSelectAll = true;
    } else {
      for (ListBean listBean : organizationAdapter.getMyList()) {
        listBean.setSelect(false);
        getAttachActivity().deleteSelectedData(listBean);
      }
      isSelectAll = false;
    }
    organizationAdapter.notifyDataSetChanged();
  }

  /**
   * First flags the first non-leaf row with setFirst, once per instance. Then ticks each row whose
   * id equals the id of an entry in the activity's selected set, counting the matches.
   */
  private void setSelectedItem(List<ListBean> list) {
    for (ListBean listBean : list) {
      if (!isFirst && !listBean.isLeaf()) {
        isFirst = true;
        listBean.setFirst(true);
        Log.e(TAG, "model:" + listBean.getLabel() + listBean.isFirst());

      }
    }

    Set<DataBean> set = getAttachActivity().getMyList();
    int selected = 0;
    for (DataBean dataBean : set) {
      for (ListBean listBean : list) {
        if (listBean.getId().equals(dataBean.getId())) {
          listBean.setSelect(true);
          selected++;
        }
      }
    }
    // Example: rows with ids 3 and 5 and a selection holding both give selected 2, equal to the
    // row count, so the next right-button tap clears. An empty list with an empty set gives 0 ==
    // 0, but the size check keeps the flag down. This method only raises the flag and never lowers
    // it.
    if (selected == list.size() && set.size() != 0) {
      isSelectAll = true;
    }
  }

  /**
   * Lays the breadcrumb bar out horizontally; tapping the crumb at position p asks jumpTopFragment
   * to keep p + 1 back-stack entries.
   */
  private void setTopListAdapter(MyAddressTopAdapter topAdapter) {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getAttachActivity(),
        LinearLayoutManager.HORIZONTAL, false);
    rvParts.setLayoutManager(layoutManager);
    rvParts.setAdapter(topAdapter);
    topAdapter.setOnItemClickListener(new MyAddressTopAdapter.OnItemClickListener() {
      @Override
      public void onItemClickListener(int position, List<AdressCompanyListBean> list) {
        jumpTopFragment(position + 1);
      }
    });
  }


  /**
   * Pops until count entries remain, removing one crumb from the end per pop; this relies on crumb
   * positions lining up with back-stack entries. Example: with 3 entries, a tap on the first crumb
   * gives count 1, so two crumbs and two entries go. Tapping the last crumb gives count 3, and
   * nothing happens.
   */
  private void jumpTopFragment(int count) {

    // Read once before the loop; popBackStack is asynchronous, so the live count would not drop
    // during the loop anyway.
    int itemCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
    for (int i = 0; i < itemCount - count; i++) {
      topListBeans.remove(topListBeans.size() - 1);
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  /**
   * name becomes the child page's name and title, and id becomes its id argument.
   */
  private void jumpItemChildPage(String name, int id) {
    FragmentManager manager = getActivity().getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = manager.beginTransaction();
    NewCompanyOrganizationFragment fragment = new NewCompanyOrganizationFragment();
    Bundle bundle = new Bundle();
    bundle.putString("name", name);
    bundle.putInt("id", id);
    fragment.setArguments(bundle);
    // The child takes this level's place in the activity frame; backToFrontPage, jumpTopFragment
    // and the entry-count check in onLeftClick all work with this back-stack entry.
    fragmentTransaction.replace(R.id.people_select_frame, fragment);
    fragmentTransaction.addToBackStack("company");
    fragmentTransaction.commit();
  }

  /**
   * Only non-leaf rows open a child level, and taps on leaf rows do nothing here; a row id that is
   * not a decimal integer makes parseInt throw NumberFormatException.
   */
  @Override
  public void onItemClickListener(int position, List<ListBean> list) {
    ListBean listBean = list.get(position);
    if (!listBean.isLeaf()) {
      jumpItemChildPage(listBean.getLabel(), Integer.parseInt(listBean.getId()));
    }

  }

  /**
   * Toggles one row, mirrors the change into the activity's selection and redraws every row;
   * isSelectAll is left unchanged.
   */
  @Override
  public void onItemSelectListener(int position, List<ListBean> list) {
    ListBean bean = list.get(position);
    if (!bean.isSelect()) {
      bean.setSelect(true);
      getAttachActivity().addSelectedData(bean);
    } else {
      bean.setSelect(false);
      getAttachActivity().deleteSelectedData(bean);
    }
    organizationAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLongClick(int position) {

  }


}
