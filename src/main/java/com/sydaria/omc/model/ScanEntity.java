/*
 * Extends RootEntity with eight read-only Strings for a course: name, hospital, contacts, start
 * and end, description, and its signType. The same course fields appear in SignCourseBriefEntity,
 * which also holds numeric times and user fields.
 */
package com.sydaria.omc.model;

public class ScanEntity extends RootEntity {

    private String signType;
    private String courseName;
    private String courseHospitalName;
    private String contacts;
    private String contactsPhone;
    private String courseStartShow;
    private String courseEndShow;
    private String courseDesc;

    public String getSignType() { return signType; }
    public String getCourseName() { return courseName; }
    public String getCourseHospitalName() { return courseHospitalName; }
    public String getContacts() { return contacts; }
    public String getContactsPhone() { return contactsPhone; }
    public String getCourseStartShow() { return courseStartShow; }
    public String getCourseEndShow() { return courseEndShow; }
    public String getCourseDesc() { return courseDesc; }
}
