/*
 * Keeps one level's rows in its own list and binds each one: an optional heading, a check mark in
 * edit mode 1, the label, a drill-down mark for non-leaf rows and an avatar loaded through Glide.
 * One holder handles row taps, check-mark taps and long presses, and reports each to a single
 * listener with the tap-time position; taps also pass the live list.
 */
package com.cw.phoneclient.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cw.phoneclient.R;
import com.cw.phoneclient.address.bean.OrganizationDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the organisation: departments (with a drill-down mark) and people. In edit mode
 * (1) each row has a check mark; a tap on it goes to onItemSelectListener, a tap on the row to
 * onItemClickListener.
 */
public class MyOrganizationAdapter extends RecyclerView.Adapter<MyOrganizationAdapter.ViewHolder> {

    private final Context mContext;
    private List<OrganizationDataBean.ListBean> myList = new ArrayList<>();
    private OnItemClickListener mListener;
    private int mEditMode;

    public MyOrganizationAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** 0 shows the rows only, 1 adds a check mark to each. */
    public void setEditMode(int editMode) {
        // Rebinds every row, since the mode changes the check visibility of each row.
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    /** Shows the list, after the rows already shown when append is true. */
    public void notifyAdapter(List<OrganizationDataBean.ListBean> list, boolean append) {
        // Replacing makes a fresh list, so one a listener got earlier keeps its rows; append
        // extends the same list, and the caller's list must not be null.
        if (!append) {
            myList = new ArrayList<>();
        }
        myList.addAll(list);
        notifyDataSetChanged();
    }

    /** The rows shown, the same instances the fragment gave. */
    public List<OrganizationDataBean.ListBean> getMyList() {
        // This is not a copy: changes made through it, such as ticking rows, are what the next
        // bind shows.
        return myList;
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_organization, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrganizationDataBean.ListBean bean = myList.get(position);
        // Only rows flagged first show the heading; the flag is set by whoever builds the list.
        holder.head.setVisibility(bean.isFirst() ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(mEditMode == 1 ? View.VISIBLE : View.GONE);
        // Set on every bind, even with the mark hidden, so a recycled view never keeps another
        // row's tick.
        holder.check.setSelected(bean.isSelect());
        holder.name.setText(bean.getLabel());
        // Non-leaf rows show the drill-down mark; leaf rows hide it.
        holder.next.setVisibility(bean.isLeaf() ? View.GONE : View.VISIBLE);
        // A null or empty icon shows the default avatar directly. Otherwise Glide loads the icon,
        // with that same drawable as the placeholder until the image arrives.
        if (bean.getIcon() == null || bean.getIcon().isEmpty()) {
            holder.icon.setImageResource(R.drawable.address_avatar);
        } else {
            Glide.with(mContext).load(bean.getIcon()).placeholder(R.drawable.address_avatar).into(holder.icon);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView head;
        final ImageView check;
        final ImageView icon;
        final TextView name;
        final TextView next;

        ViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.item_organization_head);
            check = view.findViewById(R.id.item_organization_check);
            icon = view.findViewById(R.id.item_organization_icon);
            name = view.findViewById(R.id.item_organization_name);
            next = view.findViewById(R.id.item_organization_next);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            // The check mark has its own listener, so a tap on it is handled as a selection rather
            // than a row tap.
            check.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (mListener == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            // One handler serves both the row and the mark; the view that was tapped decides which
            // callback runs.
            if (v == check) {
                mListener.onItemSelectListener(position, myList);
            } else {
                mListener.onItemClickListener(position, myList);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onLongClick(position);
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<OrganizationDataBean.ListBean> list);

        void onItemSelectListener(int position, List<OrganizationDataBean.ListBean> list);

        void onLongClick(int position);
    }
}
