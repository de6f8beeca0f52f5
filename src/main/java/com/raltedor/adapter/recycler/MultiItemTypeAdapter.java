/*
 * Drives a RecyclerView from a list whose rows may use different layouts. Delegates are kept in
 * registration order, and a delegate's index in that list is the view type: getItemViewType asks
 * the delegates in order, onCreateViewHolder inflates the chosen delegate's layout, and
 * onBindViewHolder hands the row to that same delegate's convert. The data list is held by
 * reference, so changes made through getDataList need the usual notify calls, while setDataList
 * notifies by itself.
 */
package com.raltedor.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.adapter.recycler.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose row types are {@link ItemViewDelegate}s; the first delegate that
 * accepts an item renders it. A click on a row's root view goes to the OnItemClickListener.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();
    private List<T> dataList;
    private OnItemClickListener<T> onItemClickListener;

    public MultiItemTypeAdapter(List<T> data) {
        // A null list is replaced by an empty one, so getItemCount and get never see null.
        this.dataList = data == null ? new ArrayList<T>() : data;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> data) {
        this.dataList = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        T item = dataList.get(position);
        // The first delegate that accepts the item wins, so a catch-all delegate must be added
        // last; the returned index is what onCreateViewHolder and onBindViewHolder read back.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalStateException("no ItemViewDelegate for position " + position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getItemViewLayout(), parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, because a
                // holder is reused for other rows; NO_POSITION means the row is being removed or
                // is not laid out yet.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(v, dataList.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, dataList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
