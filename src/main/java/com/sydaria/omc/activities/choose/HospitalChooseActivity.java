/*
 * Lists hospitals from the server and hands the tapped one back to the caller. onCreate wires item
 * taps before the first load. Each tap passes hsptId and hsptName, the extras BindActivity reads
 * in onActivityResult, and refresh repeats the same request.
 */
package com.sydaria.omc.activities.choose;

import android.os.Bundle;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.a.a_2;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.HospitalAdapter;
import com.sydaria.omc.api.HospitalCategoryApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.HospitalEntity;

import java.util.List;

/**
 * Desc ${选择医院}
 */
@ContentView(R.layout.activity_hospital_choose)
public class HospitalChooseActivity extends BaseRecyclerView {

    private HospitalCategoryApi dataApi;
    private HospitalAdapter hospitalAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.choose_hospital);

        dataApi = netHelper.create(HospitalCategoryApi.class);

        initToolbar();
        loadHospitals();
    }

    /**
     * Needs hospitalAdapter, which only createAdapter assigns. The name sent back is the entry's
     * data-dict value.
     */
    private void initToolbar() {
        hospitalAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<HospitalEntity>() {
            @Override
            public void onItemClick(View view, HospitalEntity itemData, int position) {
                com.raltedor.utils.k.a.a((Object) activity)
                        .b(true)
                        .a("hsptId", itemData.getId())
                        .a("hsptName", itemData.getDataDictValue())
                        .b(771)
                        .a();
            }
        });
    }

    private void loadHospitals() {
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(dataApi.getHospitals())
                .a(new a_2<List<HospitalEntity>>() {
                    @Override
                    public void a(List<HospitalEntity> hospitalEntities) {
                        // A null reply is dropped and the list keeps what it showed; an empty list
                        // is still passed on.
                        if (hospitalEntities != null) {
                            onDataLoaded(hospitalEntities);
                        }
                    }
                })
                .a());
    }

    @Override
    public void onRefresh() {
        loadHospitals();
    }

    /**
     * Created with a null item list; rows appear only once loadHospitals hands its reply to
     * onDataLoaded.
     */
    @Override
    public MultiItemTypeAdapter createAdapter() {
        hospitalAdapter = new HospitalAdapter(R.layout.adapter_choose_item, null);
        return hospitalAdapter;
    }
}
