/*
 * Fills a comment row with the commenter's name, the comment text and its display time. It then
 * asks the shared image loader to fetch the commenter's photo into the row's avatar view.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.CommentEntity;

import java.util.List;

public class CommentAdapter extends CommonAdapter<CommentEntity> {
    public CommentAdapter(int layoutId, List<CommentEntity> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, CommentEntity data, int position) {
        holder.setText(R.id.nameTv, data.getTrueName());
        holder.setText(R.id.contentTv, data.getContent());
        holder.setText(R.id.timeTv, data.getCreateTimeShow());
        // No placeholder or error drawable is set for the avatar, unlike the course adapters in
        // this package.
        ImageLoader.getInstance().url(data.getPhotoShow())
            .target(holder.getView(R.id.userImage))
            .load();
    }
}
