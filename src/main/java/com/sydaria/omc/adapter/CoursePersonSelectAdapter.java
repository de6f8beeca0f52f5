/*
 * Lists courses in a selectable mode through a single item delegate that claims every position.
 * Each row gets the course's name, view and comment counts, its cover, and a selection marker. The
 * marker is visible only while the adapter-wide flag from SelectableAdapter is on, and its
 * drawable follows the item's own selected state.
 */
package com.sydaria.omc.adapter;

import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.adapter.recycler.base.ItemViewDelegate;
import com.raltedor.image.ImageLoader;
import com.sydaria.omc.R;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.util.List;

public class CoursePersonSelectAdapter extends SelectableAdapter<CoursePersonEntity> {

    public CoursePersonSelectAdapter(final int layoutId, List<CoursePersonEntity> data) {
        super(data);
        // isForViewType returns true for every item, so this one delegate renders all rows. The
        // constructor's layoutId is captured for getItemViewLayout.
        addItemViewDelegate(new ItemViewDelegate<CoursePersonEntity>() {
            @Override
            public int getItemViewLayout() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(CoursePersonEntity data, int position) {
                return true;
            }

            @Override
            public void convert(RecyclerViewHolder holder, CoursePersonEntity data, int position) {
                // getSelected is read only at bind time, so rows already on screen keep their old
                // marker visibility until they are bound again.
                holder.setVisible(R.id.selectedImg, getSelected());
                holder.setImageResource(R.id.selectedImg, data.isSelected() ?
                        R.drawable.banner_shape_selected :
                        R.drawable.banner_shape_normal2);
                holder.setText(R.id.titleTv, data.getName());
                holder.setText(R.id.viewNumTv, String.valueOf(data.getViewNum()));
                holder.setText(R.id.commentNumTv, String.valueOf(data.getCommentNum()));

                // The attachment address is loaded as is, with no fallback to the video image as
                // in CoursePersonAdapter.
                ImageLoader.getInstance().url(data.getAttachUrl())
                    .target(holder.getView(R.id.icon))
                    .placeholder(R.drawable.courses_default)
                    .error(R.drawable.courses_default)
                    .load();
            }
        });
    }
}
