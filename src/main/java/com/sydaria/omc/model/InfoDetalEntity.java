/*
 * Extends RootEntity, so the settable success flag and root String come with six read-only detail
 * Strings; inheriting RootEntity also makes the class Serializable.
 */
package com.sydaria.omc.model;

public class InfoDetalEntity extends RootEntity {

    private String dataDictValue;
    private String departmentName;
    private String appointmentDutyName;
    private String professionalDutyName;
    private String nurseLevel;
    private String employeeCategoryDis;

    public String getDataDictValue() { return dataDictValue; }
    public String getDepartmentName() { return departmentName; }
    public String getAppointmentDutyName() { return appointmentDutyName; }
    public String getProfessionalDutyName() { return professionalDutyName; }
    public String getNurseLevel() { return nurseLevel; }
    public String getEmployeeCategoryDis() { return employeeCategoryDis; }
}
