/*
 * Keeps the groups in its own list and binds each as a name with a check mark, set from the row's
 * select flag and shown only in edit mode 1. Taps (with the live list) and long presses go to one
 * listener, each with the position read at tap time.
 */
package com.cw.phoneclient.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.address.bean.GroupListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups; in edit mode (1) each row shows whether it is ticked. A tap on a row goes to
 * onItemClickListener.
 */
public class MyGroupAdapter extends RecyclerView.Adapter<MyGroupAdapter.ViewHolder> {

    private final Context mContext;
    private List<GroupListBean.ListBean> myList = new ArrayList<>();
    private OnItemClickListener mListener;
    private int mEditMode;

    public MyGroupAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** 0 shows the groups only, 1 adds a check mark to each. */
    public void setEditMode(int editMode) {
        // Rebinds every row, since the mode changes the check visibility of each row.
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    /** Shows the list, after the rows already shown when append is true. */
    public void notifyAdapter(List<GroupListBean.ListBean> list, boolean append) {
        // A fresh list is made instead of clearing, so a list a listener got earlier keeps its
        // rows; append extends the same list, and the caller's list must not be null.
        if (!append) {
            myList = new ArrayList<>();
        }
        myList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GroupListBean.ListBean bean = myList.get(position);
        holder.check.setVisibility(mEditMode == 1 ? View.VISIBLE : View.GONE);
        // Set even when the mark is hidden, so a recycled view never keeps another row's tick.
        holder.check.setSelected(bean.isSelect());
        holder.name.setText(bean.getGroupName());
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView check;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            check = view.findViewById(R.id.item_group_check);
            name = view.findViewById(R.id.item_group_name);
            view.setOnClickListener(v -> {
                // The position is read at tap time; while the row is being removed or laid out it
                // is NO_POSITION and nothing is reported.
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onItemClickListener(getAdapterPosition(), myList);
                }
            });
            view.setOnLongClickListener(v -> {
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mListener.onLongClick(getAdapterPosition());
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<GroupListBean.ListBean> list);

        void onLongClick(int position);
    }
}
