/*
 * Binds each notice to a row with its title and display-ready creation time, both taken as strings
 * from the entity. The constructor only forwards the layout id and the list.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.sydaria.omc.R;
import com.sydaria.omc.model.NoticeEntity;

import java.util.List;

public class NoticeAdapter extends CommonAdapter<NoticeEntity> {

    public NoticeAdapter(int layoutId, List<NoticeEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, NoticeEntity data, int position) {
        holder.setText(R.id.noticeTitle, data.getTitle());
        holder.setText(R.id.noticeTime, data.getCreateTimeShow());
    }
}
