/*
 * Adapter that lets callers override a(T) instead of onSuccess; errors keep RequestCallback's
 * default logging.
 */
package com.raltedor.retrofit2.a;

import com.raltedor.retrofit2.rx.RequestCallback;

/** Short name kept for callers: a RequestCallback whose result goes to a(T). */
public abstract class a_2<T> extends RequestCallback<T> {

    public abstract void a(T t);

    @Override
    public void onSuccess(T t) {
        a(t);
    }
}
