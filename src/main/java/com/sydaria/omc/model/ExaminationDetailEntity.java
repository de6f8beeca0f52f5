/*
 * A RootEntity answer with one exam's details. examSign is the only int field; the question count,
 * the scores and the fields ending in Show are Strings, so numeric use needs parsing with a
 * fallback for null or malformed text.
 */
package com.sydaria.omc.model;

public class ExaminationDetailEntity extends RootEntity {

    private int examSign;
    private String title;
    private String questionNum;
    private String examSecondShow;
    private String fullScore;
    private String passScore;
    private String beginOpenTimeShow;
    private String endOpenTimeShow;
    private String coverUrlShow;

    public int getExamSign() { return examSign; }
    public String getTitle() { return title; }
    public String getQuestionNum() { return questionNum; }
    public String getExamSecondShow() { return examSecondShow; }
    public String getFullScore() { return fullScore; }
    public String getPassScore() { return passScore; }
    public String getBeginOpenTimeShow() { return beginOpenTimeShow; }
    public String getEndOpenTimeShow() { return endOpenTimeShow; }
    public String getCoverUrlShow() { return coverUrlShow; }
}
