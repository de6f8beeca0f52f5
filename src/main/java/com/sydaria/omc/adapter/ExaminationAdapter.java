/*
 * Fills an exam row with its title, status text, opening time, a taken-over-total count and a
 * cover image. The status background is exam_item_bg only when the status text is exactly 通过, and
 * black_item_bg for any other text.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.ExaminationEntity;

import java.util.List;

public class ExaminationAdapter extends CommonAdapter<ExaminationEntity> {

    public ExaminationAdapter(int layoutId, List<ExaminationEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, ExaminationEntity data, int position) {
        holder.setText(R.id.titleTv, data.getTitle());
        holder.setText(R.id.examStateTv, data.getStatusShow());
        holder.setText(R.id.examTimeTv, data.getBeginOpenTimeShow());
        // For example, 2 and 5 give "2/5". Any null part prints as "null".
        holder.setText(R.id.fullScoreTv, data.getUserExamNum()+"/"+data.getExamNum());
        // A switch on a null String throws NullPointerException, so a missing status stops the
        // bind rather than reaching default.
        switch (data.getStatusShow()){
            case "通过":
                holder.setBackgroundRes(R.id.examStateTv, R.drawable.exam_item_bg);
                break;
            default:
                holder.setBackgroundRes(R.id.examStateTv, R.drawable.black_item_bg);
                break;
        }
        ImageLoader.getInstance().url(data.getCoverUrlShow())
            .target(holder.getView(R.id.icon))
            .placeholder(R.drawable.courses_default)
            .error(R.drawable.courses_default)
            .load();
    }
}
