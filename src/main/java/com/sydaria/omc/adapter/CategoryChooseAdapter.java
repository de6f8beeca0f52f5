/*
 * Binds each category entry to a list row by writing its name into the textName view. The row
 * layout id given to the constructor is passed straight to the base adapter.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.sydaria.omc.R;
import com.sydaria.omc.model.CategrayChooseEntity;

import java.util.List;

public class CategoryChooseAdapter extends CommonAdapter<CategrayChooseEntity> {

    public CategoryChooseAdapter(int layoutId, List<CategrayChooseEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, CategrayChooseEntity data, int position) {
        holder.setText(R.id.textName, data.getName());
    }
}
