/*
 * Shows a course row with its name, view count, average score and comment count. It loads a cover
 * image from the attachment address, or from the video image when that address is empty.
 */
package com.sydaria.omc.adapter;

import android.text.TextUtils;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.List;

public class CoursePersonAdapter extends CommonAdapter<CoursePersonEntity> {
    public CoursePersonAdapter(int layoutId, List<CoursePersonEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, CoursePersonEntity data, int position) {
        holder.setText(R.id.titleTv, data.getName());
        holder.setText(R.id.viewNumTv, String.valueOf(data.getViewNum()));
        // collectNumTv receives the average score here, turned into text with String.valueOf.
        holder.setText(R.id.collectNumTv, String.valueOf(data.getScoreAvg()));
        holder.setText(R.id.commentNumTv, String.valueOf(data.getCommentNum()));

        // A null or empty attachment address makes the row load the video image instead. In both
        // branches courses_default is shown while loading and on error.
        if (!TextUtils.isEmpty(data.getAttachUrl())){
            ImageLoader.getInstance().url(data.getAttachUrl())
                .target(holder.getView(R.id.icon))
                .placeholder(R.drawable.courses_default)
                .error(R.drawable.courses_default)
                .load();
        }else {
            ImageLoader.getInstance().url(data.getVideoImage())
                .target(holder.getView(R.id.icon))
                .placeholder(R.drawable.courses_default)
                .error(R.drawable.courses_default)
                .load();
        }


    }
}
