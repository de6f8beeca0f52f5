/*
 * Shows a question-bank row with its title, creation time, a taken-over-total count, a status
 * label and a cover. The status comes from computeType: "0" gives 未开始, "1" gives 进行中 and "2" gives
 * 已过期.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.LibEntity;

import java.util.List;

public class LibAdapter extends CommonAdapter<LibEntity> {

    public LibAdapter(int layoutId, List<LibEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, LibEntity data, int position) {
        holder.setText(R.id.titleTv, data.getTitle());
        holder.setText(R.id.examTimeTv, data.getCreateTimeShow());
        holder.setText(R.id.examNumTv, data.getUserExamNum()+"/"+data.getExamNum());
        // Only "1" gets exam_item_bg. Any other code matches no case and leaves the label's text
        // and background unchanged from the row's last bind. A null code throws
        // NullPointerException.
        switch (data.getComputeType()){
            case "0":
                holder.setText(R.id.examStateTv, "未开始");
                holder.setBackgroundRes(R.id.examStateTv, R.drawable.black_item_bg);
                break;
            case "1":
                holder.setText(R.id.examStateTv, "进行中");
                holder.setBackgroundRes(R.id.examStateTv, R.drawable.exam_item_bg);
                break;
            case "2":
                holder.setText(R.id.examStateTv, "已过期");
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
