/*
 * Compile-time constants for this release build: application id, build type, empty flavor, version
 * code and name, and debug and log both off.
 */
package com.sydaria.omc;

public final class BuildInfo {

    public static final boolean debug = false;
    public static final String applicationId = "com.sydaria.omc";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 210;
    public static final String versionName = "2.1.0";
    public static final boolean enableLog = false;
}
