/*
 * Mutable record of one course item, with a getter and setter for every field, holding counts and
 * the average score as Strings. Extending SelectedEntity adds the inherited flag that is not
 * written out by serializers honouring transient.
 */
package com.sydaria.omc.model.db;

import com.sydaria.omc.model.SelectedEntity;

public class CoursePersonEntity extends SelectedEntity {

    /**
     * The int id is separate from the String tblStudyDataId; each is set independently and neither
     * is derived from the other.
     */
    private int id;
    private String tblStudyDataId;
    private String name;
    private String fileName;
    private String viewNum;
    private String scoreAvg;
    private String commentNum;
    private String attachUrl;
    private String videoImage;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTblStudyDataId() { return tblStudyDataId; }
    public void setTblStudyDataId(String tblStudyDataId) { this.tblStudyDataId = tblStudyDataId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public String getViewNum() { return viewNum; }
    public void setViewNum(String viewNum) { this.viewNum = viewNum; }
    public String getScoreAvg() { return scoreAvg; }
    public void setScoreAvg(String scoreAvg) { this.scoreAvg = scoreAvg; }
    public String getCommentNum() { return commentNum; }
    public void setCommentNum(String commentNum) { this.commentNum = commentNum; }
    public String getAttachUrl() { return attachUrl; }
    public void setAttachUrl(String attachUrl) { this.attachUrl = attachUrl; }
    public String getVideoImage() { return videoImage; }
    public void setVideoImage(String videoImage) { this.videoImage = videoImage; }
}
