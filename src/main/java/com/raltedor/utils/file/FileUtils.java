/*
 * Local file helpers for writing streams, copying, clearing directories, and measuring and
 * formatting sizes. writeFile and copyFile share the buffered copy loop, while clearDir and
 * getFileSize recurse through directories. formatFileSize turns a getFileSize result into short
 * text.
 */
package com.raltedor.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class FileUtils {

    private FileUtils() {
    }

    /** Writes the stream to path (creating parent directories) and closes it; false on failure. */
    public static boolean writeFile(String path, InputStream in) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Failing to create the parent returns false before any file is opened.
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            // Opening the stream truncates an existing file at path.
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The input stream is closed on every path, including failures, so callers must not
            // reuse it.
            closeQuietly(in);
        }
    }

    /** Copies the file at srcPath into destDir (created when missing), keeping its name. */
    public static void copyFile(String srcPath, File destDir) throws IOException {
        File src = new File(srcPath);
        // Failing to create destDir is reported as an IOException instead of a false result.
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        InputStream in = new FileInputStream(src);
        try {
            // An existing file of the same name in destDir is overwritten.
            OutputStream out = new FileOutputStream(new File(destDir, src.getName()));
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /** Deletes everything inside dir (the dir itself stays); a missing dir counts as cleared. */
    public static boolean clearDir(String dir) {
        File[] children = new File(dir).listFiles();
        boolean cleared = true;
        if (children != null) {
            for (File child : children) {
                // &= keeps deleting after a failure, so one undeletable file does not stop the
                // rest, and the result is false if any delete failed.
                cleared &= delete(child);
            }
        }
        return cleared;
    }

    /** Size in bytes, counting directories recursively; 0 when missing. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, which then counts by its length.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSize(child);
        }
        return size;
    }

    /** e.g. 512B, 3.5KB, 8.0MB, 1.2GB */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        // Divides until the value is under 1024 or the unit is TB; for example, 5,000,000 bytes
        // gives 4882.8 KB, then 4.8MB. Larger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator.
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    private static boolean delete(File file) {
        // Children go first because a directory must be empty before it can be deleted; the file
        // itself is still tried when a child failed.
        File[] children = file.listFiles();
        boolean deleted = true;
        if (children != null) {
            for (File child : children) {
                deleted &= delete(child);
            }
        }
        return file.delete() && deleted;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
