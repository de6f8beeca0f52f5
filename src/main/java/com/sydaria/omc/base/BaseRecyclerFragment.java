/*
 * Fragment base that puts a paged list on the layout inflated by BaseSwipeFragment, handing
 * paging, swipe refresh and the empty view to a PageHelper.
 */
package com.sydaria.omc.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;

import java.util.List;

/**
 * Fragment with a list (`swipeRefresh` around `recyclerView`); the adapter is created in
 * onViewCreated before the subclass's own code.
 */
public abstract class BaseRecyclerFragment extends BaseSwipeFragment implements PageHelper.Host {

    protected MultiItemTypeAdapter adapter;
    protected PageHelper pageHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageHelper = new PageHelper(getFirstPageIndex());
        adapter = createAdapter();
        // bind sets its own refresh listener on swipeRefresh and replaces the one
        // BaseSwipeFragment set, so a swipe here calls the host's onRefresh, not refreshData.
        pageHelper.bind(this, view, adapter, getItemDecoration(), getEmptyLayoutId());
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        // Override to return null for no divider; bind skips a null decoration.
        return PageHelper.defaultDecoration(getActivity());
    }

    /** First page replaces the rows, later pages are appended; null is ignored. */
    protected void onDataLoaded(List list) {
        pageHelper.onDataLoaded(list);
    }
}
