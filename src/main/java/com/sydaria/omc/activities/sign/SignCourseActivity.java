/*
 * Paged list of sign-in courses for the stored user and hospital, ten per page. createAdapter
 * builds the SignCourseAdapter that initToolbar later gives a click listener. Tapping a row opens
 * SignDetailsActivity with that course as the "entity" extra. Refresh and load-more both rerun
 * loadSignList, which asks pageHelper for the page number and passes the returned rows to
 * onDataLoaded.
 */
package com.sydaria.omc.activities.sign;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.k.a;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.SignCourseAdapter;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.SignCourseBriefEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_sign_course)
public class SignCourseActivity extends BaseRecyclerView {
    private PersonalApi courseService;//连接用到的服务
    private SignCourseAdapter signAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.sign_title);
        courseService = netHelper.create(PersonalApi.class);

        // initToolbar uses signAdapter, which only createAdapter assigns. createAdapter must
        // therefore have run by this point, or the call fails with a NullPointerException.
        initToolbar();
        loadSignList();
    }

    private void initToolbar() {
        signAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<SignCourseBriefEntity>() {
            @Override
            public void onItemClick(View view, SignCourseBriefEntity signCourse, int position) {
                a.a((Object) activity)
                        .a(SignDetailsActivity.class)
                        .a("entity", signCourse)
                        .a();
            }
        });
    }

    private void loadSignList() {
        // Refresh and load-more both use this same request. The page fetched is whatever
        // pageHelper.getCurrentPage() reports at call time.
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(courseService.getSignList(buildPageParams(pageHelper.getCurrentPage())))
                .a(new a_2<PageEntity<SignCourseBriefEntity>>() {
                    @Override
                    public void a(PageEntity<SignCourseBriefEntity> courses) {
                        // A null page object skips onDataLoaded entirely, so the list is left as
                        // it was.
                        if (courses != null) {
                            onDataLoaded(courses.getRows());
                        }
                    }
                })
                .a()
        );
    }

    private Map<String, String> buildPageParams(int currentPage) {
        Map<String, String> pageParams = new HashMap<>();
        // The user and hospital ids are read under the keys "userId" and "hospitalId" and sent as
        // signUser and hospitalId.
        pageParams.put("signUser", com.raltedor.utils.m.a.a(this, "userId"));
        pageParams.put("hospitalId", com.raltedor.utils.m.a.a(this, "hospitalId"));
        // The page size is fixed. For example, currentPage 2 sends pageSize "10" and currentPage
        // "2".
        pageParams.put("pageSize", String.valueOf(10));
        pageParams.put("currentPage", String.valueOf(currentPage));
        return ParamsUtils.wrap(pageParams);
    }

    @Override
    public void onRefresh() {
        loadSignList();
    }

    @Override
    public void onLoadMore() {
        loadSignList();
    }

    @Override
    public boolean isPagingEnabled() {
        // Returning true is what makes onLoadMore part of this screen's paging alongside
        // onRefresh.
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        // Returning null asks for no item decoration between rows.
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        signAdapter = new SignCourseAdapter(R.layout.adapter_sign_item, null);
        return signAdapter;
    }
}
