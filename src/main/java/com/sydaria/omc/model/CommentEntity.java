/*
 * Read-only comment data: author name and text, plus the createTimeShow and photoShow strings.
 */
package com.sydaria.omc.model;

public class CommentEntity {

    private String trueName;
    private String content;
    private String createTimeShow;
    private String photoShow;

    public String getTrueName() { return trueName; }
    public String getContent() { return content; }
    public String getCreateTimeShow() { return createTimeShow; }
    public String getPhotoShow() { return photoShow; }
}
