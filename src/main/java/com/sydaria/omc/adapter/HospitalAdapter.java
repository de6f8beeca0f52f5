/*
 * Binds each hospital entry to a row by putting its dictionary value into the textName view. The
 * row layout is the one passed to the constructor.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.sydaria.omc.R;
import com.sydaria.omc.model.HospitalEntity;

import java.util.List;

public class HospitalAdapter extends CommonAdapter<HospitalEntity> {

    public HospitalAdapter(int layoutId, List<HospitalEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, HospitalEntity data, int position) {
        holder.setText(R.id.textName, data.getDataDictValue());
    }
}
