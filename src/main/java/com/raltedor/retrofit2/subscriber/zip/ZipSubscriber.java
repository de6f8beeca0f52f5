/*
 * Combines two requests into one result. Each source is subscribed on its own IO thread so both
 * run at once, and Observable.zip pairs their emissions through the zipper. RxRequest then
 * delivers the combined value to the callback on the main thread, without a dialog. If either
 * request fails, the zipped stream fails and the callback gets that error.
 */
package com.raltedor.retrofit2.subscriber.zip;

import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import rx.Observable;
import rx.Subscription;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/** Runs two requests side by side and hands their zipped result to one callback. */
public final class ZipSubscriber {

    private ZipSubscriber() {
    }

    public static final class Builder<A, B, R> {
        private final Observable<A> first;
        private final Observable<B> second;
        private Func2<A, B, R> zipper;
        private RequestCallback<R> callback;

        private Builder(Observable<A> first, Observable<B> second) {
            this.first = first;
            this.second = second;
        }

        /**
         * resultType only fixes R; its value is not read.
         */
        public static <A, B, R> Builder<A, B, R> with(Observable<A> first, Observable<B> second, Class<R> resultType) {
            return new Builder<>(first, second);
        }

        public Builder<A, B, R> zipper(Func2<A, B, R> zipper) {
            this.zipper = zipper;
            return this;
        }

        public Builder<A, B, R> callback(RequestCallback<R> callback) {
            this.callback = callback;
            return this;
        }

        public Subscription build() {
            return RxRequest.request(Observable.zip(first.subscribeOn(Schedulers.io()),
                    second.subscribeOn(Schedulers.io()), zipper), null, callback);
        }
    }
}
