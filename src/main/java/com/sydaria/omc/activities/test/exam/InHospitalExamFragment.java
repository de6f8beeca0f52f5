/*
 * Lists in-hospital exams page by page in a recycler list. onViewCreated creates the HomeApi
 * client, attaches the item click listener, then loads the first page. Refresh and load-more both
 * call loadExams, which requests the page pageHelper currently reports and passes the rows of a
 * non-null reply to onDataLoaded. Tapping an item passes ExamDetailActivity and the exam id, as a
 * string under the key examId, through a chain of com.raltedor.utils.k.a calls.
 */
package com.sydaria.omc.activities.test.exam;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.exam.ExamDetailActivity;
import com.sydaria.omc.adapter.LibAdapter;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseRecyclerFragment;
import com.sydaria.omc.model.LibEntity;
import com.sydaria.omc.model.PageEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 院内考试
 */
@ContentView(R.layout.fragment_exam)
public class InHospitalExamFragment extends BaseRecyclerFragment {

    private HomeApi homeApi;
    private LibAdapter libAdapter;


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeApi = netHelper.create(HomeApi.class);
        // libAdapter is assigned only in createAdapter, so createAdapter must have run before this
        // point, or initItemClick throws a NullPointerException.
        initItemClick();
        loadExams();
    }

    private void initItemClick() {
        libAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<LibEntity>() {
            @Override
            public void onItemClick(View itemView, LibEntity data, int position) {
                com.raltedor.utils.k.a.a((Object) getActivity()).a(ExamDetailActivity.class).a("examId", String.valueOf(data.getId())).a();
            }
        });
    }

    @Override
    public void onRefresh() {
        loadExams();
    }

    @Override
    public void onLoadMore() {
        loadExams();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        libAdapter = new LibAdapter(R.layout.adapter_test_item, null);
        return libAdapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * This goes to the same getPublicExams endpoint as the public list; only the hospitalId that
     * buildParams sends makes the list in-hospital. A null reply is dropped without calling
     * onDataLoaded, so the list keeps what it already showed.
     */
    private void loadExams() {
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(homeApi.getPublicExams(buildParams(pageHelper.getCurrentPage())))
                .a(new a_2<PageEntity<LibEntity>>() {
                    @Override
                    public void a(PageEntity<LibEntity> result) {
                        if (result != null) {
                            onDataLoaded(result.getRows());
                        }
                    }
                }).a());
    }

    //参数
    private Map<String, String> buildParams(int pageNum) {
        // The hospitalId read through com.raltedor.utils.m.a.a is sent unchanged. For pageNum 2
        // the map holds hospitalId, currentPage=2 and pageSize=10 before it goes through
        // ParamsUtils.wrap.
        String hospitalId = com.raltedor.utils.m.a.a(getActivity(), "hospitalId");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("hospitalId", hospitalId);
        paramsMap.put("currentPage", String.valueOf(pageNum));
        paramsMap.put("pageSize", String.valueOf(10));
        return ParamsUtils.wrap(paramsMap);
    }
}
