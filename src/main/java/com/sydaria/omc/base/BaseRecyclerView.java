/*
 * Activity base that wires a paged list into the screen's content, handing paging, swipe refresh
 * and the empty view to a PageHelper.
 */
package com.sydaria.omc.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;

import java.util.List;

/**
 * Screen with a list: SwipeRefreshLayout `swipeRefresh` around RecyclerView `recyclerView`. The
 * adapter is created before the subclass's own onCreate code runs.
 */
public abstract class BaseRecyclerView extends BaseActivity implements PageHelper.Host {

    protected MultiItemTypeAdapter adapter;
    protected PageHelper pageHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is made first so that getFirstPageIndex sets both its first and its current
        // page before createAdapter and bind run.
        pageHelper = new PageHelper(getFirstPageIndex());
        adapter = createAdapter();
        // android.R.id.content is searched, so swipeRefresh and recyclerView can sit anywhere in
        // the screen's layout.
        pageHelper.bind(this, findViewById(android.R.id.content), adapter, getItemDecoration(),
                getEmptyLayoutId());
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return PageHelper.defaultDecoration(this);
    }

    /** First page replaces the rows, later pages are appended; null is ignored. */
    protected void onDataLoaded(List list) {
        pageHelper.onDataLoaded(list);
    }
}
