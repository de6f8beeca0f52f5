/*
 * A RootEntity answer with one binding's id, hospital name, creation time as a long and status
 * string; ResponseChecker.isSuccess can check it.
 */
package com.sydaria.omc.model;

public class BindEntity extends RootEntity {

    private String id;
    private String hospitalName;
    private long createTime;
    private String status;

    public String getId() { return id; }
    public String getHospitalName() { return hospitalName; }
    public long getCreateTime() { return createTime; }
    public String getStatus() { return status; }
}
