/*
 * Fills each row's mark view with the entry's department name. The row layout is whatever id the
 * constructor receives and passes to the base adapter.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.sydaria.omc.R;
import com.sydaria.omc.model.InfoDetalEntity;

import java.util.List;

public class InfoDetailAdapter extends CommonAdapter<InfoDetalEntity> {

    public InfoDetailAdapter(int layoutId, List<InfoDetalEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, InfoDetalEntity data, int position) {
        holder.setText(R.id.mark, data.getDepartmentName());
    }
}
