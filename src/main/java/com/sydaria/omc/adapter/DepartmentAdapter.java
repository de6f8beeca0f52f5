/*
 * Shows each home section as a titled block with a "more" link and an inner two-column grid of
 * courses. convert binds the title and the link, then initRecyclerView sets up the nested
 * RecyclerView with a new HomeItemAdapter over the section's course list. Tapping "more" opens
 * SearchActivity with isOutSite false for the 院内课程 section and true for any other name. Tapping a
 * course opens CourseDetailActivity with its courseId.
 */
package com.sydaria.omc.adapter;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.CommonAdapter;
import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.adapter.recycler.RecyclerViewHolder;
import com.raltedor.utils.jump.JumpUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.activities.search.SearchActivity;
import com.sydaria.omc.model.HomeEntity;
import com.sydaria.omc.model.HomeZip;

import java.util.List;

public class DepartmentAdapter extends CommonAdapter<HomeZip> {

    public DepartmentAdapter(int layoutId, List<HomeZip> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final HomeZip data, int position) {
        holder.setText(R.id.departmentNameTv, data.getName());
        // A new listener is set on every bind and captures this row's data, so a recycled row's
        // link follows the section it currently shows.
        holder.setOnClickListener(R.id.moreTv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the constant is compared first, a null section name does not throw and
                // takes the else branch, giving isOutSite true.
                if ("院内课程".equals(data.getName())) {
                    JumpUtils.from(holder.itemView.getContext())
                        .to(SearchActivity.class)
                        .putExtra("isOutSite", false)
                        .go();
                } else {
                    JumpUtils.from(holder.itemView.getContext())
                        .to(SearchActivity.class)
                        .putExtra("isOutSite", true)
                        .go();
                }
            }
        });

        // The inner list is found in the row's view and rebuilt on every bind, with a new layout
        // manager, animator and adapter each time.
        initRecyclerView((RecyclerView) holder.getConvertView().findViewById(R.id.recyclerViewItem), data.getHomeList());
    }

    private void initRecyclerView(RecyclerView recyclerViewItem, List<HomeEntity> homeList) {

        //recyclerViewItem的长度规则:两列;
        GridLayoutManager linearLayoutManager =
                new GridLayoutManager(recyclerViewItem.getContext(), 2);
        // The span count of 2 lays courses out two per row. Vertical is already
        // GridLayoutManager's default orientation.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewItem.setLayoutManager(linearLayoutManager);
        recyclerViewItem.setItemAnimator(new DefaultItemAnimator());

        final HomeItemAdapter adapter = new HomeItemAdapter(R.layout.adapter_home_item, homeList);
        recyclerViewItem.setAdapter(adapter);
        // Focus is turned off on the nested grid, so it does not take focus itself.
        recyclerViewItem.setFocusable(false);
        // A course tap is reported through the item adapter's listener, which receives the tapped
        // HomeEntity directly.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<HomeEntity>() {
            @Override
            public void onItemClick(View v, HomeEntity entity, int position) {
                //进入课程详情
                JumpUtils.from(v.getContext())
                    .to(CourseDetailActivity.class)
                    .putExtra("courseId", entity.getId())
                    .go();
            }
        });
    }
}
