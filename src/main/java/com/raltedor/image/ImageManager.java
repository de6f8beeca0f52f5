/*
 * Static values that ImageLoader reads on every load. init stores a cache directory path, which
 * when non-null replaces the app cache's images folder, and the drawables shown while loading, on
 * failure and for an empty url when a request names none.
 */
package com.raltedor.image;

import android.content.Context;

/**
 * Optional set-up for {@link ImageLoader}: disk cache directory and default drawables. Without it
 * images are cached under the app's cache dir and no default drawables are shown.
 */
public final class ImageManager {

    static Context appContext;
    static String cacheDir;
    static int loadingRes;
    static int failRes;
    static int emptyRes;

    private ImageManager() {
    }

    public static void init(Context context, String cacheDir, int loadingRes, int failRes, int emptyRes) {
        ImageManager.appContext = context.getApplicationContext();
        ImageManager.cacheDir = cacheDir;
        ImageManager.loadingRes = loadingRes;
        ImageManager.failRes = failRes;
        ImageManager.emptyRes = emptyRes;
    }
}
