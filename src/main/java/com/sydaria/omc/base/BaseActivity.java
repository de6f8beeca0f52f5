/*
 * Sets the order of setup every screen relies on: ResponseChecker.init with the application
 * context, then a ServiceFactory in netHelper, then injection, then the title bar lookup. All of
 * this is done before a subclass's code that follows super.onCreate. Subclasses override
 * onLeftButtonClick to change what the bar's left button does; by default it finishes the screen.
 */
package com.sydaria.omc.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.raltedor.ioc.core.ViewInjector;
import com.sydaria.omc.R;
import com.sydaria.omc.ServiceFactory;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.customview.TitleBar;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Screen base: runs the view injection, finds the title bar and keeps the requests of the screen,
 * which are unsubscribed when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    protected TitleBar toolbar;
    protected ServiceFactory netHelper;
    protected AppCompatActivity activity;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResponseChecker.init(getApplicationContext());
        activity = this;
        netHelper = new ServiceFactory(this);
        ViewInjector.inject(this);
        // A layout without R.id.toolbar leaves toolbar null, and one without R.id.leftBtn gets no
        // click handler, so the back behaviour is simply absent.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            View leftBtn = toolbar.findViewById(R.id.leftBtn);
            if (leftBtn != null) {
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLeftButtonClick();
                    }
                });
            }
        }
    }

    protected void onLeftButtonClick() {
        finish();
    }

    protected void addSubscription(Subscription subscription) {
        if (subscription != null) {
            subscriptions.add(subscription);
        }
    }

    @Override
    protected void onDestroy() {
        // On a CompositeSubscription, unsubscribe() also makes any later add unsubscribe at once,
        // which fits because the screen is gone.
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
