/*
 * Searches courses page by page and lists them in a recycler adapter. Each load goes through
 * loadPage, whose request is built by buildPageParams from the current keyword, category and
 * hospital scope. A new keyword, a new category or a refresh clears the list and asks again for
 * page 1, while load-more asks for the page the paging helper reports. Tapping a row opens
 * CourseDetailActivity with that course's id.
 */
package com.sydaria.omc.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.tools.TextViewUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.raltedor.utils.tools.EditTextUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.CourseRatingAdapter;
import com.sydaria.omc.activities.choose.CourseChooseActivity;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.HomeEntity;
import com.sydaria.omc.model.PageEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程搜索页
 */
@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseRecyclerView
{
    @InjectView(R.id.searchEt)
    private EditText searchEditText;

    @InjectView(R.id.departmentFilterTv)
    private TextView departmentFilterView;

    private HomeApi courseApi;
    private CourseRatingAdapter searchAdapter;
    /**
     * Null until a category is returned from CourseChooseActivity, and sent as-is in every
     * request.
     */
    private String categoryId;
    /**
     * Set only by a non-empty search click; the first load runs with it null.
     */
    private String keyword;
    private boolean isOutSite;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        courseApi = netHelper.create(HomeApi.class);
        // A true value widens every search to all hospitals (hospitalId "-1") and is passed on to
        // the category chooser.
        isOutSite = getIntent().getBooleanExtra("isOutSite", false);
        initToolbar();
        // The first load runs with neither keyword nor category set.
        loadPage(1);
    }

    private void initToolbar()
    {
        // searchAdapter is only assigned in createAdapter, so this must run after that method has
        // been called.
        searchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<HomeEntity>()
        {
            @Override
            public void onItemClick(View view, HomeEntity dataSource, int position)
            {
                JumpUtils.from(activity)
                        .to(CourseDetailActivity.class)
                        .putExtra("courseId", dataSource.getId())
                        .go();
            }
        });
    }

    @OnClick(R.id.backImg)
    private void onBackClick(View view)
    {
        onLeftButtonClick();
    }

    @OnClick(R.id.searchImg)
    private void onSearchClick(View view)
    {
        keyword = EditTextUtils.getText(searchEditText);
        // An empty keyword shows a toast and does not touch the current list or start a request.
        if (TextUtils.isEmpty(keyword))
        {
            ToastUtils.show(this, "搜索关键字不能为空哦");
        } else
        {
            // The list is cleared before page 1 is asked for, so the new results do not land
            // behind the old ones.
            adapter.getDataList().clear();
            loadPage(1);
        }
    }

    @OnClick(R.id.departmentFilterLl)
    private void onCategoryClick(View view)
    {
        // The chooser is opened with request code 661, but onActivityResult checks only the result
        // code.
        JumpUtils.from(this)
                .to(CourseChooseActivity.class)
                .forResult(true)
                .requestCode(661)
                .putExtra("isOutSite", isOutSite)
                .go();
    }

    private void loadPage(int pageIndex)
    {
        addSubscription(RxRequest.Builder.of(courseApi.searchCourses(buildPageParams(pageIndex))).
                callback(new RequestCallback<PageEntity<HomeEntity>>()
                {
                    @Override
                    public void onSuccess(PageEntity<HomeEntity> pageEntity)
                    {
                        if (ResponseChecker.isSuccess(pageEntity))
                        {
                            onDataLoaded(pageEntity.getRows());
                        }
                    }
                }).subscribe());
    }

    /**
     * Each request asks for 10 rows. For example, loadPage(2) with isOutSite false sends pageSize
     * "10", currentPage "2" and the hospitalId from preferences, plus the current category and
     * keyword.
     */
    private Map<String, String> buildPageParams(int pageIndex)
    {
        Map<String, String> params = new HashMap<>(); //-1表示是全部医院 ，否则就是 hospitalId
        params.put("hospitalId", isOutSite ? "-1" : PreferencesUtils.getString(this, "hospitalId"));
        params.put("categoryId", categoryId);
        params.put("keyWordSearch", keyword);
        params.put("pageSize", String.valueOf(10));
        params.put("currentPage", String.valueOf(pageIndex));
        return ParamsUtils.wrap(params);
    }

    @Override
    public void onRefresh()
    {
        adapter.getDataList().clear();
        loadPage(1);
    }

    @Override
    public void onLoadMore()
    {
        // The page number comes from pageHelper, so paging keeps counting until a refresh or new
        // query restarts it at 1.
        loadPage(pageHelper.getCurrentPage());
    }

    @Override
    public boolean isPagingEnabled()
    {
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration()
    {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter()
    {
        // The typed reference is kept so initToolbar can attach a HomeEntity click listener. The
        // adapter starts with a null list.
        searchAdapter = new CourseRatingAdapter(R.layout.adapter_search_item, null);
        return searchAdapter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying code 771 and data applies the chosen category, whatever request code
        // came back. The category name is shown in the filter label, and the list is reloaded from
        // page 1.
        if (resultCode == 771 && data != null)
        {
            // The extra keys are read exactly as spelled here, so they must match the keys the
            // chooser writes.
            categoryId = data.getStringExtra("categroyId");
            TextViewUtils.setText(departmentFilterView, data.getStringExtra("categroyName"));
            adapter.getDataList().clear();
            loadPage(1);
        }
    }
}
