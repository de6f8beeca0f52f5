/*
 * Uploads one file as a multipart form part while a progress dialog is shown. The Builder gathers
 * the service interface, a fragment for context, dialog texts, the file path, media type and form
 * field name, and an UploadCall that picks the service method. build turns the file into a part
 * and creates the service through ServiceFactory. It then shows the dialog and runs the call's
 * observable through RxRequest, which delivers the result on the main thread.
 */
package com.raltedor.retrofit2.upload.progress;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.sydaria.omc.ServiceFactory;
import java.io.File;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscription;

/** Multipart upload of one file, shown with a progress dialog. */
public final class UploadRequest {

    private UploadRequest() {
    }

    public static final class Builder<R, S> {
        private final Class<S> serviceClass;
        private Context context;
        private String title;
        private String message;
        private String mediaType;
        private String fieldName;
        private String filePath;
        private UploadCall<R, S> call;
        private RequestCallback<R> callback;

        private Builder(Class<S> serviceClass) {
            this.serviceClass = serviceClass;
        }

        /** The observable only fixes the result type; the request sent is the one the call builds. */
        public static <R, S> Builder<R, S> create(Class<S> serviceClass, Observable<R> resultType) {
            return new Builder<>(serviceClass);
        }

        public Builder<R, S> fragment(Fragment fragment) {
            // Reads the Activity at once, so the fragment must already be attached; a later detach
            // does not change the stored context.
            context = fragment.getActivity();
            return this;
        }

        public Builder<R, S> title(String title) {
            this.title = title;
            return this;
        }

        public Builder<R, S> message(String message) {
            this.message = message;
            return this;
        }

        public Builder<R, S> mediaType(String mediaType) {
            this.mediaType = mediaType;
            return this;
        }

        public Builder<R, S> filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder<R, S> fieldName(String fieldName) {
            this.fieldName = fieldName;
            return this;
        }

        public Builder<R, S> call(UploadCall<R, S> call) {
            this.call = call;
            return this;
        }

        public Builder<R, S> subscriber(RequestCallback<R> callback) {
            this.callback = callback;
            return this;
        }

        public Subscription build() {
            // filePath must be set before build; a null path fails here.
            File file = new File(filePath);
            // The part uses fieldName as the form name and the file's own name as the filename;
            // for example, a path ending in a/b.jpg is sent as b.jpg.
            MultipartBody.Part part = MultipartBody.Part.createFormData(fieldName, file.getName(),
                    RequestBody.create(MediaType.parse(mediaType), file));
            // The dialog shows before the request starts, and the call decides which service
            // method receives the part.
            S service = new ServiceFactory(context).create(serviceClass);
            return RxRequest.request(call.request(service, part),
                    RxRequest.showDialog(context, title, message), callback);
        }
    }
}
