/*
 * Compares dotted versions part by part as integers, treating missing parts as 0; versionName is
 * shared with AppUtils.
 */
package com.sydaria.omc.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Compares the app's own versionName with a dotted version such as "2.1.0".
 */
public class VersionUtil {

    /** True when the installed app's version is lower than the given one. */
    public static boolean isOlderThan(Context context, String version) {
        String own = versionName(context);
        // An unknown own or given version never counts as older.
        if (own == null || version == null) {
            return false;
        }
        String[] mine = own.split("\\.");
        String[] other = version.trim().split("\\.");
        // Example: own "2.0.5" against "2.1.0" gives 2 = 2, then 0 < 1, so true; "2.1" against
        // "2.1.0" ends equal and gives false.
        for (int i = 0; i < Math.max(mine.length, other.length); i++) {
            int a = part(mine, i);
            int b = part(other, i);
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    private static int part(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        // Keeps only the leading digit run: "3-beta" gives 3, and a part starting with a non-digit
        // gives 0; a digit run beyond int range makes parseInt throw NumberFormatException.
        String digits = parts[index].replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
