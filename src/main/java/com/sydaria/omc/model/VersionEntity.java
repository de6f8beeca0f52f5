/*
 * Holds min, lastest, appFileName and appDownloadUrl as read-only Strings; the version values stay
 * as text, the form VersionUtil.isOlderThan takes.
 */
package com.sydaria.omc.model;

public class VersionEntity {

    private String min;
    private String lastest;
    private String appFileName;
    private String appDownloadUrl;

    public String getMin() { return min; }
    public String getLastest() { return lastest; }
    public String getAppFileName() { return appFileName; }
    public String getAppDownloadUrl() { return appDownloadUrl; }
}
