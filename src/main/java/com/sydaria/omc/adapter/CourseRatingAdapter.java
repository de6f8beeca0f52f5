/*
 * Renders a course row with its name, view and comment counts, a star rating, a numeric score and
 * a cover. The average score arrives as a string and is rounded by toScore before display. The
 * cover comes from the attachment address, or from the video image when that address is empty.
 */
package com.sydaria.omc.adapter;

import android.text.TextUtils;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.HomeEntity;

import java.math.BigDecimal;
import java.util.List;

public class CourseRatingAdapter extends CommonAdapter<HomeEntity> {
    public CourseRatingAdapter(int layoutId, List<HomeEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, HomeEntity data, int position) {
        holder.setText(R.id.titleTv, data.getName());
        holder.setText(R.id.viewNumTv, data.getViewNum());
        holder.setText(R.id.commentNumTv, data.getCommentNum());

        // The rounded score is halved for the rating bar and shown whole as text. For example,
        // "7.25" rounds to 7.3, giving 3.65 on the bar and the label "7.3分".
        float score = toScore(data.getAvgScore());
        holder.setRating(R.id.ratingBar, score/2);
        holder.setText(R.id.ratingBarScore, score+"分");

        if (!TextUtils.isEmpty(data.getAttachUrlShow())){
            ImageLoader.getInstance().url(data.getAttachUrlShow())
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

    /** Parses the score (empty counts as 0) and rounds it half up to one decimal. */
    private float toScore(String score){
        // A non-numeric string makes Double.valueOf throw NumberFormatException, and that
        // exception leaves convert.
        Double doubleScore = Double.valueOf(TextUtils.isEmpty(score)? "0" : score);
        // BigDecimal.valueOf goes through the double's string form, so 7.25 stays exactly 7.25 and
        // half-up rounding gives 7.3.
        BigDecimal bigDecimal = BigDecimal.valueOf(doubleScore);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
