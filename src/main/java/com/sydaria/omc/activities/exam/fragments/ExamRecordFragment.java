/*
 * Lists the user's past exam records page by page and opens a tapped record in the exam screen.
 * The base recycler fragment gets its adapter from createAdapter, and onViewCreated then creates
 * the API, attaches the click handler and loads the first page. Refresh and load-more both call
 * loadRecordList, which requests PersonalApi.getExamRecords for pageHelper's current page and
 * passes the rows to onDataLoaded. It uses the same fragment layout and item layout as the
 * examination list.
 */
package com.sydaria.omc.activities.exam.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.RecordExamAdapter;
import com.sydaria.omc.activities.exam.StartExamActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerFragment;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RecordExamEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.fragment_exam)
public class ExamRecordFragment extends BaseRecyclerFragment {
    /**
     * Assigned in onViewCreated; loadRecordList dereferences it, so a load must not run any
     * earlier.
     */
    private PersonalApi api;
    private RecordExamAdapter recordAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        api = netHelper.create(PersonalApi.class);
        // recordAdapter is only set in createAdapter, so this must follow super.onViewCreated.
        initItemClick();
        loadRecordList();
    }

    private void initItemClick() {
        recordAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<RecordExamEntity>() {
            @Override
            public void onItemClick(View view, RecordExamEntity data, int position) {
                // The record's paper id, a fixed page address and the userId are passed as extras.
                // The userId is read from preferences at tap time, so the exam screen gets the
                // current user even if it changed after the list loaded.
                JumpUtils.from(getActivity())
                        .to(StartExamActivity.class)
                        .putExtra("tblExamPaperId", data.getTblExamPaperId())
                        .putExtra("url", "http://e.learning.example/scmcstudy/mobile/home.html#mobile/module/wrongqc/view-wrong-qc.html")
                        .putExtra("userId", PreferencesUtils.getString(getActivity(), "userId"))
                        .go();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more both reload, and the page comes from pageHelper.getCurrentPage().
        loadRecordList();
    }

    @Override
    public void onLoadMore() {
        loadRecordList();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // Null means no item decoration is supplied by this fragment.
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        recordAdapter = new RecordExamAdapter(R.layout.adapter_exam_item, null);
        return recordAdapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * Only a non-null page reaches onDataLoaded; when the body is null the list is left as it was.
     */
    private void loadRecordList() {
        addSubscription(RxRequest.Builder.of(api.getExamRecords(buildPageParams(pageHelper.getCurrentPage())))
                .callback(new RequestCallback<PageEntity<RecordExamEntity>>() {
                    @Override
                    public void onSuccess(PageEntity<RecordExamEntity> data) {
                        if (data != null) {
                            onDataLoaded(data.getRows());
                        }
                    }
                })
                .subscribe());
    }

    /**
     * pageSize is fixed at 10. For page 1 the values are the stored userId, "1" and "10", and
     * ParamsUtils.wrap then builds the map that is actually sent.
     */
    private Map<String, String> buildPageParams(int currentPage) {
        String userId = PreferencesUtils.getString(getActivity(), "userId");
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("currentPage", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(10));
        return ParamsUtils.wrap(params);
    }
}
