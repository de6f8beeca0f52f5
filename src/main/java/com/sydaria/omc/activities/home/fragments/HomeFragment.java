/*
 * Builds the home screen: an auto-playing image banner above a list of course sections, plus
 * shortcut buttons for scanning, search, notices, the test library and an external web page.
 * onActivityCreated sets up the banner and starts both loads. The banner fills from getBanners.
 * The list fills through loadHome, which chooses a public-only request or a combined
 * hospital-plus-public request depending on whether a hospitalId is stored. Pull-to-refresh
 * reloads only the course list, and the scan button goes through a camera permission check that
 * can lead to the system settings and a retry.
 */
package com.sydaria.omc.activities.home.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.subscriber.zip.ZipSubscriber;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.DepartmentAdapter;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.activities.notice.NoticeActivity;
import com.sydaria.omc.activities.scan.CaptureActivity;
import com.sydaria.omc.activities.search.SearchActivity;
import com.sydaria.omc.activities.test.TestLibraryActivity;
import com.sydaria.omc.activities.web.WebViewActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseRecyclerFragment;
import com.sydaria.omc.customview.banner.XBanner;
import com.sydaria.omc.model.BannerEntity;
import com.sydaria.omc.model.HomeEntity;
import com.sydaria.omc.model.HomeItemList;
import com.sydaria.omc.model.HomeZip;
import com.sydaria.omc.model.PageEntity;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func2;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseRecyclerFragment implements PermissionManager.PermissionCallbacks, XBanner.XBannerAdapter<BannerEntity> {
    @InjectView(R.id.recyclerView)
    private RecyclerView recycler;
    @InjectView(R.id.bannerImage)
    private XBanner<BannerEntity> banner;
    /**
     * Created in onActivityCreated; loadBanners and loadHome dereference it, so they can only run
     * from that point on.
     */
    private HomeApi api;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        api = netHelper.create(HomeApi.class);
        // The list takes no part in nested scrolling and cannot take focus, and
        // setHasFixedSize(false) lets its size follow its content.
        recycler.setNestedScrollingEnabled(false);
        recycler.setHasFixedSize(false);
        recycler.setFocusable(false);
        // initBanner runs before loadBanners, so the image adapter and click listener are in place
        // when data arrives.
        initBanner();
        loadBanners();
        loadHome();
    }

    private void initBanner() {
        banner.setmAdapter(this);
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // The entry is read by position from the banner's own data list and cast, so it is
                // one of the objects passed to setData.
                BannerEntity item = (BannerEntity) banner.getDatas().get(position);
                if (item != null) {
                    // Type "1" opens a course using the target as its id. Type "2" opens a fixed
                    // news page in the web view, passing "newsId" as the parameter name and the
                    // target as its id. Any other type does nothing.
                    switch (item.getBannerType()) {
                        case "1":
                            JumpUtils.from(getActivity())
                                    .to(CourseDetailActivity.class)
                                    .putExtra("courseId", item.getBannerTarget())
                                    .go();
                            break;

                        case "2":
                            JumpUtils.from(getActivity())
                                    .to(WebViewActivity.class)
                                    .putExtra("url", "http://www.learning.example:8001/news/info1.html")
                                    .putExtra("title", "资讯详情")
                                    .putExtra("params", "newsId")
                                    .putExtra("id", item.getBannerTarget())
                                    .go();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Only the course list is reloaded; the banner keeps the images from the first load.
     */
    @Override
    public void onRefresh() {
        loadHome();
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        return new DepartmentAdapter(R.layout.adapter_home, null);
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    private void loadBanners() {
        addSubscription(RxRequest.Builder.of(api.getBanners())
                .callback(new RequestCallback<List<BannerEntity>>() {
                    @Override
                    public void onSuccess(List<BannerEntity> data) {
                        // A null or empty list leaves the banner unchanged instead of clearing it.
                        if (data != null && data.size() > 0) {
                            banner.setData(data);
                        }
                    }
                })
                .subscribe());
    }

    /* 接口合并思路：
     * 1、先检查当前登陆的用户是否已经绑定医院，根据医院ID查询医院课程接口；若没有绑定，
     *    则只查询公开课程。
     * 2、如果有绑定医院ID，那么就同时获取该医院的课程及公开课程，按照先医院、后公开的
     *    顺序进行组装，并展示到列表。如果没有医院课程，则只展示公开课程。
     * */
    public void loadHome() {
        // hospitalId is read on every call, so a refresh after the stored value changes follows
        // the new path. Both null and an empty string count as no hospital.
        String hospitalId = PreferencesUtils.getString(getActivity(), "hospitalId");
        if (TextUtils.isEmpty(hospitalId)) {
            loadPublicCourses();
        } else {
            loadHospitalCourses(hospitalId);
        }
    }

    private void loadPublicCourses() {
        // The id "-1" is the same request the combined path uses for its public section.
        addSubscription(RxRequest.Builder.of(api.getCourses("-1"))
                .callback(new RequestCallback<PageEntity<HomeEntity>>() {
                    @Override
                    public void onSuccess(PageEntity<HomeEntity> data) {
                        List<HomeZip> list = new ArrayList<>();
                        // When the public page has no rows, onDataLoaded is not called at all. The
                        // combined path differs: it still passes an empty list.
                        if (data != null && data.getRows().size() > 0) {
                            HomeZip zip = new HomeZip();
                            zip.setName("公开课程");
                            zip.setHomeList(data.getRows());
                            list.add(zip);
                            HomeItemList result = new HomeItemList(list);
                            onDataLoaded(result.getZip());
                        }
                    }
                })
                .subscribe());
    }

    private void loadHospitalCourses(String hospitalId) {
        // Unlike the single requests this chain ends in build(), and the zipper receives the
        // hospital page and the public page together to merge them into one HomeItemList.
        addSubscription(ZipSubscriber.Builder.with(api.getCourses(hospitalId), api.getCourses("-1"), HomeItemList.class)
                        .zipper(new Func2<PageEntity<HomeEntity>, PageEntity<HomeEntity>, HomeItemList>() {
                            @Override
                            public HomeItemList call(PageEntity<HomeEntity> hospital, PageEntity<HomeEntity> publicPage) {
                                List<HomeZip> list = new ArrayList<>();
                                // A null page, or a page with no rows, adds no section. Example: 3
                                // hospital rows and 0 public rows give a single hospital section;
                                // both empty give an empty list that still reaches onDataLoaded.
                                if (hospital != null && hospital.getRows().size() > 0) {
                                    HomeZip zip = new HomeZip();
                                    zip.setName("院内课程");
                                    zip.setHomeList(hospital.getRows());
                                    list.add(zip);
                                }
                                if (publicPage != null && publicPage.getRows().size() > 0) {
                                    HomeZip zip = new HomeZip();
                                    zip.setName("公开课程");
                                    zip.setHomeList(publicPage.getRows());
                                    list.add(zip);
                                }
                                return new HomeItemList(list);
                            }
                        })
                        .callback(new RequestCallback<HomeItemList>() {
                            @Override
                            public void onSuccess(HomeItemList data) {
                                onDataLoaded(data.getZip());
                            }
                        })
                        .build());
    }

    @OnClick(R.id.scanner)
    private void onScanClick(View view) {
        requestCameraAndScan();
    }

    @OnClick(R.id.selectSearch)
    private void onSearchClick(View view) {
        JumpUtils.from(getActivity())
                .to(SearchActivity.class)
                .go();
    }

    @OnClick(R.id.notice)
    private void onNoticeClick(View view) {
        JumpUtils.from(getActivity())
                .to(NoticeActivity.class)
                .go();
    }

    /**
     * Opens the same search screen as onSearchClick, with no extras.
     */
    @OnClick(R.id.ivSearch)
    private void onSearchIconClick(View view) {
        JumpUtils.from(getActivity())
                .to(SearchActivity.class)
                .go();
    }

    @OnClick(R.id.tvOffSearch)
    private void onOutSiteSearchClick(View view) {
        // Same search screen as the other two search buttons, with isOutSite set to true.
        JumpUtils.from(getActivity())
                .to(SearchActivity.class)
                .putExtra("isOutSite", true)
                .go();
    }

    @OnClick(R.id.testLibrary)
    private void onTestLibraryClick(View view) {
        JumpUtils.from(getActivity())
                .to(TestLibraryActivity.class)
                .go();
    }

    @OnClick(R.id.society)
    private void onSocietyClick(View view) {
        // Opens an external login page in the web view under a fixed title.
        JumpUtils.from(getActivity())
                .to(WebViewActivity.class)
                .putExtra("url", "http://www.society.example/login/wechat/login.php")
                .putExtra("title", "示例协会")
                .go();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only between onResume and onPause, so the banner stops rotating whenever
        // the fragment is paused.
        banner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    //banner中，加载图片实现方式
    @Override
    public void loadBanner(XBanner banner, View view, int position, BannerEntity model) {
        // The image URL is the banner_image_url setting plus the banner's image name. The header drawable
        // shows while loading and on failure.
        ImageLoader.getInstance()
                .url(getString(R.string.banner_image_url) + model.getBannerImage())
                .target((ImageView) view)
                .placeholder(R.drawable.header)
                .error(R.drawable.header)
                .load();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to PermissionManager with this fragment as the callbacks receiver,
        // so it can call onPermissionsGranted or onPermissionsDenied.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @ApplyPermission(100)
    private void requestCameraAndScan() {
        // Opens the scanner directly when the camera permission is held. Otherwise it asks for the
        // permission with request code 100, the same code given to @ApplyPermission.
        if (PermissionManager.hasPermissions(getContext(), new String[]{Manifest.permission.CAMERA})) {
            JumpUtils.from(getActivity()).to(CaptureActivity.class).go();
        } else {
            PermissionManager.requestPermissions(this, getString(R.string.rationale_camera), 100, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This callback only logs the request code and the number of permissions.
        LogUtils.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // The settings dialog appears only when a denial is permanent; a plain denial just logs.
        // The dialog's request code 125 is the one onActivityResult matches.
        if (PermissionManager.somePermissionPermanentlyDenied(this, perms)) {
            new SettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 125, from the settings dialog, is handled. requestCameraAndScan then either
        // opens the scanner or asks for the camera permission once more.
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app settings screen: check the camera permission again
        if (requestCode == 125)
            requestCameraAndScan();
    }
}
