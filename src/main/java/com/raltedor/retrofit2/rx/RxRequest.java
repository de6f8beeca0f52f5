/*
 * Runs the requests built by the other classes. request subscribes an observable on the IO
 * scheduler, delivers items, errors and completion on the main thread through MAIN_THREAD, and
 * dismisses an optional progress dialog on completion, on error and on unsubscribe. showDialog
 * creates that dialog, and Builder is the simple entry point that adds a loading dialog only when
 * a context is given. dismiss can run several times for one request, so it accepts a null or
 * already closed dialog and moves to the main thread before touching it.
 */
package com.raltedor.retrofit2.rx;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.afollestad.materialdialogs.MaterialDialog;
import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/** Runs a request on an IO thread and hands the result to a callback on the main thread. */
public final class RxRequest {

    /**
     * An Executor-backed scheduler that posts each task to the main looper, so work observed on it
     * runs on the UI thread in posting order.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(RxRequest::post);

    private RxRequest() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }

    /** A non-cancelable indeterminate progress dialog, shown at once. */
    public static MaterialDialog showDialog(Context context, String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .content(message).progress(true, 0).cancelable(false);
        if (title != null) {
            builder.title(title);
        }
        return builder.show();
    }

    /** Subscribes on IO, delivers on the main thread and dismisses the dialog (if any) when done. */
    public static <T> Subscription request(Observable<T> observable, final Dialog dialog,
                                           final RequestCallback<T> callback) {
        Subscriber<T> subscriber = new Subscriber<T>() {
            @Override
            public void onNext(T t) {
                // Called once per emitted item; a null callback drops results.
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }

            @Override
            public void onCompleted() {
                dismiss(dialog);
            }

            @Override
            public void onError(Throwable e) {
                // The dialog closes before the error reaches the callback, which is skipped when
                // null.
                dismiss(dialog);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        };
        // Also closes the dialog when the caller unsubscribes before the request ends; after a
        // terminal event this runs again, which the isShowing check absorbs.
        subscriber.add(Subscriptions.create(() -> dismiss(dialog)));
        return observable.subscribeOn(Schedulers.io()).observeOn(MAIN_THREAD).subscribe(subscriber);
    }

    private static void post(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }

    private static void dismiss(final Dialog dialog) {
        if (dialog == null) {
            return;
        }
        // Off the main thread the call re-posts itself instead of touching the dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(() -> dismiss(dialog));
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static final class Builder<T> {
        private final Observable<T> observable;
        private Context context;
        private RequestCallback<T> callback;

        private Builder(Observable<T> observable) {
            this.observable = observable;
        }

        public static <T> Builder<T> of(Observable<T> observable) {
            return new Builder<>(observable);
        }

        /** Shows a loading dialog in this context while the request runs. */
        public Builder<T> with(Context context) {
            this.context = context;
            return this;
        }

        public Builder<T> callback(RequestCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Subscription subscribe() {
            // No context means no dialog; with a context, the dialog is shown before the request
            // is subscribed.
            Dialog dialog = context == null ? null : showDialog(context, null, "加载中...");
            return request(observable, dialog, callback);
        }
    }
}
