/*
 * Relies on the package-private VersionUtil.versionName, so it must stay in this package; null
 * also comes back when the manifest sets no versionName.
 */
package com.sydaria.omc.util;

import android.content.Context;

/**
 * Values sent with the analytics events.
 */
public class AppUtils {

    /** Event label: the app's version name ("unknown" when it can't be read). */
    public static String getEventLabel(Context context) {
        String versionName = VersionUtil.versionName(context);
        return versionName == null ? "unknown" : versionName;
    }
}
