/*
 * Lets the user pick message recipients from a company organization tree or from personal groups,
 * then returns the choice to the caller as JSON. The hosted fragments call addSelectedData and
 * deleteSelectedData, or the group variants, and these keep the shared myList selection. A
 * department or group is expanded by posting its id, with the token from the launching intent.
 * Each returned member is fed back through the same methods. Committing, or pressing back on the
 * root page, finishes with a "people" extra that holds {"msg","code"} JSON.
 */
package com.cw.phoneclient.address.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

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
import com.cw.phoneclient.address.fragment.NewCompanyOrganizationFragment;
import com.cw.phoneclient.common.MyActivity;
import com.cw.phoneclient.util.GsonUtil;
import com.cw.phoneclient.ui.activity.WebActivity;
import com.cw.phoneclient.web.constant.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public final class NewPeopleToSelectActivity extends MyActivity {

    private static final String TAG = "NewPeopleToSelectActivity";
    /**
     * Bound by the generated ViewBinding class; its label also shows how many people are selected.
     */
    @BindView(R.id.people_select_btn_commit) Button peopleSelectBtnCommit;
    //记录选择的联系人(个人简要信息)
    private Set myList = new HashSet<DataBean>();
    //公司组织实体
    private ArrayList<AdressCompanyListBean> topListBeans = new ArrayList<>();
    private String position;
    //需要传递到其他页面，现在放到这边
    private String token;
    /**
     * Set by a fragment to handle back presses once deeper pages are on the back stack.
     */
    private OnBackPressClickListener listener;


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

    public void setListener(OnBackPressClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_people_to_select;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // The token has to be stored before any request, because both request methods pass
        // getToken() to enqueue.
        setToken(intent.getStringExtra("token"));
        // The first fragment is also pushed onto the back stack, so the root page gives a count of
        // 1, which onBackPressed depends on.
        selectFragment(NewCompanyOrganizationFragment.newInstance());
        peopleSelectBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns code 0 with msg set to the Gson JSON of the whole selection; an empty
                // selection shows a toast and keeps the page open.
                if (myList.size() > 0) {
                    Log.e("JSON", GsonUtil.gsonString(myList));
                    handleResult(resultJson(GsonUtil.gsonString(myList),0));
                } else {
                    toast("请选择接收人");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        int fragments = getSupportFragmentManager().getBackStackEntryCount();
        Log.e(TAG, "点击了返回键" + fragments);
        // On the root page, back ends the activity with code -1 and msg "未选择联系人" as an OK result.
        // Deeper pages are not popped here: only the listener, if one is set, reacts, so without a
        // listener back does nothing.
        if (fragments == 1) {
            Log.e(TAG, "点击了返回键");
            handleResult(resultJson("未选择联系人",-1));
        }else{
            if (listener != null) {
                listener.onBackPressClickListener();
            }
        }
    }

    //选择fragment
    public void selectFragment(Fragment fragment) {
        // Each call replaces the frame content and pushes a "company" entry, so every page opened
        // adds one to the back-stack count.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.people_select_frame, fragment);
        transaction.addToBackStack("company");
        transaction.commit();
    }

    /**
     * 会话列表联系人移除
     */
    public void deleteSelectedData(OrganizationDataBean.ListBean listBean) {
        showLoading();
        // When the selection is already empty, nothing is removed and no request is sent.
        if (myList.size() > 0) {
            // A leaf is one person, removed by id through the iterator so the set can change
            // during the scan; a department is fetched and its members are removed one by one.
            if (listBean.isLeaf()) {
                Iterator<DataBean> it = myList.iterator();
                while (it.hasNext()) {
                    DataBean dataBean = it.next();
                    if (dataBean.getId().equals(listBean.getId())) {
                        it.remove();
                        Log.e("======", dataBean.getId() + "已经移除");
                    }
                }
                showComplete();
            } else {
                //请求接口
                requestOrganizationData(Integer.parseInt(listBean.getId()), false);
            }
        }
        // The label is set at once, before any department request returns; the recursive calls
        // from the callback update it again as members change.
        peopleSelectBtnCommit.setText("(已选" + myList.size() + "人)确定");
        showComplete();
    }

    /**
     * 会话列表联系人添加
     */
    public void addSelectedData(OrganizationDataBean.ListBean listBean) {
        showLoading();
        // A leaf becomes a DataBean copy of its id, label and icon; a department is expanded
        // asynchronously instead.
        if (listBean.isLeaf()) {
            DataBean dataBean = new DataBean();
            dataBean.setId(listBean.getId());
            dataBean.setLabel(listBean.getLabel());
            dataBean.setIcon(listBean.getIcon());
            myList.add(dataBean);
            showComplete();
        } else {
            //请求接口
            requestOrganizationData(Integer.parseInt(listBean.getId()), true);
        }
        peopleSelectBtnCommit.setText("(已选" + myList.size() + "人)确定");
    }

    /**
     * 多选部门的增加或移除
     */
    private void requestOrganizationData(int deptId, boolean isAdd) {
        // Posts deptId, and on code 0 sends each child through add or delete, so sub-departments
        // set off further requests until only leaves remain. For example, a department with two
        // people and one sub-department adds the two people at once and sends one more request for
        // the sub-department.
        OkUtil.newBuilder().url(Constants.GET_USER_TREE)
                .addParam("deptId", deptId)
                .post().build()
                .enqueue(false,getToken(), new BaseCallBack<OrganizationDataBean>() {
                    @Override
                    public void onSuccess(OrganizationDataBean organizationDataBean) {
                        if (organizationDataBean.getCode() == 0) {
                            List<OrganizationDataBean.ListBean> listBeanList = organizationDataBean.getList();
                            for (OrganizationDataBean.ListBean bean : listBeanList) {
                                if (isAdd) {
                                    addSelectedData(bean);
                                } else {
                                    deleteSelectedData(bean);
                                }
                            }
                        }
                        showComplete();
                    }

                    @Override
                    public void onError(int code) {
                        toast("请求数据错误，错误码：" + code);
                        showComplete();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("请求数据失败");
                        showComplete();
                    }
                });
    }

    /**
     * 个人联系人群组
     */
    public void addSelectedGroupData(GroupListBean.ListBean listBean) {
        // Group ids arrive as strings and are parsed to int before the request.
        requestGroupData(Integer.parseInt(listBean.getGroupId()), true);
    }

    public void deleteSelectedGroupData(GroupListBean.ListBean listBean) {
        requestGroupData(Integer.parseInt(listBean.getGroupId()), false);
    }

    /**
     * 个人群组的增加或移除
     * 请求该群组下的人员，转换成组织结构数据实体
     */
    private void requestGroupData(int id, boolean isAdd) {
        // Members become leaf tree entries of type 2, with userId as their id, so they take the
        // same leaf path. Removal by id therefore also drops an entry added from the organization
        // tree with the same id.
        OkUtil.newBuilder().url(Constants.GET_GROUP_USER)
                .addParam("groupId", id)
                .post().build()
                .enqueue(false,getToken(), new BaseCallBack<GroupUserBean>() {
                    @Override
                    public void onSuccess(GroupUserBean groupUserBean) {
                        if (groupUserBean.getCode() == 0) {
                            Log.e(TAG, groupUserBean.toString());
                            List<GroupUserBean.ListBean> listBeans = groupUserBean.getList();
                            for (GroupUserBean.ListBean bean : listBeans) {
                                //组织结构数据实体
                                OrganizationDataBean.ListBean newListbean = new OrganizationDataBean.ListBean();
                                newListbean.setId(bean.getUserId());
                                newListbean.setLabel(bean.getChineseName());
                                newListbean.setIcon(bean.getPhoto());
                                newListbean.setLeaf(true);
                                newListbean.setType(2);
                                if (isAdd) {
                                    addSelectedData(newListbean);
                                } else {
                                    deleteSelectedData(newListbean);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int code) {
                        toast("请求数据错误，错误码：" + code);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        toast("请求数据失败");
                    }
                });
    }


    /**
     * 点击确定响应事件处理
     *
     */
    public void handleResult(String json) {
        Log.e(TAG,json);
        // The intent names WebActivity but only carries result data under "people"; finish hands
        // it back to the caller.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("people", json);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public String resultJson(String msg, int code) {
        // Produces, for example, {"msg":"未选择联系人","code":-1}; a JSONException is only printed, and
        // the partly filled object is returned.
        JSONObject json = new JSONObject();
        try {
            json.put("msg", msg);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 定义回退监听回调接口
     */
    public interface OnBackPressClickListener {
        /**
         * Called from onBackPressed whenever the back stack holds more than the root page.
         */
        public void onBackPressClickListener();
    }
}
