package com.raltedor.utils.o;

import com.raltedor.utils.tools.LogUtils;

/** Short name kept for callers; forwards to {@link LogUtils}. */
public final class a {

    private a() {
    }

    public static void d(String msg) {
        LogUtils.d(msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }
}
