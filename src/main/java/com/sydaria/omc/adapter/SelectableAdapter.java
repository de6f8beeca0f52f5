/*
 * Adds one adapter-wide selected flag to a multi-type adapter whose items are SelectedEntity.
 * Delegates read the flag when they bind, and setting it does not refresh any rows by itself.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.sydaria.omc.model.SelectedEntity;

import java.util.List;

public class SelectableAdapter<T extends SelectedEntity> extends MultiItemTypeAdapter<T> {

    private boolean selected;

    public SelectableAdapter(List<T> data) {
        super(data);
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
