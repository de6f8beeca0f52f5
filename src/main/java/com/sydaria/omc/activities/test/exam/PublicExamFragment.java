/*
 * Lists public exam-bank entries page by page in a recycler list. onViewCreated creates the
 * HomeApi client, attaches the item click listener and loads the first page. Later pages and
 * refreshes go through loadExams, and each request reads its page number from pageHelper at call
 * time. Tapping a row passes ExamDetailActivity and the row's id, as a string under the key
 * examId, through a chain of com.raltedor.utils.k.a calls.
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
 * 公开题库
 */
@ContentView(R.layout.fragment_exam)
public class PublicExamFragment extends BaseRecyclerFragment {

    private HomeApi homeApi;
    private LibAdapter libAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeApi = netHelper.create(HomeApi.class);
        initItemClick();
        loadExams();
    }

    /**
     * libAdapter must already hold the adapter from createAdapter here; if it does not, setting
     * the listener throws a NullPointerException.
     */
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
        // Both refresh and load-more reload through one method. The page sent comes from the
        // pageHelper when the call is made.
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
        // Besides returning the adapter to the base class, this keeps it in libAdapter so
        // initItemClick can attach the click listener. Without this assignment that call would
        // fail.
        libAdapter = new LibAdapter(R.layout.adapter_test_item, null);
        return libAdapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    private void loadExams() {
        // Only a non-null reply reaches onDataLoaded, and it passes just the rows of the
        // PageEntity. Whether they are appended or replace the list is left to the base class.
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
        Map<String, String> paramsMap = new HashMap<>();
        // No id is read here: hospitalId is always the literal -1, while currentPage follows
        // pageHelper and pageSize stays at 10.
        paramsMap.put("hospitalId", "-1");
        paramsMap.put("currentPage", String.valueOf(pageNum));
        paramsMap.put("pageSize", String.valueOf(10));
        return ParamsUtils.wrap(paramsMap);
    }
}
