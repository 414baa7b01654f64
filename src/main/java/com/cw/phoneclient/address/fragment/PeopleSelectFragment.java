/*
 * Lists the groups a user can pick as recipients in the people-to-select activity, loading them
 * from the group-list endpoint in initData. Tapping a row ticks or unticks the group and mirrors
 * the change into the activity's group selection. The origin text switches the activity to the
 * company organization page and the search row only shows a toast. The title bar's left button
 * hands the activity a result with code -1 instead of popping.
 */
package com.cw.phoneclient.address.fragment;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkUtil;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.activity.PeopleToSelectActivity;
import com.cw.phoneclient.address.adapter.MyGroupAdapter;
import com.cw.phoneclient.address.bean.GroupListBean;
import com.cw.phoneclient.address.bean.GroupListBean.ListBean;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.helper.DoubleClickHelper;
import com.cw.phoneclient.web.constant.Constants;
import com.cw.phoneclient.widget.RecycleViewDivider;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * @ClassName: PeopleSelectFragment
 * @Description: 选择联系人的界面
 */
public final class PeopleSelectFragment extends MyLazyFragment<PeopleToSelectActivity> implements
    MyGroupAdapter.OnItemClickListener{


  private static final String TAG = "PeopleSelectFragment";

  public static PeopleSelectFragment newInstance() {
    return new PeopleSelectFragment();
  }

  @BindView(R.id.fragment_people_title)
  TitleBar titleBar;
  @BindView(R.id.ll_search)
  LinearLayout llSearch;
  @BindView(R.id.fragment_people_text_origin)
  TextView fragmentPeopleTextOrigin;
  @BindView(R.id.fragment_people_tv_warn)
  TextView fragmentPeopleTvWarn;
  @BindView(R.id.fragment_people_recycler)
  RecyclerView mRecyclerView;

  private MyGroupAdapter myGroupAdapter = null;

  //用于编辑联系人状态
  private static final int MY_LIVE_MODE_CHECK = 0;
  private static final int MY_LIVE_MODE_EDIT = 1;

  /**
   * Starts at 0 while initView sets the adapter to 1 directly, so the first updateEditMode call
   * passes 1 again and the second passes 0.
   */
  private int mEditMode = MY_LIVE_MODE_CHECK;


  @Override
  protected int getLayoutId() {
    return R.layout.fragment_people_select;
  }

  @Override
  protected void initView() {
    initTitleBar();
    myGroupAdapter = new MyGroupAdapter(getAttachActivity());
    myGroupAdapter.setOnItemClickListener(this);
    myGroupAdapter.setEditMode(MY_LIVE_MODE_EDIT);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getAttachActivity()));
    mRecyclerView.addItemDecoration(
        new RecycleViewDivider(getAttachActivity(), LinearLayoutManager.HORIZONTAL, 2, 120,
            getResources().getColor(R.color.divider)));
    mRecyclerView.setAdapter(myGroupAdapter);
    // Taps that DoubleClickHelper reports as a double click are ignored, so a fast second tap does
    // not switch the page twice.
    fragmentPeopleTextOrigin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.e(TAG, "点击了一次");
        if (!DoubleClickHelper.isOnDoubleClick()) {
          Log.e(TAG, "切换界面");
          getAttachActivity().selectFragment(CompanyOrganizationFragment.newInstance());
        }
      }
    });
    llSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!DoubleClickHelper.isOnDoubleClick()) {
          toast("暂未开发");
        }
      }
    });
  }

  @Override
  protected void initData() {
    requestData();
  }

  private void initTitleBar() {
    titleBar.setLeftIcon(R.drawable.title_bar_back);
    titleBar.setTitle("选择接收人");
    titleBar.setOnTitleBarListener(new OnTitleBarListener() {
      @Override
      public void onLeftClick(TitleBar titleBar) {
        // Sends the activity a result built from a message and code -1 rather than popping this
        // page.
        getAttachActivity().handleResult(getAttachActivity().resultJson("未选择联系人", -1));
      }

      @Override
      public void onTitleClick(TitleBar titleBar) {

      }

      @Override
      public void onRightClick(TitleBar titleBar) {
      }
    });
  }

  @Override
  public boolean isStatusBarEnabled() {
    return !super.isStatusBarEnabled();
  }

  /**
   * 初始化网络请求数据
   */
  private void requestData() {
    OkUtil.newBuilder()
        .url(Constants.GET_GROUP_LIST)
        .addParam("", "")
        .post()
        .build()
        .enqueue(false, getAttachActivity().getToken(), new BaseCallBack<GroupListBean>() {
          @Override
          public void onSuccess(GroupListBean groupListBean) {
            Log.e(TAG, groupListBean.toString());
            if (groupListBean.getCode() == 0) {
              myGroupAdapter.notifyAdapter(groupListBean.getList(), false);
            } else {
              getAttachActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  mRecyclerView.setVisibility(View.GONE);
                  fragmentPeopleTvWarn.setVisibility(View.VISIBLE);
                  fragmentPeopleTvWarn.setText(groupListBean.getMsg());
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
   * Flips between mode 0 and mode 1 and passes the new mode to the adapter.
   */
  public void updateEditMode() {
    mEditMode = mEditMode == MY_LIVE_MODE_CHECK ? MY_LIVE_MODE_EDIT : MY_LIVE_MODE_CHECK;
    myGroupAdapter.setEditMode(mEditMode);
  }

  /**
   * A row tap toggles the group's select flag, adds the group to or deletes it from the activity's
   * group selection, then redraws every row.
   */
  @Override
  public void onItemClickListener(int position, List<ListBean> list) {
    ListBean bean = list.get(position);
    if (!bean.isSelect()) {
      bean.setSelect(true);
      getAttachActivity().addSelectedGroupData(bean);
    } else {
      bean.setSelect(false);
      getAttachActivity().deleteSelectedGroupData(bean);
    }
    myGroupAdapter.notifyDataSetChanged();
  }

  @Override
  public void onLongClick(int position) {

  }


}
