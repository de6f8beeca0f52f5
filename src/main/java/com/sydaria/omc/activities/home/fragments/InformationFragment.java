/*
 * Shows a paged list of news items from HomeApi, with buttons for scanning, search and notices.
 * onActivityCreated creates the API service, attaches the click handler to the adapter built in
 * createAdapter, and requests the current page. onRefresh and onLoadMore repeat that request, with
 * the page number read from pageHelper and results handed to onDataLoaded. Scanning is gated by
 * the camera permission: a missing permission is requested with code 100, a permanent denial opens
 * a settings dialog with code 125, and an activity result with code 125 calls startScanner again.
 */
package com.sydaria.omc.activities.home.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.InformationAdapter;
import com.sydaria.omc.activities.notice.NoticeActivity;
import com.sydaria.omc.activities.scan.CaptureActivity;
import com.sydaria.omc.activities.search.SearchActivity;
import com.sydaria.omc.activities.web.WebViewActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseRecyclerFragment;
import com.sydaria.omc.model.InformationEntity;
import com.sydaria.omc.model.InformationItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.fragment_infomation)
public class InformationFragment extends BaseRecyclerFragment implements PermissionManager.PermissionCallbacks{

    private HomeApi apiService;
    private InformationAdapter informationAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // apiService must be set before loadInformation runs. informationAdapter is assigned only in
        // createAdapter, so that must already have run before initItemClickListener uses it.
        apiService = netHelper.create(HomeApi.class);
        initItemClickListener();
        loadInformation();
    }

    private void initItemClickListener() {
        // The listener gets the tapped InformationItem itself, so position is ignored. Only the
        // item's news id, turned into a string, changes between clicks; the target class, address,
        // title and params value are fixed.
        informationAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener<InformationItem>() {
            @Override
            public void onItemClick(View view, InformationItem item, int position) {
                com.raltedor.utils.k.a.a((Object) getActivity())
                        .a(WebViewActivity.class)
                        .a("url", "http://www.news-site.example:8001/news/info1.html")
                        .a("title", "资讯详情")
                        .a("params", "newsId")
                        .a("id", String.valueOf(item.getNewsId()))
                        .a();
            }
        });
    }

    /**
     * Each tap goes through startScanner, so the camera permission is checked every time.
     */
    @OnClick(R.id.scan_bnt)
    private void onScanClick(View view){
        startScanner();
    }


    @OnClick(R.id.searchLayout)
    private void onSearchClick(View view){
        com.raltedor.utils.k.a.a((Object) getActivity())
                .a(SearchActivity.class)
                .a("isSearch", true)
                .a();
    }

    @OnClick(R.id.notice_bnt)
    private void onNoticeClick(View view){
        com.raltedor.utils.k.a.a((Object) getActivity())
                .a(NoticeActivity.class)
                .a();
    }

    private void loadInformation() {
        // The page number is read from pageHelper when the call is made, so refresh and load-more
        // share this method and depend on pageHelper holding the wanted page. A null
        // InformationEntity is dropped, and onDataLoaded is not called for that response.
        addSubscription(com.raltedor.retrofit2.a.b_2.a.a(apiService.getNews(buildPageParams(pageHelper.getCurrentPage())))
                .a(new a_2<InformationEntity>() {
                    @Override
                    public void a(InformationEntity informationEntity) {
                        if (informationEntity != null){
                            onDataLoaded(informationEntity.getContent());
                        }
                    }
                }).a());
    }

    @Override
    public void onRefresh() {
        loadInformation();
    }

    @Override
    public void onLoadMore() {
        loadInformation();
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        // The adapter starts with null data and is kept in informationAdapter so the click listener can be
        // attached later.
        informationAdapter = new InformationAdapter(R.layout.adapter_infomation_item, null);
        return informationAdapter;
    }

    /**
     * Together with getFirstPageIndex returning 0, this tells the base class that the list is
     * paged and that its first page is numbered 0.
     */
    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public int getFirstPageIndex() {
        return 0;
    }


    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }


    /**
     * The page size is fixed at 10. For page 2 the map is {rows=10, page=2} before it goes through
     * ParamsUtils.wrap.
     */
    private Map<String, String> buildPageParams(int page) {
        Map<String, String> params = new HashMap<>();
        params.put("rows", String.valueOf(10));
        params.put("page", String.valueOf(page));
        return ParamsUtils.wrap(params);
    }


    @ApplyPermission(100)
    private void startScanner(){
        if (PermissionManager.hasPermissions(getContext(), new String[]{Manifest.permission.CAMERA})) {
            com.raltedor.utils.k.a.a((Object) getActivity()).a(CaptureActivity.class).a();
        } else {
            // 请求权限
            PermissionManager.requestPermissions(this, getString(R.string.rationale_camera), 100, Manifest.permission.CAMERA);
        }
    }

    /**
     * 权限申请成功的执行方法
     * @param requestCode   请求码
     * @param perms         被允许的权限集合
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the request code and the count of granted permissions are logged; this method does
        // not open the scanner.
        LogUtils.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    /**
     * 权限申请失败的执行方法
     * @param requestCode   请求码
     * @param perms         被拒绝的权限集合
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());

        // The settings dialog appears only when at least one denied permission is permanently
        // denied; a plain denial is just logged. The dialog's code 125 is the one onActivityResult
        // checks before retrying startScanner.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this fragment as the callbacks object is how the grant and deny methods above
        // are reached.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with code 125 retries startScanner, whatever its resultCode. startScanner
        // checks the permission again instead of assuming it was granted.
        if (requestCode == 125){
            startScanner();
        }
    }
}
