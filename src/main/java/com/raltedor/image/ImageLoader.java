/*
 * Loads images into views asynchronously. On the calling thread, load either shows a memory-cached
 * bitmap or shows a placeholder and records the url the view wants. A three-thread pool then reads
 * the file, or downloads it into the disk cache, and decodes it scaled to the view. The result is
 * posted back to the main thread, where it is shown only if the view still wants that url.
 * Requests and the wanted map belong to the main thread; only fetch, download, decode and md5 run
 * on the pool.
 */
package com.raltedor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * {@code ImageLoader.getInstance().url(u).target(view).placeholder(p).error(e).load()}: shows the
 * placeholder, fetches the image off the main thread through a memory and a disk cache, and sets it
 * on the view unless the view has been given another url meanwhile. http(s) urls are downloaded;
 * anything else is read as a local file path.
 */
public final class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    /**
     * Capacity is counted in bytes because sizeOf returns each bitmap's byte count; with a 256 MB
     * heap limit the cache holds up to 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The url each view currently wants; used on the main thread only. */
    private final Map<View, String> wanted = new WeakHashMap<>();
    /**
     * Taken from the first target view's context and kept for resources and the cache directory.
     */
    private Context appContext;

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Request url(String url) {
        return new Request(url);
    }

    public static final class Request {
        private final String url;
        private View target;
        /**
         * -1 means unset, in which case load falls back to the ImageManager defaults.
         */
        private int placeholder = -1;
        private int error = -1;

        private Request(String url) {
            this.url = url;
        }

        public Request target(View target) {
            this.target = target;
            return this;
        }

        public Request placeholder(int resId) {
            this.placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            this.error = resId;
            return this;
        }

        public void load() {
            INSTANCE.load(this);
        }
    }

    private void load(Request request) {
        final View view = request.target;
        if (view == null) {
            return;
        }
        if (appContext == null) {
            appContext = view.getContext().getApplicationContext();
        }
        final String url = request.url;
        final int error = request.error != -1 ? request.error : ImageManager.failRes;
        if (TextUtils.isEmpty(url)) {
            // Dropping the view's entry makes any load still pending for it skip the view, so an
            // older image cannot replace this one.
            wanted.remove(view);
            show(view, request.error != -1 ? request.error : ImageManager.emptyRes);
            return;
        }
        // Recorded before the cache check, so a load still pending for an older url no longer
        // matches this view even when this one is served from memory.
        wanted.put(view, url);
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        show(view, request.placeholder != -1 ? request.placeholder : ImageManager.loadingRes);

        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // A view that is not yet laid out reports 0, so the screen size is used as the target
        // size.
        final int reqWidth = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
        final int reqHeight = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        final File cacheDir = cacheDir();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url, cacheDir, reqWidth, reqHeight);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            // The bitmap is cached even when the view has moved on, so a later
                            // request for this url is served from memory; the key is the url
                            // alone, so that later view gets a bitmap sized for this one.
                            memoryCache.put(url, bitmap);
                        }
                        if (url.equals(wanted.get(view))) {
                            wanted.remove(view);
                            if (bitmap != null) {
                                show(view, bitmap);
                            } else {
                                show(view, error);
                            }
                        }
                    }
                });
            }
        });
    }

    private File cacheDir() {
        // ImageManager.cacheDir, when set, is used as given; otherwise images go to an images
        // folder in the app cache, and if that folder can't be made the cache dir itself is used.
        File dir = ImageManager.cacheDir != null ? new File(ImageManager.cacheDir)
                : new File(appContext.getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = appContext.getCacheDir();
        }
        return dir;
    }

    private static Bitmap fetch(String url, File cacheDir, int reqWidth, int reqHeight) {
        try {
            File file;
            boolean remote = url.startsWith("http://") || url.startsWith("https://");
            if (remote) {
                // Remote files are named by the url's MD5 hex, so a url is downloaded once and
                // later loads reuse the file.
                file = new File(cacheDir, md5(url));
                if (!file.isFile()) {
                    download(url, file);
                }
            } else {
                file = new File(url.startsWith("file://") ? url.substring(7) : url);
            }
            Bitmap bitmap = decode(file, reqWidth, reqHeight);
            if (bitmap == null && remote) {
                // A downloaded file that does not decode is removed, so the next load fetches it
                // again; local files are never deleted.
                file.delete();
            }
            return bitmap;
        } catch (IOException | OutOfMemoryError e) {
            return null;
        }
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The temp name includes the thread id, so two pool threads fetching the same url write to
        // different files.
        File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            // Renaming only after the full body is written keeps a partial download from appearing
            // under the final name that fetch checks with isFile.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // After a successful rename the temp file is gone, so this delete only cleans up after
            // a failure.
            tmp.delete();
            connection.disconnect();
        }
    }

    private static Bitmap decode(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // With inJustDecodeBounds only the size is read; a non-positive size means the file isn't
        // a decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers the requested size on both
        // sides. For example, 4000x3000 requested at 500x500 stops at 4, because 4000/8 by 3000/8
        // is 500x375, which is too short; the result is a 1000x750 bitmap.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // %032x zero-pads to 32 hex digits, since BigInteger drops leading zero bytes; signum
            // 1 keeps the number positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }

    private static void show(View view, Bitmap bitmap) {
        // ImageView targets get the image itself; any other view gets it as its background.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static void show(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
