package com.raltedor.retrofit2.f.d.a;

import android.content.Context;
import android.support.v4.app.Fragment;
import com.raltedor.retrofit2.f.d.b;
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
public final class a_2<R, S> {
    private final Class<S> serviceClass;
    private Context context;
    private String title;
    private String message;
    private String mimeType;
    private String field;
    private String path;
    private b<R, S> call;
    private RequestCallback<R> callback;

    private a_2(Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    /** The observable only fixes the result type; the request sent is the one b.a builds. */
    public static <R, S> a_2<R, S> a(Class<S> serviceClass, Observable<R> resultType) {
        return new a_2<>(serviceClass);
    }

    public a_2<R, S> a(Fragment fragment) {
        context = fragment.getActivity();
        return this;
    }

    public a_2<R, S> a(String title) {
        this.title = title;
        return this;
    }

    public a_2<R, S> b(String message) {
        this.message = message;
        return this;
    }

    public a_2<R, S> c(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public a_2<R, S> d(String path) {
        this.path = path;
        return this;
    }

    public a_2<R, S> e(String field) {
        this.field = field;
        return this;
    }

    public a_2<R, S> a(b<R, S> call) {
        this.call = call;
        return this;
    }

    public a_2<R, S> a(RequestCallback<R> callback) {
        this.callback = callback;
        return this;
    }

    public Subscription a() {
        File file = new File(path);
        MultipartBody.Part part = MultipartBody.Part.createFormData(field, file.getName(),
                RequestBody.create(MediaType.parse(mimeType), file));
        S service = new ServiceFactory(context).create(serviceClass);
        return RxRequest.request(call.a(service, part), RxRequest.showDialog(context, title, message), callback);
    }
}
