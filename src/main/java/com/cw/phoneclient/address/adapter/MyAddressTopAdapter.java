/*
 * Holds the crumbs in its own list and binds each as a name whose colour and separator arrow
 * follow its count. Taps go to the listener with the tap-time position and the adapter's list.
 */
package com.cw.phoneclient.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cw.phoneclient.R;
import com.cw.phoneclient.address.bean.AdressCompanyListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The breadcrumb bar of the organisation levels. A crumb with count 1 has a level after it: it is
 * shown as a link with a separator. A tap on a crumb goes to onItemClickListener.
 */
public class MyAddressTopAdapter extends RecyclerView.Adapter<MyAddressTopAdapter.ViewHolder> {

    private final Context mContext;
    private List<AdressCompanyListBean> myList = new ArrayList<>();
    private OnItemClickListener mListener;

    public MyAddressTopAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Shows the crumbs, after the ones already shown when append is true. */
    public void notifyAdapter(List<AdressCompanyListBean> list, boolean append) {
        // Replacing makes a fresh list rather than clearing the old one, so a list handed to a
        // listener earlier keeps its contents; append extends the same list.
        if (!append) {
            myList = new ArrayList<>();
        }
        // The caller's list must not be null; its elements are shared, not copied.
        myList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_top, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AdressCompanyListBean bean = myList.get(position);
        holder.name.setText(bean.getName());
        // Count 1 gets the link colour and the arrow; any other count, 0 included, gets the plain
        // colour and no arrow.
        holder.name.setTextColor(bean.getCount() == 1 ? 0xFF1E88E5 : 0xFF333333);
        holder.arrow.setVisibility(bean.getCount() == 1 ? View.VISIBLE : View.GONE);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView arrow;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_top_name);
            arrow = view.findViewById(R.id.item_top_arrow);
            // The holder is an inner class, so it reads myList and mListener when tapped, not when
            // created; a list replaced by notifyAdapter is seen by later taps.
            view.setOnClickListener(v -> {
                if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The listener receives the adapter's live list, so changes it makes to those
                    // items show on the next bind.
                    mListener.onItemClickListener(getAdapterPosition(), myList);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<AdressCompanyListBean> list);
    }
}
