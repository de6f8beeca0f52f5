/*
 * Holds one notice's id, title and createTimeShow as read-only Strings with no setters.
 */
package com.sydaria.omc.model;

public class NoticeEntity {

    private String id;
    private String title;
    private String createTimeShow;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getCreateTimeShow() { return createTimeShow; }
}
