/*
 * Writes debug log lines under the tag "omc" unless a tag is given; String.valueOf turns a null
 * message into "null".
 */
package com.raltedor.utils.tools;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "omc";

    private LogUtils() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
