/*
 * One entry of a HomeZip list, the innermost level of HomeItemList → HomeZip → HomeEntity: seven
 * read-only Strings, so counts and the average score must be parsed before any arithmetic.
 */
package com.sydaria.omc.model;

public class HomeEntity {

    private String id;
    private String name;
    private String commentNum;
    private String viewNum;
    private String avgScore;
    private String attachUrlShow;
    private String videoImage;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCommentNum() { return commentNum; }
    public String getViewNum() { return viewNum; }
    public String getAvgScore() { return avgScore; }
    public String getAttachUrlShow() { return attachUrlShow; }
    public String getVideoImage() { return videoImage; }
}
