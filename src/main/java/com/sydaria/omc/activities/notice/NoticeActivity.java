/*
 * Shows the user's notices as a paged list: each load requests a page of size 10 for the stored
 * user id, using the page number that pageHelper reports, and hands the returned rows to
 * onDataLoaded. Refresh and load-more both run this same request. Tapping a row opens
 * WebViewActivity on a notice detail page, passing the row's id and the user id as extras.
 */
package com.sydaria.omc.activities.notice;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.NoticeAdapter;
import com.sydaria.omc.activities.web.WebViewActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.NoticeEntity;
import com.sydaria.omc.model.PageEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_notice)
public class NoticeActivity extends BaseRecyclerView {

    private PersonalApi noticeService;
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.notice_title);
        // Must run before loadNotices, which builds its request from this service.
        noticeService = netHelper.create(PersonalApi.class);
        loadNotices();
        initToolbar();
    }

    private void initToolbar() {
        // Uses the adapter field assigned in createAdapter, so that method must have run before
        // this point.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<NoticeEntity>() {
            @Override
            public void onItemClick(View itemView, final NoticeEntity data, int position) {
                String userId = PreferencesUtils.getString(activity, "userId");
                // The tapped entity's id is sent as the id extra, converted to a string.
                JumpUtils.from(activity).to(WebViewActivity.class)
                        .putExtra("url", "http://app.example/study/mobile/home.html#mobile/module/notice/notice-detail.html")
                        .putExtra("title", "通知详情")
                        .putExtra("params", "noticeId")
                        .putExtra("userId", userId)
                        .putExtra("id", String.valueOf(data.getId()))
                        .go();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Neither refresh nor load-more sets a page number here; the page fetched is whatever
        // pageHelper.getCurrentPage() returns at call time.
        loadNotices();
    }

    @Override
    public void onLoadMore() {
        loadNotices();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        // Starts with a null data list; the reference is kept so initToolbar can attach the click
        // listener.
        adapter = new NoticeAdapter(R.layout.adapter_notice_item, null);
        return adapter;
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    private void loadNotices() {
        addSubscription(RxRequest.Builder.of(noticeService.getNotices(buildNoticeParams(pageHelper.getCurrentPage()))).callback(new RequestCallback<PageEntity<NoticeEntity>>() {
            @Override
            public void onSuccess(PageEntity<NoticeEntity> data) {
                // A null page body is ignored and the list is left as it was; onError is not
                // overridden, so failures go to RequestCallback's own handling.
                if (data != null) {
                    onDataLoaded(data.getRows());
                }
            }
        }).subscribe());
    }

    private Map<String, String> buildNoticeParams(int pageIndex) {
        Map<String, String> noticeParams = new HashMap<>();
        noticeParams.put("userId", PreferencesUtils.getString(this, "userId"));
        noticeParams.put("currentPage", String.valueOf(pageIndex));
        // Page size is fixed at 10; the raw map goes through ParamsUtils.wrap before being sent.
        noticeParams.put("pageSize", String.valueOf(10));
        return ParamsUtils.wrap(noticeParams);
    }

}
