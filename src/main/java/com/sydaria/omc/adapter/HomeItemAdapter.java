/*
 * Binds one course tile in the nested grid that DepartmentAdapter builds, showing the name,
 * comment count, view count and a cover image. The cover comes from the attachment address, or
 * from the video image when that address is null or empty. home_item_default is shown while
 * loading and on error. The class and its constructor are package-private, so only code in this
 * package can create it.
 */
package com.sydaria.omc.adapter;

import android.text.TextUtils;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.HomeEntity;

import java.util.List;

class HomeItemAdapter extends CommonAdapter<HomeEntity> {

    HomeItemAdapter(int layoutId, List<HomeEntity> data) {
        super(layoutId, data);
    }

    @Override
    public void convert(RecyclerViewHolder holder, HomeEntity data, int position) {
        holder.setText(R.id.nameTv, data.getName());
        holder.setText(R.id.commentNumTv, data.getCommentNum());
        holder.setText(R.id.viewNumTv, String.valueOf(data.getViewNum()));

        // TextUtils.isEmpty treats null and "" alike, so either one sends the tile to the video
        // image branch.
        if (!TextUtils.isEmpty(data.getAttachUrlShow())){
            ImageLoader.getInstance().url(data.getAttachUrlShow())
                .target(holder.getView(R.id.courseImage))
                .placeholder(R.drawable.home_item_default)
                .error(R.drawable.home_item_default)
                .load();
        }else {
            ImageLoader.getInstance().url(data.getVideoImage())
                .target(holder.getView(R.id.courseImage))
                .placeholder(R.drawable.home_item_default)
                .error(R.drawable.home_item_default)
                .load();
        }
    }
}
