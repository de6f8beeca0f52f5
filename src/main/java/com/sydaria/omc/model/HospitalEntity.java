/*
 * Pairs an id with a dataDictValue String, both read-only.
 */
package com.sydaria.omc.model;

public class HospitalEntity {

    private String id;
    private String dataDictValue;

    public String getId() { return id; }
    public String getDataDictValue() { return dataDictValue; }
}
