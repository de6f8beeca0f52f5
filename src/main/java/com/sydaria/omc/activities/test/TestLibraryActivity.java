/*
 * Shows the question-bank screen as two swipeable tabs. setupPages fills a TabPagerAdapter with an
 * in-hospital exam list and a public exam list, each with its tab title. onCreate puts that
 * adapter on the ViewPager and then links the TabLayout to the pager.
 */
package com.sydaria.omc.activities.test;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.TabPagerAdapter;
import com.sydaria.omc.activities.test.exam.InHospitalExamFragment;
import com.sydaria.omc.activities.test.exam.PublicExamFragment;
import com.sydaria.omc.base.BaseActivity;

/**
 * 题库
 */
@ContentView(R.layout.activity_test_library)
public class TestLibraryActivity extends BaseActivity {

    @InjectView(R.id.viewPager)
    private ViewPager viewPager;

    @InjectView(R.id.tabLayout)
    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupPages();
        toolbar.setTitleContent(R.string.test_title);
        // setupWithViewPager builds its tabs from the pager's current adapter, so the adapter must
        // already be set, which setupPages does above.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPages() {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new InHospitalExamFragment(), "院内考试");
        adapter.addFragment(new PublicExamFragment(), "公开题库");
        viewPager.setAdapter(adapter);
    }

}
