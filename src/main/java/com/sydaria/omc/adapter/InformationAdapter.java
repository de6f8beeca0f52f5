/*
 * Renders a news row with its title, click count, summary and formatted creation time. Its title
 * image address is built from a string resource plus the item's image id.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.raltedor.utils.date.DateUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.model.InformationItem;

import java.util.List;

public class InformationAdapter extends CommonAdapter<InformationItem> {

    public InformationAdapter(int layoutId, List<InformationItem> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, InformationItem data, int position) {
        holder.setText(R.id.titleTv, data.getTitle());
        holder.setText(R.id.viewNumTv, String.valueOf(data.getCtr()));
        holder.setText(R.id.contentTv, data.getProfile());

        // The raw creation time is turned into display text by DateUtils.formatDate rather than
        // shown as stored.
        holder.setText(R.id.timeTv, DateUtils.formatDate(data.getCreateTime()));

        // The image address is the news_image_url setting plus titleImageId; a null id is appended as the text
        // "null".
        String imageUrl =  holder.getView(R.id.icon).getContext().getString(R.string.news_image_url) + data.getTitleImageId();
        // No placeholder or error drawable is set for the news image.
        ImageLoader.getInstance().url(imageUrl)
            .target(holder.getView(R.id.icon))
            .load();
    }
}
