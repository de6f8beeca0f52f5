/*
 * Keeps six counters as Strings rather than ints, so callers parse them and must handle missing or
 * non-numeric text; getters only, and it does not extend RootEntity.
 */
package com.sydaria.omc.model;

/** The user's counters (getStatistics). */
public class NumberEntity {

    private String studyNum;
    private String finishNum;
    private String collectNum;
    private String commentNum;
    private String examNum;
    private String signNum;

    public String getStudyNum() { return studyNum; }
    public String getFinishNum() { return finishNum; }
    public String getCollectNum() { return collectNum; }
    public String getCommentNum() { return commentNum; }
    public String getExamNum() { return examNum; }
    public String getSignNum() { return signNum; }
}
