/*
 * One element of an InformationEntity content list: read-only Strings plus createTime, the only
 * value kept as a long rather than a String.
 */
package com.sydaria.omc.model;

public class InformationItem {

    private String newsId;
    private String title;
    private String ctr;
    private String profile;
    private long createTime;
    private String titleImageId;

    public String getNewsId() { return newsId; }
    public String getTitle() { return title; }
    public String getCtr() { return ctr; }
    public String getProfile() { return profile; }
    public long getCreateTime() { return createTime; }
    public String getTitleImageId() { return titleImageId; }
}
