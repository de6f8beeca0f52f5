/*
 * Hosts three bottom tabs (home, information, user center) that swap fragments in one content
 * container. Each fragment is created the first time its tab is shown; after that it is only
 * hidden or shown, so its view and state last across tab switches. A tab click clears all
 * highlights, marks one tab and calls showTab, which stores the active index in currentTab. The
 * back key needs two presses within Constants.QUIT_COMMIT_TIME to close the activity.
 */
package com.sydaria.omc.activities.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.Constants;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.home.fragments.HomeFragment;
import com.sydaria.omc.activities.home.fragments.InformationFragment;
import com.sydaria.omc.activities.home.fragments.UserCenterFragment;
import com.sydaria.omc.base.BaseActivity;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    /**
     * The injected bottom_* views carry the selected highlight, while the click handlers are bound
     * to the lay_* ids.
     */
    @InjectView(R.id.bottom_home)
    private LinearLayout homeTab;
    @InjectView(R.id.bottom_info)
    private LinearLayout infoTab;
    @InjectView(R.id.bottom_user)
    private LinearLayout userTab;

    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private InformationFragment infoFragment;
    private UserCenterFragment userFragment;

    /**
     * Static, so every MainActivity instance shares one value and it outlives any single instance.
     * onCreate resets it to 0 through showTab(0). The click handlers compare against it so the
     * visible tab is not shown again.
     */
    private static int currentTab = 0;
    /**
     * Starts at 0, so the first back press is always far outside the quit window and only shows
     * the toast.
     */
    private long lastBackPressTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the restored fragments are the tabs, so none is added twice.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) homeFragment = (HomeFragment) fragment;
            if (fragment instanceof InformationFragment) infoFragment = (InformationFragment) fragment;
            if (fragment instanceof UserCenterFragment) userFragment = (UserCenterFragment) fragment;
        }
        // Home is the starting tab, so its highlight is set to match showTab(0).
        homeTab.setSelected(true);
        showTab(0);
    }

    @OnClick(R.id.lay_home)
    private void onHomeTabClick(View view) {
        // A tap on the tab that is already shown does nothing, so no transaction is committed.
        if (currentTab != 0) {
            resetTabSelection();
            homeTab.setSelected(true);
            showTab(0);
        }
    }

    @OnClick(R.id.lay_info)
    private void onInfoTabClick(View view) {
        if (currentTab != 1) {
            resetTabSelection();
            infoTab.setSelected(true);
            showTab(1);
        }
    }

    @OnClick(R.id.lay_user)
    private void onUserTabClick(View view) {
        if (currentTab != 2) {
            resetTabSelection();
            userTab.setSelected(true);
            showTab(2);
        }
    }

    /**
     * Hides every existing tab fragment first, then adds the requested one if it is new, or shows
     * it if it exists. Index 0 is home and 1 is information. Any other value falls through to the
     * user center and stores 2. The hides and the add or show go into one committed transaction.
     */
    private void showTab(int tab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (tab) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content, homeFragment);
                } else {
                    transaction.show(homeFragment);
                }
                currentTab = 0;
                break;

            case 1:
                if (infoFragment == null) {
                    infoFragment = new InformationFragment();
                    transaction.add(R.id.content, infoFragment);
                } else {
                    transaction.show(infoFragment);
                }
                currentTab = 1;
                break;

            default:
                if (userFragment == null) {
                    userFragment = new UserCenterFragment();
                    transaction.add(R.id.content, userFragment);
                } else {
                    transaction.show(userFragment);
                }
                currentTab = 2;
                break;
        }
        transaction.commit();
    }

    private void resetTabSelection() {
        homeTab.setSelected(false);
        infoTab.setSelected(false);
        userTab.setSelected(false);
    }

    /**
     * Null checks skip tabs that have not been created yet, so early calls hide only what exists.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (infoFragment != null)
            transaction.hide(infoFragment);
        if (userFragment != null)
            transaction.hide(userFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true, so the menu key is consumed without reaching super. Keys other than back
        // and menu go to the default handling.
        boolean returned = true;
        // 处理返回键退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // Example: a press at time t followed by another less than QUIT_COMMIT_TIME ms later
            // finishes the activity. A longer gap shows the toast again and starts a new window.
            if ((currentTime - lastBackPressTime) > Constants.QUIT_COMMIT_TIME) {
                ToastUtils.show(this, getString(R.string.index_exit));
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
        } else if (keyCode != KeyEvent.KEYCODE_MENU) {
            returned = super.onKeyDown(keyCode, event);
        }
        return returned;
    }
}
