/*
 * Lists course categories for the user to pick from and returns the choice to the caller. The
 * isOutSite extra selects the source: "-1" as the hospital id when true, otherwise the stored
 * hospitalId. Each load puts an extra all-categories entry with a null id at the top of the list.
 * A tap passes categroyId and categroyName back through the item-click chain.
 */
package com.sydaria.omc.activities.choose;

import android.os.Bundle;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.a.a_2;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.CategoryChooseAdapter;
import com.sydaria.omc.api.HospitalCategoryApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.CategrayChooseEntity;

import java.util.List;

/**
 * Desc ${选择课程分类}
 */
@ContentView(R.layout.activity_choose_type)
public class CourseChooseActivity extends BaseRecyclerView {

    private HospitalCategoryApi dataApi;
    private CategoryChooseAdapter categoryAdapter;

    //标记当前拉取的数据来源,内部,外部
    private boolean isOutSite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.choose_categroy);
        dataApi = netHelper.create(HospitalCategoryApi.class);

        // Read before the first load, because loadCategories chooses the hospital id from it; a
        // missing extra means false.
        isOutSite = getIntent().getBooleanExtra("isOutSite", false);

        loadCategories();

        initToolbar();
    }

    /**
     * Wires item taps on the list. categoryAdapter is assigned only in createAdapter, so that must
     * have run before this call.
     */
    private void initToolbar() {
        categoryAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<CategrayChooseEntity>() {
            @Override
            public void onItemClick(View view, CategrayChooseEntity itemData, int position) {
                com.raltedor.utils.k.a.a((Object) activity)
                        .b(true)
                        .a("categroyId", itemData.getId() == null ? null : String.valueOf(itemData.getId()))
                        .a("categroyName", itemData.getName())
                        .b(771)
                        .a();
            }
        });
    }

    private void loadCategories() {
        String hospitalId = isOutSite ? "-1" : com.raltedor.utils.m.a.a(this, "hospitalId");
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(dataApi.getCategories(hospitalId))
                .a(new a_2<List<CategrayChooseEntity>>() {
                    @Override
                    public void a(List<CategrayChooseEntity> categrayChooseEntities) {
                        // A null list is ignored and the shown list stays as it was; adding at
                        // index 0 keeps the all entry at the head of every loaded list.
                        if (categrayChooseEntities != null) {
                            categrayChooseEntities.add(0, new CategrayChooseEntity(null, "全部课程分类"));
                            onDataLoaded(categrayChooseEntities);
                        }
                    }
                })
                .a());
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the whole load, so the fresh list gets its own all entry again.
        loadCategories();
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        categoryAdapter = new CategoryChooseAdapter(R.layout.adapter_choose_item, null);
        return categoryAdapter;
    }
}
