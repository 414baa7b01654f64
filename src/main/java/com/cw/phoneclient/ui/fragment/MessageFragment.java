/*
 * Fills the message screen from hard-coded sample data. initData builds a two-entry task list
 * shown in a four-column grid and a three-entry assistant list shown vertically, each with its own
 * adapter. The three views come from MessageFragment_ViewBinding and initView does nothing. Both
 * item click listeners have empty bodies, so tapping an entry has no effect.
 */
package com.cw.phoneclient.ui.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.cw.base.BaseRecyclerViewAdapter;
import com.cw.phoneclient.R;
import com.cw.phoneclient.common.MyLazyFragment;
import com.cw.phoneclient.mvp.message.adapter.MessageAssistantAdapter;
import com.cw.phoneclient.mvp.message.adapter.MessageTaskAdapter;
import com.cw.phoneclient.mvp.message.bean.AssistantBean;
import com.cw.phoneclient.mvp.message.bean.TaskBean;
import com.cw.phoneclient.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 碎片---消息处理
 */
public final class MessageFragment extends MyLazyFragment<HomeActivity> {
    @BindView(R.id.message_tv_search)
    AppCompatTextView messageTvSearch;
    @BindView(R.id.message_rv_task_list)
    RecyclerView messageRvTaskList;
    @BindView(R.id.message_rv_assistant_list)
    RecyclerView messageRvAssistantList;
    /**
     * These adapters are kept as fields once initData has created them, and each owns one list.
     */
    private MessageTaskAdapter messageTaskAdapter;
    private MessageAssistantAdapter messageAssistantAdapter;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // Each TaskBean gets an icon, a label and an empty third value; getActivity() must not be
        // null here because the drawables are read from it directly.
        List<TaskBean> list = new ArrayList<>();
        list.add(new TaskBean(getActivity().getDrawable(R.drawable.icon_message_notice), "待办通知", ""));
        list.add(new TaskBean(getActivity().getDrawable(R.drawable.icon_message_approval), "待审批", ""));
        messageTaskAdapter = new MessageTaskAdapter(getActivity());
        messageTaskAdapter.setData(list);
        messageTaskAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            }
        });
        // With four columns and two items, the last two cells of the single row stay empty.
        messageRvTaskList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        messageRvTaskList.setAdapter(messageTaskAdapter);

        // Each AssistantBean holds an icon, a title, a preview text and a date string.
        List<AssistantBean> assList = new ArrayList<>();
        assList.add(new AssistantBean(getActivity().getDrawable(R.drawable.icon_message_approval_assistant), "审批助手", "学习党的建设，灵活开展活动，学习党的建设，灵活开展活动", "2020-01-21"));
        assList.add(new AssistantBean(getActivity().getDrawable(R.drawable.icon_message_meet_assistant), "会议助手", "学习党的建设，灵活开展活动", "2020-01-21"));
        assList.add(new AssistantBean(getActivity().getDrawable(R.drawable.icon_message_notice_assistant), "通知公告", "学习党的建设，灵活开展活动", "2020-01-21"));
        messageAssistantAdapter = new MessageAssistantAdapter(getActivity());
        messageAssistantAdapter.setData(assList);
        messageAssistantAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
            }
        });
        messageRvAssistantList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageRvAssistantList.setAdapter(messageAssistantAdapter);
    }

    /**
     * 透明状态栏
     */
    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the base class value rather than returning a fixed one.
        return !super.isStatusBarEnabled();
    }
}
