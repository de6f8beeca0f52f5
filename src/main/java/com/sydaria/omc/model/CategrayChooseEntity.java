/*
 * An id and name pair set in the constructor; with no setters, neither changes afterwards.
 */
package com.sydaria.omc.model;

public class CategrayChooseEntity {

    private String id;
    private String name;

    public CategrayChooseEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() { return id; }
    public String getName() { return name; }
}
