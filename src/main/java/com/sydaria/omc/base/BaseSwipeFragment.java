/*
 * Fragment base that inflates and injects its layout through ViewInjector, gives subclasses a
 * ServiceFactory and collects request subscriptions, which are dropped with the view. Subclasses
 * override refreshData, which is empty here, to reload on a swipe.
 */
package com.sydaria.omc.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltedor.ioc.core.ViewInjector;
import com.sydaria.omc.R;
import com.sydaria.omc.ServiceFactory;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Fragment with an injected layout; swiping its SwipeRefreshLayout `swipeRefresh` calls
 * refreshData.
 */
public class BaseSwipeFragment extends Fragment {

    protected ServiceFactory netHelper;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made on each view creation from the hosting activity, so it is set before onViewCreated
        // and any subclass code run.
        netHelper = new ServiceFactory(getActivity());
        View view = ViewInjector.inflate(this, inflater, container);
        // When inflation gives no view, injection is skipped and the fragment has no UI.
        if (view != null) {
            ViewInjector.inject(this, view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshData();
                    // The spinner is hidden right after refreshData returns, without waiting for
                    // any result that refreshData starts.
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    public void refreshData() {
    }

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    public void onDestroyView() {
        // clear() is used rather than unsubscribe(), which keeps the composite usable, so a view
        // created again can add new subscriptions.
        subscriptions.clear();
        super.onDestroyView();
    }
}
