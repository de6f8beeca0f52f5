/*
 * Sets up a download request with a progress dialog from a service interface, a RequestCall that
 * picks the method, and a callback. build creates the service through ServiceFactory with the set
 * context and shows the dialog at once. It then hands the observable to RxRequest, which runs it
 * on an IO thread, dismisses the dialog when it ends and calls back on the main thread.
 */
package com.raltedor.retrofit2.download.progress;

import android.content.Context;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.sydaria.omc.ServiceFactory;
import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Subscription;

/** A download shown with a progress dialog; the callback gets the response on the main thread. */
public final class ProgressRequest {

    private ProgressRequest() {
    }

    public static final class Builder<S> {
        private final Class<S> serviceClass;
        private Context context;
        private String title;
        private String message;
        private RequestCall<S> call;
        private RequestCallback<Response<ResponseBody>> callback;

        private Builder(Class<S> serviceClass) {
            this.serviceClass = serviceClass;
        }

        public static <S> Builder<S> create(Class<S> serviceClass) {
            return new Builder<>(serviceClass);
        }

        public Builder<S> context(Context context) {
            this.context = context;
            return this;
        }

        public Builder<S> title(String title) {
            this.title = title;
            return this;
        }

        public Builder<S> message(String message) {
            this.message = message;
            return this;
        }

        public Builder<S> call(RequestCall<S> call) {
            this.call = call;
            return this;
        }

        public Builder<S> subscriber(RequestCallback<Response<ResponseBody>> callback) {
            this.callback = callback;
            return this;
        }

        public Subscription build() {
            // Context and call must be set before build, since both are used here without a null
            // check; a null title leaves the dialog untitled.
            S service = new ServiceFactory(context).create(serviceClass);
            return RxRequest.request(call.request(service),
                    RxRequest.showDialog(context, title, message), callback);
        }
    }
}
