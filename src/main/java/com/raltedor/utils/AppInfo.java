/*
 * Keeps app-wide settings in static fields. The `Settings` setters write them and the outer
 * getters read them. The first time a getter finds its field null, it stores and returns a fixed
 * default. The process-name, package-name and author setters ignore null or empty input, so these
 * values cannot be cleared once set. `setAppId` and `setLogPrefix` store anything they are given,
 * including null, which the next getter call replaces with the default again. `getProcessName`
 * falls back to `getPackageName`.
 */
package com.raltedor.utils;

import android.text.TextUtils;

/**
 * 关于app的一些信息
 *
 */

public class AppInfo {

    /**
     * 设置
     */
    public static class Settings {

        private static boolean debug = false;
        /**
         * No initializer, so `isLogEnabled` returns false until `setLogEnabled(true)` is called.
         */
        private static boolean logEnabled;
        /**
         * Null here means "not set yet"; the matching outer getter turns null into its default on
         * first read.
         */
        private static String logPrefix;
        private static String processName;
        private static String packageName;
        private static String author;
        private static String appId;

        /**
         * Private so `Settings` is only used through its static members.
         */
        private Settings() {
        }

        /**
         * 是否使用调试模式
         */
        public static void setDebug(boolean value) {
            debug = value;
        }

        /**
         * log打印前缀
         */
        public static void setLogPrefix(String value) {
            logPrefix = value;
        }

        /**
         * 设置是否打印log
         */
        public static void setLogEnabled(boolean value) {
            logEnabled = value;
        }

        /**
         * 设置进程名
         */
        public static void setProcessName(String value) {
            // `TextUtils.isEmpty` is true for both null and "", so a blank value keeps whatever
            // was stored before.
            if (!TextUtils.isEmpty(value)) {
                processName = value;
            }
        }

        /**
         * 设置包名
         */
        public static void setPackageName(String value) {
            if (!TextUtils.isEmpty(value)) {
                packageName = value;
            }
        }

        /**
         * 作者
         */
        public static void setAuthor(String value) {
            // Same test as `TextUtils.isEmpty`, written out, so a null or empty author leaves the
            // old one in place.
            if (value != null && !"".equals(value)) {
                author = value;
            }
        }

        /**
         * 设置应用的appId
         */
        public static void setAppId(String value) {
            // Not checked, so passing null makes the next `getAppId` call store and return the
            // default again.
            appId = value;
        }

    }

    /**
     * 获取包名
     * @return 包名
     */
    public static String getPackageName() {
        if(null == Settings.packageName) {
            Settings.packageName = "com.nova";
        }
        return Settings.packageName;
    }

    /**
     * 获取进程名
     * @return 进程名
     */
    public static String getProcessName() {
        if(null == Settings.processName) {
            // `getPackageName` has already replaced a null package name with its default, so with
            // nothing set, both names end up as the same string.
            if(!TextUtils.isEmpty(getPackageName())) {
                Settings.processName = getPackageName();
            }else {
                Settings.processName = "com.nova";
            }
        }
        return Settings.processName;
    }

    //是否调试模式
    public static boolean isDebug() {
        return Settings.debug;
    }

    //返回头
    public static String getLogPrefix() {
        if (Settings.logPrefix == null) {
            Settings.logPrefix = "nova >>> ";
        }

        return Settings.logPrefix;
    }

    //是否启用log打印
    public static boolean isLogEnabled() {
        return Settings.logEnabled;
    }

    /**
     * 获取应用的appId
     */
    public static String getAppId() {
        if (Settings.appId == null) {
            Settings.appId = "235";
        }
        return Settings.appId;
    }

    //作者
    public static String getAuthor() {
        if (Settings.author == null) {
            Settings.author = "nova";
        }
        return Settings.author;
    }
}
