/*
 * Shows a past exam record with its title, start time, full score, the user's score and a status
 * label. Both scores get 分 appended, and the status background is exam_item_bg only for 通过.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.RecordExamEntity;

import java.util.List;

public class RecordExamAdapter extends CommonAdapter<RecordExamEntity> {

    public RecordExamAdapter(int layoutId, List<RecordExamEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, RecordExamEntity data, int position) {
        // The hiddenLL section is switched visible on every record row.
        holder.setVisible(R.id.hiddenLL, true);

        holder.setText(R.id.titleTv, data.getTitle());
        holder.setText(R.id.examTimeTv, data.getBeginExamTimeShow());
        holder.setText(R.id.examScore, "满分：");
        holder.setText(R.id.fullScoreTv, data.getFullScore()+"分");
        // For example, a score of 85 prints "85分", and a null score prints "null分".
        holder.setText(R.id.examScoreTv, data.getExamScore()+"分");

        holder.setText(R.id.examStateTv, data.getExamStatusShow());
        // A null status throws NullPointerException in this switch, after the same null has
        // already been passed to setText.
        switch (data.getExamStatusShow()){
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
