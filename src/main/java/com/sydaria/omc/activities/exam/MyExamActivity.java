/*
 * Hosts two exam fragments in a swipeable pager with matching tabs. setupViewPager registers the
 * fragments with their tab titles, and onCreate then links the tab bar to the pager.
 */
package com.sydaria.omc.activities.exam;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.exam.fragments.ExamListFragment;
import com.sydaria.omc.activities.exam.fragments.ExamRecordFragment;
import com.sydaria.omc.adapter.TabPagerAdapter;
import com.sydaria.omc.base.BaseActivity;

/**
 * 我的考试
 *
 */
@ContentView(R.layout.activity_my_exam)
public class MyExamActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;
    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.user_exam);
        setupViewPager();

        // This has to follow setupViewPager, because the tab layout builds its tabs from the
        // pager's adapter at this point.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager() {

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of addFragment sets the tab order: the pushed exam list comes first and the
        // exam record comes second.
        adapter.addFragment(new ExamListFragment(), "院内推送");
        adapter.addFragment(new ExamRecordFragment(), "考试记录");
        viewPager.setAdapter(adapter);
        // All three callbacks have empty bodies, so page changes trigger nothing in this activity.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
