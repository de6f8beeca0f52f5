/*
 * Shows a short toast by forwarding to ToastUtils, so a null context shows nothing.
 */
package com.raltedor.utils.o;

import android.content.Context;

import com.raltedor.utils.tools.ToastUtils;

/** Short name kept for callers; forwards to {@link ToastUtils}. */
public final class b {

    private b() {
    }

    public static void a(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }
}
