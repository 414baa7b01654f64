/*
 * Keeps its own copy of the items and binds each row through the subclass's onBindItem. It
 * forwards row taps to the listener, with the position read at tap time and the attached
 * RecyclerView.
 */
package com.cw.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list, whose item clicks go to an OnItemClickListener.
 */
public abstract class BaseRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<T> mData = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private OnItemClickListener mListener;

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen; null leaves the adapter empty.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so clicks can pass the view to the listener; it stays null until the adapter is
        // attached.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, not taken from the bound position, because rows may have moved
            // since binding; it is NO_POSITION while the row is being removed or laid out, and
            // then nothing is reported.
            int p = holder.getAdapterPosition();
            if (mListener != null && p != RecyclerView.NO_POSITION) {
                mListener.onItemClick(mRecyclerView, v, p);
            }
        });
        onBindItem(holder, getItem(position));
    }

    /** Fills the holder's views from one item. */
    protected abstract void onBindItem(VH holder, T item);

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }
}
