/*
 * Holds one exam record as seven read-only Strings, keyed by tblExamPaperId rather than an id
 * field; fullScore and examScore are Strings too, so comparing or summing them needs parsing
 * first.
 */
package com.sydaria.omc.model;

public class RecordExamEntity {

    private String tblExamPaperId;
    private String title;
    private String beginExamTimeShow;
    private String fullScore;
    private String examScore;
    private String examStatusShow;
    private String coverUrlShow;

    public String getTblExamPaperId() { return tblExamPaperId; }
    public String getTitle() { return title; }
    public String getBeginExamTimeShow() { return beginExamTimeShow; }
    public String getFullScore() { return fullScore; }
    public String getExamScore() { return examScore; }
    public String getExamStatusShow() { return examStatusShow; }
    public String getCoverUrlShow() { return coverUrlShow; }
}
