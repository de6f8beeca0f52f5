/*
 * Adds a select-all bar to the list screen base, looked up after the list is wired; it is null
 * when the layout lacks R.id.selectedAllView.
 */
package com.sydaria.omc.base;

import android.os.Bundle;

import com.sydaria.omc.R;
import com.sydaria.omc.customview.SelectedAllView;

/**
 * List screen with a select-all / delete bar `selectedAllView` under the list.
 */
public abstract class RecyclerViewSelectedActivity extends BaseRecyclerView {

    protected SelectedAllView selectedAllView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedAllView = findViewById(R.id.selectedAllView);
    }
}
