/*
 * A RootEntity answer that carries one int collect status.
 */
package com.sydaria.omc.model;

public class CollectionEntity extends RootEntity {

    private int collectStatus;

    public int getCollectStatus() { return collectStatus; }
}
