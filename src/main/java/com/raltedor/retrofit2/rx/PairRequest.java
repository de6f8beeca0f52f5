/*
 * Starts two independent requests and sends each result to its own action on the main thread, with
 * no dialog. subscribe wraps both in one CompositeSubscription, so unsubscribing it cancels both.
 * Neither request waits for the other, and an error in one goes to RequestCallback's default
 * onError, which logs it and leaves the other running.
 */
package com.raltedor.retrofit2.rx;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/** Two requests at once; each result goes to its own action on the main thread. */
public final class PairRequest<A, B> {
    private final Observable<A> first;
    private final Observable<B> second;
    private Action1<A> firstAction;
    private Action1<B> secondAction;

    private PairRequest(Observable<A> first, Observable<B> second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> PairRequest<A, B> of(Observable<A> first, Observable<B> second) {
        return new PairRequest<>(first, second);
    }

    public PairRequest<A, B> first(Action1<A> action) {
        firstAction = action;
        return this;
    }

    public PairRequest<A, B> second(Action1<B> action) {
        secondAction = action;
        return this;
    }

    public Subscription subscribe() {
        // Both requests start here, the first one subscribed before the second.
        return new CompositeSubscription(RxRequest.request(first, null, callback(firstAction)),
                RxRequest.request(second, null, callback(secondAction)));
    }

    private static <T> RequestCallback<T> callback(final Action1<T> action) {
        return new RequestCallback<T>() {
            @Override
            public void onSuccess(T t) {
                // A missing action just discards the result.
                if (action != null) {
                    action.call(t);
                }
            }
        };
    }
}
