/*
 * A RootEntity answer describing one course, with read-only getters. Every field is a String,
 * including ones named like counts or scores such as viewNum, commentNum, scoreAvg and progress,
 * so callers parse them and must handle null or non-numeric text themselves.
 */
package com.sydaria.omc.model;

public class CourseEntity extends RootEntity {

    private String id;
    private String name;
    private String pdfName;
    private String pdfNameShow;
    private String videoUrl;
    /**
     * The snake_case name is used as it stands in both the field and getVideo_name.
     */
    private String video_name;
    private String progress;
    private String scoreAvg;
    private String collectStatus;
    private String pointStatus;
    private String isScore;
    private String tblExamId;
    private String viewNum;
    private String commentNum;
    private String detail;
    private String attachUrlShow;
    private String videoImage;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getPdfName() { return pdfName; }
    public String getPdfNameShow() { return pdfNameShow; }
    public String getVideoUrl() { return videoUrl; }
    public String getVideo_name() { return video_name; }
    public String getProgress() { return progress; }
    public String getScoreAvg() { return scoreAvg; }
    public String getCollectStatus() { return collectStatus; }
    public String getPointStatus() { return pointStatus; }
    public String getIsScore() { return isScore; }
    public String getTblExamId() { return tblExamId; }
    public String getViewNum() { return viewNum; }
    public String getCommentNum() { return commentNum; }
    public String getDetail() { return detail; }
    public String getAttachUrlShow() { return attachUrlShow; }
    public String getVideoImage() { return videoImage; }
}
