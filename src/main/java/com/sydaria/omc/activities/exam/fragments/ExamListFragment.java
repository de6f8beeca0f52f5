/*
 * Shows the signed-in user's examinations as a paged list and opens the detail screen for a tapped
 * exam. The base recycler fragment gets its adapter from createAdapter, and onViewCreated then
 * creates the API, attaches the click handler and fetches the first page. The first load,
 * pull-to-refresh and load-more all go through loadExamList. It asks PersonalApi for the page that
 * pageHelper reports and hands the returned rows to onDataLoaded.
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
import com.sydaria.omc.adapter.ExaminationAdapter;
import com.sydaria.omc.activities.exam.ExamDetailActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerFragment;
import com.sydaria.omc.model.ExaminationEntity;
import com.sydaria.omc.model.PageEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.fragment_exam)
public class ExamListFragment extends BaseRecyclerFragment {
    /**
     * Created in onViewCreated from netHelper; every load dereferences it, so no request can start
     * before that point.
     */
    private PersonalApi api;
    private ExaminationAdapter examAdapter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        api = netHelper.create(PersonalApi.class);
        // examAdapter is only assigned in createAdapter, so this must run after super.onViewCreated
        // has built the adapter.
        initItemClick();
        loadExamList();
    }

    private void initItemClick() {
        examAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<ExaminationEntity>() {
            @Override
            public void onItemClick(View view, ExaminationEntity data, int position) {
                // The entity id is turned into text with String.valueOf and sent under the key
                // examId.
                JumpUtils.from(getActivity())
                        .to(ExamDetailActivity.class)
                        .putExtra("examId", String.valueOf(data.getId()))
                        .go();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh and load-more share one loader. Which page is fetched is decided only by
        // pageHelper.getCurrentPage().
        loadExamList();
    }

    @Override
    public void onLoadMore() {
        loadExamList();
    }

    /**
     * Returning null means this fragment supplies no divider or spacing of its own.
     */
    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        examAdapter = new ExaminationAdapter(R.layout.adapter_exam_item, null);
        return examAdapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * A null page body is skipped, so onDataLoaded is not called and the list keeps what it
     * already showed. Which page comes back depends only on pageHelper's current page at the
     * moment of the call.
     */
    private void loadExamList() {
        addSubscription(RxRequest.Builder.of(api.getExaminations(buildPageParams(pageHelper.getCurrentPage())))
                .callback(new RequestCallback<PageEntity<ExaminationEntity>>() {
                    @Override
                    public void onSuccess(PageEntity<ExaminationEntity> data) {
                        if (data != null) {
                            onDataLoaded(data.getRows());
                        }
                    }
                })
                .subscribe());
    }

    /**
     * Reads userId from preferences on every call, so the next load picks up a change of user.
     * pageSize is fixed at 10: for page 3 the map holds the stored userId, currentPage "3" and
     * pageSize "10" before ParamsUtils.wrap produces the parameters that are sent.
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
