/*
 * One row type for MultiItemTypeAdapter, which inflates getItemViewLayout and calls convert for
 * rows where isForViewType returned true.
 */
package com.raltedor.adapter.recycler.base;

import com.raltedor.adapter.recycler.RecyclerViewHolder;

/** One row type of a MultiItemTypeAdapter: its layout, which items it takes, and how it binds them. */
public interface ItemViewDelegate<T> {

    int getItemViewLayout();

    boolean isForViewType(T item, int position);

    void convert(RecyclerViewHolder holder, T item, int position);
}
