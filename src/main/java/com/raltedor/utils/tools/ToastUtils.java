/*
 * Shows short toasts from text or from a string resource, and does nothing when the context is
 * null.
 */
package com.raltedor.utils.tools;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, CharSequence text) {
        if (context != null) {
            // The application context is used so the toast keeps no reference to an activity.
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getText(resId));
        }
    }
}
