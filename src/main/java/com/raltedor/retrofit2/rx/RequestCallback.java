/*
 * Base result callback for RxRequest; subclasses must handle success, while errors are only logged
 * unless onError is overridden.
 */
package com.raltedor.retrofit2.rx;

import com.raltedor.utils.tools.LogUtils;

/** Result of one request, called on the main thread. */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T t);

    public void onError(Throwable e) {
        LogUtils.d("RequestCallback", "请求失败：" + e);
    }
}
