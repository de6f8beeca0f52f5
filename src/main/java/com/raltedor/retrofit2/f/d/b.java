package com.raltedor.retrofit2.f.d;

import okhttp3.MultipartBody;
import rx.Observable;

/** Builds the upload request from the created service and the file part. */
public interface b<R, S> {
    Observable<R> a(S api, MultipartBody.Part part);
}
