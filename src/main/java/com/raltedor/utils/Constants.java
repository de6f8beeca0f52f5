/*
 * Holds fixed paths under one app folder on external storage, each ending with a slash so a file
 * name can be appended directly, plus a timing shared by screens.
 */
package com.raltedor.utils;

import android.os.Environment;

/** App directories on external storage (each ends with "/") and shared timings. */
public final class Constants {

    /**
     * Computed once when the class loads, so a later change of the storage directory is not seen.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory() + "/omc/";

    public static final String DIRECTORY_CACHE = ROOT + "cache/";
    public static final String DIRECTORY_DATABASE = ROOT + "database/";
    public static final String DIRECTORY_APK = ROOT + "apk/";
    public static final String DIRECTORY_PHOTO = ROOT + "photo/";
    public static final String DIRECTORY_VIDEO = ROOT + "video/";
    public static final String DOWNLOAD_DIR = ROOT + "download/";

    /** Two back presses within this many ms quit the app. */
    public static final long QUIT_COMMIT_TIME = 2000;

    private Constants() {
    }
}
