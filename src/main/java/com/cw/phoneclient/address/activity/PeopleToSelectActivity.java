/*
 * Runs a contact picker that shows PeopleSelectFragment and keeps the commit button visible;
 * fragments change the shared myList selection through the add and delete methods. A leaf entry
 * changes myList directly, while a department or group is expanded by an asynchronous POST whose
 * items come back through the same methods, one request per nesting level. Commit returns the
 * selection as JSON under the people extra. Back on the first fragment returns code -1 and
 * discards any selection.
 */
package com.cw.phoneclient.address.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.cw.okhttp.BaseCallBack;
import com.cw.okhttp.OkUtil;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.bean.AdressCompanyListBean;
import com.cw.phoneclient.address.bean.DataBean;
import com.cw.phoneclient.address.bean.GroupListBean;
import com.cw.phoneclient.address.bean.GroupUserBean;
import com.cw.phoneclient.address.bean.OrganizationDataBean;
import com.cw.phoneclient.address.fragment.PeopleSelectFragment;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.util.GsonUtil;
import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.web.constant.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeopleToSelectActivity extends MyActivity {
  private static final String TAG = "PeopleToSelectActivity";
  /**
   * Selected people as DataBean entries; fragments reach the set through the accessors, and Gson
   * serializes it on commit.
   */
  private Set myList = new HashSet<DataBean>();
  /**
   * Only exposed through accessors; no method in this class reads it.
   */
  private ArrayList<AdressCompanyListBean> topListBeans = new ArrayList<>();
  @BindView(R.id.people_select_btn_commit) Button peopleSelectBtnCommit;
  /**
   * Stored for callers of the accessors and never read here.
   */
  private String position;
  
  public Set getMyList() {
    return myList;
  }
  
  public void setMyList(Set myList) {
    this.myList = myList;
  }
  
  public String getToken() {
    return token;
  }
  
  public void setToken(String token) {
    this.token = token;
  }
  
  /**
   * Read from the token intent extra in initView and passed with every request.
   */
  private String token;
  
  
  public ArrayList<AdressCompanyListBean> getTopListBeans() {
    return topListBeans;
  }
  
  public void setTopListBeans(ArrayList<AdressCompanyListBean> topListBeans) {
    this.topListBeans = topListBeans;
  }
  
  public String getPosition() {
    return position;
  }
  
  public void setPosition(String position) {
    this.position = position;
  }
  
  /**
   * Handles back presses beyond the first fragment; when it is null those presses are ignored.
   */
  @Nullable private OnBackPressClickListener listener;
  
  public interface OnBackPressClickListener {
    void onBackPressClickListener();
  }
  
  public void setListener(@Nullable OnBackPressClickListener listener) {
    this.listener = listener;
  }
  
  @Override protected int getLayoutId() {
    return R.layout.activity_people_to_select;
  }
  
  @Override protected void initView() {
    setToken(getIntent().getStringExtra("token"));
    selectFragment(PeopleSelectFragment.newInstance());
    peopleSelectBtnCommit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // An empty selection only shows a toast and keeps the picker open.
        if (myList.size() > 0){
          Log.e("JSON", GsonUtil.gsonString(myList));
          handleResult(resultJson(GsonUtil.gsonString(myList),0));
        }else {
          toast("请选择接收人");
        }
        
      }
    });
    
  }
  
  @Override public void onBackPressed() {
    // A count of 1 means only the fragment added in initView is on the back stack.
    int stackCount = getSupportFragmentManager().getBackStackEntryCount();
    Log.e(TAG, "点击了返回键" + stackCount);
    if (stackCount == 1){
      Log.e(TAG, "点击了返回键" );
      // The selection is dropped and code -1 is returned, still under RESULT_OK.
      handleResult(resultJson("未选择联系人",-1));
    }else {
      // super.onBackPressed is not called, so the listener must pop deeper fragments itself.
      if (listener != null){
        listener.onBackPressClickListener();
      }
    }
    
  }
  
  
  @Override protected void initData() {
    
  }
  
  /** 选择Fragment设置回退 */
  public void selectFragment(Fragment fragment) {
    // Each call adds one back-stack entry, which onBackPressed counts.
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.people_select_frame, fragment);
    ft.addToBackStack("company");
    ft.commit();
    
  }
  
  
  /**
   * For a leaf, removes all entries with a matching id through the iterator; for a department,
   * fetches its members and calls this method for each. An empty selection skips both.
   */
  public void deleteSelectedData(OrganizationDataBean.ListBean listBean){
    showLoading();
    if (myList.size() > 0){
      if (listBean.isLeaf()){
        Iterator<DataBean> iterator = myList.iterator();
        while (iterator.hasNext()){
          DataBean dataBean = iterator.next();
          if (dataBean.getId().equals(listBean.getId())){
  
            iterator.remove();
            Log.e("======", dataBean.getId() + "已经移除");
          }
        }
        showComplete();
      }else {
        // The id must parse as an integer, or parseInt throws NumberFormatException.
        requestOrganizationData(Integer.parseInt(listBean.getId()),false);
      }
      
    }
    // For a department this runs before the response, and each leaf removal later sets the count
    // again.
    peopleSelectBtnCommit.setText("(已选" + myList.size() + "人)确定");
    showComplete();
    
  }
  
  /**
   * For a leaf, copies id, label and icon into a new DataBean in myList. For a department,
   * requests its children and adds each, so sub-departments start further requests.
   */
  public void addSelectedData(OrganizationDataBean.ListBean listBean){
    showLoading();
    if (listBean.isLeaf()){
      DataBean dataBean = new DataBean();
      dataBean.setId(listBean.getId());
      dataBean.setLabel(listBean.getLabel());
      dataBean.setIcon(listBean.getIcon());
      myList.add(dataBean);
      showComplete();
    }else {
      requestOrganizationData(Integer.parseInt(listBean.getId()),true);
    }
    peopleSelectBtnCommit.setText("(已选" + myList.size() + "人)确定");
    
  }
  
  
  /**
   * Every returned item goes to addSelectedData when addOrDelete is true and to deleteSelectedData
   * when it is false; a non-zero code skips them.
   */
  private void requestOrganizationData(int deptId,boolean addOrDelete) {
    
    OkUtil.newBuilder().url(Constants.GET_USER_TREE).addParam("deptId",deptId).post().build().enqueue(false, getToken(), new BaseCallBack<OrganizationDataBean>() {
      @Override public void onSuccess(OrganizationDataBean organizationDataBean) {
        
        if (organizationDataBean.getCode() == 0){
          for (OrganizationDataBean.ListBean listBean : organizationDataBean.getList()){
            if (addOrDelete){
              addSelectedData(listBean);
            }else {
              deleteSelectedData(listBean);
            }
          }
        }
        showComplete();
        
      }
      
      @Override public void onError(int code) {
        toast("请求数据错误，错误码：" + code);
        showComplete();
        
      }
      
      @Override public void onFailure(Call call, IOException e) {
        toast("请求数据失败");
        showComplete();
        
      }
    });
    
  }
  
  
  /**
   * Parses the group id as an integer and adds each member as a leaf.
   */
  public void addSelectedGroupData(GroupListBean.ListBean group){
    requestGroupData(Integer.parseInt(group.getGroupId()),true);
  }
  
  public void deleteSelectedGroupData(GroupListBean.ListBean group){
    requestGroupData(Integer.parseInt(group.getGroupId()),false);
  }
  
  /**
   * Members are turned into leaf ListBeans of type 2, so add and delete change myList without
   * another request.
   */
  private void requestGroupData(int groupId,boolean addOrDelect) {
    OkUtil.newBuilder().url(Constants.GET_GROUP_USER).addParam("groupId",groupId).post().build().enqueue(false, getToken(), new BaseCallBack<GroupUserBean>() {
      @Override public void onSuccess(GroupUserBean groupUserBeans) {
        
        if (groupUserBeans.getCode() == 0){
          Log.e(TAG,groupUserBeans.toString() );
          for (GroupUserBean.ListBean groupUserBean : groupUserBeans.getList()){
            OrganizationDataBean.ListBean listBean = new OrganizationDataBean.ListBean();
            listBean.setId(groupUserBean.getUserId());
            listBean.setLabel(groupUserBean.getChineseName());
            listBean.setIcon(groupUserBean.getPhoto());
            listBean.setLeaf(true);
            listBean.setType(2);
            if (addOrDelect){
              addSelectedData(listBean);
            }else {
              deleteSelectedData(listBean);
            }
          }
  
        }
        
      }
      
      @Override public void onError(int code) {
        toast("请求数据错误，错误码：" + code);
  
      }
  
      @Override public void onFailure(Call call, IOException e) {
        toast("请求数据失败");
  
      }
    });
    
    
  }
  
  
  /**
   * RESULT_OK is set for every outcome, including code -1; the caller reads code and msg from
   * json.
   */
  public void handleResult(String json){
    Log.e(TAG, json);
    Intent resultIntent = new Intent(this, WebActivity.class);
    resultIntent.putExtra("people",json);
    // The intent carries the people extra back to the caller and does
    // not start WebActivity.
    setResult(Activity.RESULT_OK,resultIntent);
    this.finish();
  
  }
  /**
   * Returns {"msg":msg,"code":code}, e.g. ("未选择联系人",-1) gives code -1 with that msg. Selection
   * text from Gson is stored as a string value. A JSONException is only printed.
   */
  public String resultJson(String msg,int code){
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("msg",msg);
      jsonObject.put("code",code);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  
  }
  
  
  
  
}
