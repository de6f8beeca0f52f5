/*
 * Holds one exam entry as seven String values read through getters. With no setters or
 * constructor, its fields are filled only by whatever writes the private fields directly, and even
 * the count-like values are Strings.
 */
package com.sydaria.omc.model;

public class ExaminationEntity {

    private String id;
    private String title;
    private String statusShow;
    private String beginOpenTimeShow;
    private String userExamNum;
    private String examNum;
    private String coverUrlShow;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getStatusShow() { return statusShow; }
    public String getBeginOpenTimeShow() { return beginOpenTimeShow; }
    public String getUserExamNum() { return userExamNum; }
    public String getExamNum() { return examNum; }
    public String getCoverUrlShow() { return coverUrlShow; }
}
