/*
 * Names one group of HomeEntity items; unlike most models beside it, both fields have setters, so
 * a group can be built in code.
 */
package com.sydaria.omc.model;

import java.util.List;

public class HomeZip {

    private String name;
    private List<HomeEntity> homeList;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<HomeEntity> getHomeList() { return homeList; }
    public void setHomeList(List<HomeEntity> homeList) { this.homeList = homeList; }
}
