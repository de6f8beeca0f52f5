/*
 * Adds no fields to RootEntity, so it carries only success and root.
 */
package com.sydaria.omc.model;

public class RegisterEntity extends RootEntity {
}
