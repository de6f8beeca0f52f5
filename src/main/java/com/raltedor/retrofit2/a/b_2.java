/*
 * Thin wrapper over RxRequest.Builder with one-letter method names: a(Observable) starts a
 * builder, a(Context) adds a loading dialog, a(a_2) sets the callback and a() subscribes.
 */
package com.raltedor.retrofit2.a;

import android.content.Context;
import com.raltedor.retrofit2.rx.RxRequest;
import rx.Observable;
import rx.Subscription;

/** Short name kept for callers: forwards to RxRequest.Builder. */
public final class b_2 {

    private b_2() {
    }

    public static final class a<T> {
        private final RxRequest.Builder<T> builder;

        private a(Observable<T> observable) {
            builder = RxRequest.Builder.of(observable);
        }

        public static <T> a<T> a(Observable<T> observable) {
            return new a<>(observable);
        }

        public a<T> a(Context context) {
            builder.with(context);
            return this;
        }

        public a<T> a(a_2<T> callback) {
            builder.callback(callback);
            return this;
        }

        /**
         * Shows the dialog now when a context was given, then starts the request.
         */
        public Subscription a() {
            return builder.subscribe();
        }
    }
}
