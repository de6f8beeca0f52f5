/*
 * Backs a tabbed ViewPager with two parallel lists, one for fragments and one for their titles,
 * filled in step by addFragment. The pager reads the page count, the fragment and the title by the
 * same index, so the two lists must stay the same length.
 */
package com.sydaria.omc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** Adds the fragment to the list together with its title. */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below the number of added fragments, or ArrayList.get throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fragments added after the adapter is attached appear only once the pager is told the
        // data changed.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
