/*
 * Lets the caller pick the service method that sends the built file part; UploadRequest subscribes
 * to its result.
 */
package com.raltedor.retrofit2.upload.progress;

import okhttp3.MultipartBody;
import rx.Observable;

/** Builds the upload request from the created service and the file part. */
public interface UploadCall<R, S> {
    Observable<R> request(S api, MultipartBody.Part part);
}
