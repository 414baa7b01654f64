/*
 * Binds task entries to tiles inflated from item_message_task, showing an icon, a title and an
 * optional third line. The third line is hidden when it has no text, so tiles without it leave no
 * gap.
 */
package com.cw.phoneclient.mvp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.base.BaseRecyclerViewAdapter;
import com.cw.phoneclient.R;
import com.cw.phoneclient.mvp.message.bean.TaskBean;

/**
 * The task tiles of the message tab.
 */
public final class MessageTaskAdapter extends BaseRecyclerViewAdapter<TaskBean, MessageTaskAdapter.ViewHolder> {

    /**
     * Used only to obtain the layout inflater.
     */
    private final Context mContext;

    public MessageTaskAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_task, parent, false));
    }

    @Override
    protected void onBindItem(ViewHolder holder, TaskBean item) {
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.third.setText(item.getThird());
        // Visibility is set on every bind because a recycled tile may still carry the previous
        // task's state. Null or empty text hides the line with GONE, which also removes its space.
        holder.third.setVisibility(TextUtils.isEmpty(item.getThird()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Finds the icon, title and third-line views once per created tile.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView third;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_task_icon);
            title = view.findViewById(R.id.tv_task_title);
            third = view.findViewById(R.id.tv_task_third);
        }
    }
}
