/*
 * Reads and writes single string and boolean values in one private shared preferences file, which
 * is looked up again on every call.
 */
package com.raltedor.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file, "omc_prefs". */
public final class PreferencesUtils {

    private static final String FILE_NAME = "omc_prefs";

    private PreferencesUtils() {
    }

    /**
     * MODE_PRIVATE keeps the file to this app, and the same name always gives the same file, so
     * all callers share its values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after put sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
