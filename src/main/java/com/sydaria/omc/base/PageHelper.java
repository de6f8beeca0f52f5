/*
 * Drives one paged RecyclerView for a Host screen. bind wires the list and the swipe layout once.
 * A swipe resets the page to the first and calls onRefresh, and reaching the bottom calls
 * onLoadMore. The host then feeds each answer back through onDataLoaded. currentPage always holds
 * the page to request next, and the loading flag with its timed reset keeps the end-of-list
 * trigger from firing again while a load is pending.
 */
package com.sydaria.omc.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.sydaria.omc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page index and list wiring shared by the list bases: swipe reloads from the first page,
 * reaching the end of the list loads the next page, loaded rows replace (first page, or an emptied
 * list) or are appended (later pages).
 */
public class PageHelper {

    /** The list hooks of the screen that owns the list, with their defaults. */
    public interface Host {
        MultiItemTypeAdapter createAdapter();

        /**
         * Called on a swipe only after the index is back at the first page, so a request built
         * from getCurrentPage asks for the first page.
         */
        void onRefresh();

        default void onLoadMore() {
        }

        /**
         * With paging off, load-more never fires and the index never advances, so every
         * onDataLoaded replaces the rows.
         */
        default boolean isPagingEnabled() {
            return false;
        }

        default int getFirstPageIndex() {
            return 1;
        }

        /** Layout shown in place of an empty list; 0 = none. */
        default int getEmptyLayoutId() {
            return 0;
        }
    }

    /** A refresh or load-more with no answer stops waiting after this long. */
    private static final long LOAD_TIMEOUT = 3000;

    private final int firstPage;
    private int currentPage;
    /**
     * True from the start of a refresh or load-more until onDataLoaded or the timeout, and it
     * blocks new load-more triggers in the meantime.
     */
    private boolean loading;
    private Host host;
    private MultiItemTypeAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    /**
     * Shared end of a load: onDataLoaded runs it, or it is posted as the timeout. It clears the
     * flag and hides the spinner.
     */
    private final Runnable stopLoading = new Runnable() {
        @Override
        public void run() {
            loading = false;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
        }
    };

    PageHelper(int firstPage) {
        this.firstPage = firstPage;
        this.currentPage = firstPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    static RecyclerView.ItemDecoration defaultDecoration(android.content.Context context) {
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }

    /**
     * Every view is optional; when recyclerView is missing, only the swipe listener is wired and
     * no empty view is added.
     */
    void bind(final Host host, View root, MultiItemTypeAdapter adapter,
              RecyclerView.ItemDecoration decoration, int emptyLayoutId) {
        this.host = host;
        this.adapter = adapter;
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        final RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    currentPage = firstPage;
                    startLoading();
                    host.onRefresh();
                }
            });
        }
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        }
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Fires only on a downward scroll that has reached the bottom
                // (canScrollVertically(1) is false), with paging on and no load pending.
                if (dy > 0 && !loading && host.isPagingEnabled() && !view.canScrollVertically(1)) {
                    startLoading();
                    host.onLoadMore();
                }
            }
        });
        if (emptyLayoutId != 0) {
            addEmptyView(recyclerView, emptyLayoutId);
        }
    }

    /** Puts the list and the empty view together in a frame where the list was. */
    private void addEmptyView(final RecyclerView recyclerView, int emptyLayoutId) {
        // The list's own layout params and child index are reused for the frame, so the frame
        // takes the same slot in the parent.
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        int index = parent.indexOfChild(recyclerView);
        parent.removeViewAt(index);
        FrameLayout frame = new FrameLayout(recyclerView.getContext());
        // A wrap-content list stays wrap-content inside the frame; any other height fills the
        // frame, which now has the list's old size.
        int height = params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        frame.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        emptyView = LayoutInflater.from(recyclerView.getContext()).inflate(emptyLayoutId, frame, false);
        emptyView.setVisibility(View.GONE);
        frame.addView(emptyView);
        parent.addView(frame, index, params);
        // SwipeRefreshLayout asks whether its direct child can scroll up. That child is now the
        // frame, so the check is pointed back at the list; otherwise a pull in the middle of the
        // list would start a refresh.
        if (parent == swipeRefresh) {
            swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
                @Override
                public boolean canChildScrollUp(SwipeRefreshLayout layout, View child) {
                    return recyclerView.canScrollVertically(-1);
                }
            });
        }
    }

    private void startLoading() {
        loading = true;
        if (swipeRefresh != null) {
            // Removing the pending timeout first restarts the 3000 ms window from this start,
            // instead of leaving an earlier run to fire.
            swipeRefresh.removeCallbacks(stopLoading);
            swipeRefresh.postDelayed(stopLoading, LOAD_TIMEOUT);
        }
    }

    @SuppressWarnings("unchecked")
    void onDataLoaded(List list) {
        if (swipeRefresh != null) {
            swipeRefresh.removeCallbacks(stopLoading);
        }
        // Stopping runs even when no rows are given, so the flag and the spinner are cleared in
        // every case.
        stopLoading.run();
        if (list == null || adapter == null) {
            return;
        }
        // Rows cleared by the screen (e.g. a new search) start again from the first page.
        if (currentPage == firstPage || adapter.getDataList().isEmpty()) {
            currentPage = firstPage;
            adapter.setDataList(new ArrayList(list));
        } else {
            adapter.getDataList().addAll(list);
            adapter.notifyDataSetChanged();
        }
        // An empty page leaves the index unchanged. Example with first page 1: a refresh loads 10
        // rows, which replace the list and move the index to 2. A load-more of 10 rows appends
        // them and moves it to 3, and an empty answer keeps it at 3.
        if (!list.isEmpty() && host.isPagingEnabled()) {
            currentPage++;
        }
        if (emptyView != null) {
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
