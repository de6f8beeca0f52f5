/*
 * Holds one LibEntity record as seven read-only Strings; it shares id, title, userExamNum, examNum
 * and coverUrlShow with ExaminationEntity and adds createTimeShow and computeType.
 */
package com.sydaria.omc.model;

public class LibEntity {

    private String id;
    private String title;
    private String createTimeShow;
    private String userExamNum;
    private String examNum;
    private String computeType;
    private String coverUrlShow;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getCreateTimeShow() { return createTimeShow; }
    public String getUserExamNum() { return userExamNum; }
    public String getExamNum() { return examNum; }
    public String getComputeType() { return computeType; }
    public String getCoverUrlShow() { return coverUrlShow; }
}
