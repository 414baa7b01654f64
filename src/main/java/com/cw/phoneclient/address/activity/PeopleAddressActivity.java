/*
 * Runs a contact picker: initView reads the token extra, shows CompanyAddressFragment and hides
 * the commit button, and fragments then change the shared myList selection through
 * addSelectedData, deleteSelectedData and the group variants. A leaf entry is added to or removed
 * from myList directly. A department or group is expanded by an asynchronous POST, and each item
 * in the response goes back through the same add/delete methods, so nested departments cost one
 * request per level. handleResult returns the outcome to the caller as a JSON string under the
 * people extra, and resultJson builds that string.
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
import com.cw.phoneclient.address.fragment.CompanyAddressFragment;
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

public final class PeopleAddressActivity extends MyActivity {
  private static final String TAG = "PeopleAddressActivity";
  /**
   * Selected people, held as DataBean entries in a raw Set so that fragments can read or replace
   * it through the accessors; Gson serializes it for the result.
   */
  private Set myList = new HashSet<DataBean>();
  /**
   * Kept for other classes through the accessors below; nothing in this class reads it.
   */
  private ArrayList<AdressCompanyListBean> topListBeans = new ArrayList<>();
  @BindView(R.id.people_select_btn_commit) Button peopleSelectBtnCommit;
  /**
   * Only stored and returned through the accessors; this class never reads it.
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
   * Sent with every organization and group request; initView fills it from the token intent extra.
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
   * Gets back presses while more than one fragment is on the back stack; when it is null those
   * presses do nothing.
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
    selectFragment(CompanyAddressFragment.newInstance());
    // The commit button starts hidden, so the selection reaches the caller through the back press
    // in onBackPressed.
    peopleSelectBtnCommit.setVisibility(View.GONE);
    peopleSelectBtnCommit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // With an empty selection a toast is shown and the activity stays open.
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
    // selectFragment puts every fragment on the back stack, so a count of 1 means only the
    // fragment from initView is showing.
    int stackCount = getSupportFragmentManager().getBackStackEntryCount();
    Log.e(TAG, "点击了返回键" + stackCount);
    if (stackCount == 1){
      // Back returns the selection with code 0, as a submit would. With nothing selected, msg
      // tells the page that back was pressed.
      handleResult(myList.size() > 0 ? resultJson(GsonUtil.gsonString(myList),0) : resultJson("点击了返回键",0));
    }else {
      // super.onBackPressed is never called, so popping deeper fragments is left to the listener.
      if (listener != null){
        listener.onBackPressClickListener();
      }
    }
    
  }
  
  
  @Override protected void initData() {
    
  }
  
  /** 选择Fragment设置回退 */
  public void selectFragment(Fragment fragment) {
    // Each call pushes one back-stack entry named company, and onBackPressed depends on that
    // count.
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.people_select_frame, fragment);
    ft.addToBackStack("company");
    ft.commit();
    
  }
  
  
  /**
   * For a leaf, removes every entry whose id equals listBean's id, using the iterator so the set
   * can change while it is walked; for a department, fetches its members and calls this method for
   * each. Does nothing when the selection is already empty.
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
        // Integer.parseInt throws NumberFormatException if the id is not a decimal integer.
        requestOrganizationData(Integer.parseInt(listBean.getId()),false);
      }
      
    }
    // For a department the label is set before the response arrives, and each later leaf removal
    // sets it again; e.g. 3 selected and one removed shows a count of 2.
    peopleSelectBtnCommit.setText("(已选" + myList.size() + "人)确定");
    showComplete();
    
  }
  
  /**
   * For a leaf, copies id, label and icon into a new DataBean and adds it to myList. For a
   * department, asks the server for its children and adds each through this method, so
   * sub-departments start further requests.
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
   * addOrDelete chooses addSelectedData (true) or deleteSelectedData (false) for every returned
   * item; a non-zero code skips them all.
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
   * The group id is parsed as an integer, and each fetched member is added as a leaf.
   */
  public void addSelectedGroupData(GroupListBean.ListBean group){
    requestGroupData(Integer.parseInt(group.getGroupId()),true);
  }
  
  public void deleteSelectedGroupData(GroupListBean.ListBean group){
    requestGroupData(Integer.parseInt(group.getGroupId()),false);
  }
  
  /**
   * Each member becomes a leaf ListBean of type 2, so add and delete take the direct path with no
   * further request.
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
   * Always reports RESULT_OK; the caller tells outcomes apart by the code and msg inside json.
   */
  public void handleResult(String json){
    Log.e(TAG, json);
    Intent resultIntent = new Intent(this, WebActivity.class);
    resultIntent.putExtra("people",json);
    // The intent only carries the extra back to the caller;
    // WebActivity is not started by it.
    setResult(Activity.RESULT_OK,resultIntent);
    this.finish();
  
  }
  /**
   * Builds {"msg":msg,"code":code}, e.g. ("a",0) gives {"msg":"a","code":0}. When msg is the Gson
   * text of myList it is embedded as a string, not an array. On a JSONException the trace is only
   * printed and the fields put so far are returned.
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
