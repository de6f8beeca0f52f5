/*
 * Picks the service method to call; ProgressRequest subscribes to the observable it returns.
 */
package com.raltedor.retrofit2.download.progress;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;

/** Builds the download request from the created service. */
public interface RequestCall<S> {
    Observable<Response<ResponseBody>> request(S service);
}
