package com.raltedor.retrofit2.a.b.a;

import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/** Two requests at once; each result goes to its own action on the main thread. */
public final class a_2<A, B> {
    private final Observable<A> first;
    private final Observable<B> second;
    private Action1<A> firstAction;
    private Action1<B> secondAction;

    private a_2(Observable<A> first, Observable<B> second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> a_2<A, B> a(Observable<A> first, Observable<B> second) {
        return new a_2<>(first, second);
    }

    public a_2<A, B> a(Action1<A> action) {
        firstAction = action;
        return this;
    }

    public a_2<A, B> b(Action1<B> action) {
        secondAction = action;
        return this;
    }

    public Subscription a() {
        return new CompositeSubscription(RxRequest.request(first, null, callback(firstAction)),
                RxRequest.request(second, null, callback(secondAction)));
    }

    private static <T> RequestCallback<T> callback(final Action1<T> action) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T t) {
                if (action != null) {
                    action.call(t);
                }
            }
        };
    }
}
