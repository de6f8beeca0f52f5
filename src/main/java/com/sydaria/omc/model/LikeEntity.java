/*
 * Adds an int pointStatus to RootEntity's success flag and root String.
 */
package com.sydaria.omc.model;

public class LikeEntity extends RootEntity {

    private int pointStatus;

    public int getPointStatus() { return pointStatus; }
}
