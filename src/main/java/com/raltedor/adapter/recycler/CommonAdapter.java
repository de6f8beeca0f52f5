/*
 * Adapts MultiItemTypeAdapter to lists with one row layout: the constructor registers a single
 * delegate that accepts every item, so every row gets view type 0 and is inflated from layoutId,
 * while binding is forwarded to the subclass's convert for each row.
 */
package com.raltedor.adapter.recycler;

import com.raltedor.adapter.recycler.base.ItemViewDelegate;

import java.util.List;

/** A single-layout MultiItemTypeAdapter: subclasses bind each row in {@link #convert}. */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(final int layoutId, List<T> data) {
        super(data);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayout() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void convert(RecyclerViewHolder holder, T item, int position) {
                CommonAdapter.this.convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(RecyclerViewHolder holder, T data, int position);
}
