/*
 * Binds assistant entries to rows inflated from item_message_assistant, each showing an icon, a
 * title, the latest content and a date. Each holder looks up its row's child views once, and every
 * bind then only sets their values.
 */
package com.cw.phoneclient.mvp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.base.BaseRecyclerViewAdapter;
import com.cw.phoneclient.R;
import com.cw.phoneclient.mvp.message.bean.AssistantBean;

/**
 * The assistant rows of the message tab.
 */
public final class MessageAssistantAdapter extends BaseRecyclerViewAdapter<AssistantBean, MessageAssistantAdapter.ViewHolder> {

    /**
     * Used only to obtain the layout inflater.
     */
    private final Context mContext;

    public MessageAssistantAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params and RecyclerView adds it itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_message_assistant, parent, false));
    }

    @Override
    protected void onBindItem(ViewHolder holder, AssistantBean item) {
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.date.setText(item.getDate());
    }

    /**
     * Keeps the four child views found when the row is created, so that binding does no view
     * lookups.
     */
    static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView content;
        final TextView date;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_assistant_icon);
            title = view.findViewById(R.id.tv_assistant_title);
            content = view.findViewById(R.id.tv_assistant_content);
            date = view.findViewById(R.id.tv_assistant_date);
        }
    }
}
