/*
 * Reads and writes string values through PreferencesUtils, so they land in the same shared
 * preferences file; a missing key reads as null.
 */
package com.raltedor.utils.m;

import android.content.Context;

import com.raltedor.utils.prefs.PreferencesUtils;

/** Short name kept for callers; forwards to {@link PreferencesUtils}. */
public final class a {

    private a() {
    }

    public static String a(Context context, String key) {
        return PreferencesUtils.getString(context, key);
    }

    public static void a(Context context, String key, String value) {
        PreferencesUtils.put(context, key, value);
    }
}
