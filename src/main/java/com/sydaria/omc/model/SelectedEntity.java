/*
 * Gives subclasses a selected flag that is transient, so serializers honouring the modifier skip
 * it and a restored object starts false.
 */
package com.sydaria.omc.model;

public class SelectedEntity {

    private transient boolean selected;

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
