/*
 * Describes one course together with its sign data and implements Serializable on its own, so it
 * can be passed whole where Serializable is required. Times come in two forms: long courseStart,
 * courseEnd, signStart and signEnd, and the Strings signStartShow, signEndShow and signTimeShow.
 * Everything is read-only except the three user-related fields at the end, which can be written
 * onto an object after it has been filled.
 */
package com.sydaria.omc.model;

import java.io.Serializable;

public class SignCourseBriefEntity implements Serializable {

    private String iD;
    private String courseName;
    private String holdPlace;
    private String courseHospitalName;
    private String contacts;
    private String contactsPhone;
    private String signStartShow;
    private String signEndShow;
    private String courseDesc;
    private String signType;
    private String signTimeShow;
    private String signAddress;
    private String teacher;
    private String certificateType;
    private long courseStart;
    private long courseEnd;
    private long signStart;
    private long signEnd;
    private boolean adminShow;
    private String hospitalId;
    private String trueName;
    private String userId;

    public String getiD() { return iD; }
    public String getCourseName() { return courseName; }
    public String getHoldPlace() { return holdPlace; }
    public String getCourseHospitalName() { return courseHospitalName; }
    public String getContacts() { return contacts; }
    public String getContactsPhone() { return contactsPhone; }
    public String getSignStartShow() { return signStartShow; }
    public String getSignEndShow() { return signEndShow; }
    public String getCourseDesc() { return courseDesc; }
    public String getSignType() { return signType; }
    public String getSignTimeShow() { return signTimeShow; }
    public String getSignAddress() { return signAddress; }
    public String getTeacher() { return teacher; }
    public String getCertificateType() { return certificateType; }
    public long getCourseStart() { return courseStart; }
    public long getCourseEnd() { return courseEnd; }
    public long getSignStart() { return signStart; }
    public long getSignEnd() { return signEnd; }
    public boolean isAdminShow() { return adminShow; }
    public String getHospitalId() { return hospitalId; }
    /**
     * hospitalId, trueName and userId are the only writable fields; all other values keep whatever
     * they were filled with.
     */
    public void setHospitalId(String hospitalId) { this.hospitalId = hospitalId; }
    public String getTrueName() { return trueName; }
    public void setTrueName(String trueName) { this.trueName = trueName; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
}
