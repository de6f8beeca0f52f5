/*
 * Shows the user's avatar, name and six activity counts, links to course, exam, sign, download,
 * notice, settings and profile screens, and lets the user replace the avatar. onViewCreated reads
 * the name and avatar address once through com.raltedor.utils.m.a.a under the keys trueName and
 * userHeader. The counts are fetched from HomeApi on every onResume and on refreshData. Replacing
 * the avatar runs in order: camera permission check, PhotoPicker, a copy of the chosen file, a
 * multipart upload, then a second request that stores the returned path on the user's profile.
 * Permission handling uses code 100 for the request and 125 for the settings dialog, after which
 * onActivityResult retries the picker.
 */
package com.sydaria.omc.activities.home.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.upload.progress.UploadCall;
import com.raltedor.retrofit2.upload.progress.UploadRequest;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.collect.CollectActivity;
import com.sydaria.omc.activities.courses.CoursesActivity;
import com.sydaria.omc.activities.down.DownloadFileActivity;
import com.sydaria.omc.activities.exam.MyExamActivity;
import com.sydaria.omc.activities.info.UserInfoActivity;
import com.sydaria.omc.activities.notice.NoticeActivity;
import com.sydaria.omc.activities.setting.SettingActivity;
import com.sydaria.omc.activities.sign.SignCourseActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseSwipeFragment;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.photo.PhotoPicker;
import com.sydaria.omc.model.NumberEntity;
import com.sydaria.omc.model.RootEntity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

@ContentView(R.layout.fragment_user_center)
public class UserCenterFragment extends BaseSwipeFragment implements PermissionManager.PermissionCallbacks{

    @InjectView(R.id.userImage)
    private ImageView userImage;
    @InjectView(R.id.userNameTv)
    private TextView userNameView;
    /**
     * apiService and photoPicker are created in onViewCreated. onResume, onActivityResult and the
     * click handlers all use them, so they expect the view to have been created first.
     */
    private HomeApi apiService;
    private PhotoPicker photoPicker;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        apiService = netHelper.create(HomeApi.class);
        photoPicker = new PhotoPicker();

        showUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts are reloaded on every resume, so coming back from any screen started below
        // fetches fresh values.
        loadUserNumbers();
    }

    private void loadUserNumbers() {
        // userId is read under the key userId. Only the first NumberEntity in the list is used. A
        // null or empty list, or a null first element, leaves the shown values unchanged.
        addSubscription(b_2.a.a(apiService.getStatistics(com.raltedor.utils.m.a.a(getActivity(), "userId")))
                .a(new a_2<List<NumberEntity>>() {
                    @Override
                    public void a(List<NumberEntity> numberEntities) {
                        if (numberEntities != null && numberEntities.size() > 0){
                            NumberEntity entity = numberEntities.get(0);
                            if (entity != null){
                                showNumber(entity);
                            }
                        }
                    }
                }).a());
    }

    private void showNumber(NumberEntity entity) {
        // Each of the six NumberEntity values is paired with the TextView that has the matching
        // id. The views are looked up on every call rather than cached.
        View view = getView();
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.studyNum), entity.getStudyNum());
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.finishNum), entity.getFinishNum());
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.collectNum), entity.getCollectNum());
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.commentNum), entity.getCommentNum());
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.examNum), entity.getExamNum());
        com.raltedor.utils.o.c.a((TextView) view.findViewById(R.id.signNum), entity.getSignNum());
    }

    @OnClick(R.id.noticeItem)
    private void onNoticeClick(View view){
        startActivity(new Intent(getActivity(), NoticeActivity.class));
    }


    @OnClick(R.id.setting_bnt)
    private void onSettingClick(View view){
        // Settings and the profile screen are both started with code 662. onActivityResult has its
        // own branch only for 125 and hands every result, 662 included, to photoPicker.
        startActivityForResult(new Intent(getActivity(), SettingActivity.class), 662);
    }
    @OnClick(R.id.userImage)
    private void onAvatarClick(View view){
        pickAvatarPhoto();
    }

    @OnClick(R.id.compulsoryCourses)
    private void onCompulsoryCoursesClick(View view){
        Intent intent = new Intent(getActivity(), CoursesActivity.class);
        // CoursesActivity gets isCompulsory=true here, while CollectActivity below gets false for
        // the same key.
        intent.putExtra("isCompulsory", true);
        startActivity(intent);
    }

    @OnClick(R.id.collectCourses)
    private void onCollectClick(View view){
        Intent intent = new Intent(getActivity(), CollectActivity.class);
        intent.putExtra("isCompulsory", false);
        startActivity(intent);
    }

    @OnClick(R.id.testArea)
    private void onExamClick(View view){
        startActivity(new Intent(getActivity(), MyExamActivity.class));
    }

    @OnClick(R.id.signArea)
    private void onSignClick(View view){
        startActivity(new Intent(getActivity(), SignCourseActivity.class));
    }

    @OnClick(R.id.downloadArea)
    private void onDownloadClick(View view){
        startActivity(new Intent(getActivity(), DownloadFileActivity.class));
    }

    @OnClick(R.id.userInfoItem)
    private void onUserInfoClick(View view){
        startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 662);
    }

    @OnClick(R.id.unopenedArea)
    private void onUnopenedClick(View view){
        // No screen is started here; only a fixed text goes to com.raltedor.utils.o.b.a.
        com.raltedor.utils.o.b.a(getActivity(), "暂未开放，敬请期待！");
    }

    private void showUserInfo() {
        // The stored userHeader value is used as the image address. The header drawable serves as
        // both placeholder and error image, so a missing or failing address still shows a default
        // picture.
        String url = com.raltedor.utils.m.a.a(getActivity(), "userHeader");
        ImageLoader.getInstance().url(url).target(userImage).placeholder(R.drawable.header).error(R.drawable.header).load();
        com.raltedor.utils.o.c.a(userNameView, com.raltedor.utils.m.a.a(getActivity(), "trueName"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 125 belongs to the settings dialog, so returning from it retries pickAvatarPhoto,
        // which checks the permission again. After that, every result is also offered to
        // photoPicker, which judges from the codes and data whether a photo was selected.
        if (requestCode == 125){
            pickAvatarPhoto();
        }

        photoPicker.handleActivityResult(requestCode, resultCode, data, new PhotoPicker.OnPhotoSelectedListener() {
            @Override
            public void onPhotoSelected(final String photoPath) {
                try {
                    // A copy is written to the camera folder under Constants.DIRECTORY_PHOTO. If
                    // copying throws, the stack trace is printed and the original photoPath is
                    // still uploaded.
                    FileUtils.copyFile(photoPath, new File(Constants.DIRECTORY_PHOTO + "/camera"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                uploadAvatar(photoPath);
            }
        });
    }

    @Override
    public void refreshData() {
        loadUserNumbers();
    }

    private void uploadAvatar(String photoPath) {
        // The builder gets the file path, the image/jpeg type and the form field name files. The
        // UploadCall below sends the MultipartBody.Part it receives through uploadUserPhoto, and
        // the subscriber handles the resulting RootEntity.
        addSubscription(UploadRequest.Builder.create(HomeApi.class, apiService.uploadUserPhoto(null))
                .fragment(this)
                .title("头像上传")
                .message("正在上传……")
                .mediaType("image/jpeg")
                .fieldName("files")
                .filePath(photoPath)
                .call(new UploadCall<RootEntity, HomeApi>() {
                    @Override
                    public Observable<RootEntity> request(HomeApi apiService, MultipartBody.Part multipartBody) {
                        return apiService.uploadUserPhoto(multipartBody);
                    }
                })
                .subscriber(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity rootEntity) {
                        // On success the returned root is appended to R.string.user_photo_url for
                        // both the stored userHeader value and the shown image, but saveAvatarUrl
                        // sends the bare root. For example, a root of x.jpg becomes user_photo_url
                        // followed by x.jpg locally, while only x.jpg goes to the profile update.
                        if (ResponseChecker.isSuccess(rootEntity)){
                            com.raltedor.utils.m.a.a(getActivity(), "userHeader", getString(R.string.user_photo_url) + rootEntity.getRoot());
                            ImageLoader.getInstance().url(getString(R.string.user_photo_url) + rootEntity.getRoot()).target(userImage)
                                    .placeholder(R.drawable.header).error(R.drawable.header).load();

                            saveAvatarUrl(rootEntity.getRoot());
                        }
                    }
                }).build());
    }

    private void saveAvatarUrl(String url) {
        addSubscription(b_2.a.a(apiService.updateUserInfo(buildAvatarParams(url)))
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity rootEntity) {
                        // The success text is passed on only when ResponseChecker accepts the
                        // response; otherwise nothing is reported to the user.
                        if (ResponseChecker.isSuccess(rootEntity) && rootEntity!= null ){
                            com.raltedor.utils.o.b.a(getActivity(), "上传头像成功");
                        }
                    }
                }).a());
    }

    /**
     * userId is read from the same stored value that loadUserNumbers uses, and the map goes
     * through ParamsUtils.wrap before it is sent.
     */
    private Map<String, String> buildAvatarParams(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", com.raltedor.utils.m.a.a(getActivity(), "userId"));
        params.put("photo", url);
        return ParamsUtils.wrap(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this fragment as the callbacks object is how the grant and deny methods below
        // are reached.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @ApplyPermission(100)
    private void pickAvatarPhoto(){
        if (PermissionManager.hasPermissions(getContext(), new String[]{Manifest.permission.CAMERA})) {
            photoPicker.showPicker(getActivity(), this);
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
        // Only the request code and the count are logged; this method does not open the picker.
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

        // Only a permanent denial opens the settings dialog. Its code 125 makes onActivityResult
        // call pickAvatarPhoto again.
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
}
