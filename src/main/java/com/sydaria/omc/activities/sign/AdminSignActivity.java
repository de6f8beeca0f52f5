/*
 * Lets an administrator sign a scanned attendee in to a course. The course arrives as the
 * serialized "entity" extra, and its fields fill the labels. The scan icon first passes a camera
 * permission check and then starts CaptureActivity. onActivityResult takes the attendee's name,
 * user id and hospital id from any result carrying result code 771. The sign button checks that a
 * course with a place and a scanned name exist, then posts the built parameters through HomeApi.
 * Permission results go to PermissionManager, and a permanently denied camera permission leads to
 * a settings dialog; returning from it with code 125 repeats the check.
 */
package com.sydaria.omc.activities.sign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.k.a;
import com.raltedor.utils.o.b;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.scan.CaptureActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.SignCourseBriefEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_admin_sign)
public class AdminSignActivity extends BaseActivity implements PermissionManager.PermissionCallbacks {
    @InjectView(R.id.signPlaceTv)
    private TextView signPlaceTv;
    @InjectView(R.id.courseNameTv)
    private TextView courseNameTv;
    @InjectView(R.id.organizersTv)
    private TextView organizersTv;
    @InjectView(R.id.contactsNameTv)
    private TextView contactsNameTv;
    @InjectView(R.id.contactsPhoneTv)
    private TextView contactsPhoneTv;
    @InjectView(R.id.startDateTv)
    private TextView startDateTv;
    @InjectView(R.id.endDateTv)
    private TextView endDateTv;
    @InjectView(R.id.courseIntroTv)
    private TextView courseIntroTv;
    @InjectView(R.id.signPersonTv)
    private TextView signPersonTv;

    /**
     * Created in onCreate from netHelper and used only by submitSign.
     */
    private HomeApi signPresenter;
    /**
     * Null when the intent has no "entity" extra. onSignClick checks for null before submitSign,
     * and buildSignParams relies on that check.
     */
    private SignCourseBriefEntity signCourse;

    /**
     * All three stay null until a result with code 771 arrives. Only signUserName is checked
     * before submitting.
     */
    private String signUserName, signUserId, hospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.admin_sign);
        toolbar.setRightImageResource(R.drawable.scan_icon);
        signPresenter = netHelper.create(HomeApi.class);

        // Without the extra, the labels keep their layout contents and the sign button refuses to
        // submit.
        signCourse = (SignCourseBriefEntity) getIntent().getSerializableExtra("entity");
        if (signCourse != null) {
            fillDetails();
        }
    }

    private void fillDetails() {
        com.raltedor.utils.o.c.a(signPlaceTv, signCourse.getHoldPlace());
        com.raltedor.utils.o.c.a(courseNameTv, signCourse.getCourseName());
        com.raltedor.utils.o.c.a(organizersTv, signCourse.getCourseHospitalName());
        com.raltedor.utils.o.c.a(contactsNameTv, signCourse.getContacts());
        com.raltedor.utils.o.c.a(contactsPhoneTv, signCourse.getContactsPhone());
        com.raltedor.utils.o.c.a(startDateTv, signCourse.getSignStartShow());
        com.raltedor.utils.o.c.a(endDateTv, signCourse.getSignEndShow());
        com.raltedor.utils.o.c.a(courseIntroTv, signCourse.getCourseDesc());
    }

    @OnClick(R.id.rightIv)
    private void onScanClick(View view) {
        requestCameraPermission();
    }

    @OnClick(R.id.signInBtn)
    private void onSignClick(View view) {
        // The course and its place are checked before the scanned person. For example, a course
        // with a place but no scan yet reaches the second message.
        if (signCourse == null || TextUtils.isEmpty(signCourse.getHoldPlace())) {
            b.a(this, "当前位置为空，不能签到哦");
        } else if (TextUtils.isEmpty(signUserName)) {
            b.a(this, "签到人为空，不能签到哦");
        } else {
            submitSign();
        }
    }

    private void submitSign() {
        // The response goes to the callback. entity.getRoot() is passed on only when
        // ResponseChecker.isSuccess accepts the entity; otherwise this screen does nothing with
        // it.
        addSubscription(b_2.a.a(signPresenter.createSignUser(buildSignParams()))
                .a(this)
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity entity) {
                        if (ResponseChecker.isSuccess(entity)) {
                            b.a(activity, entity.getRoot());
                        }
                    }
                })
                .a()
        );
    }

    /**
     * No location is read; signLng and signLat are always sent as "0". The map sent is whatever
     * ParamsUtils.wrap returns for these params.
     */
    private Map<String, String> buildSignParams() {
        Map<String, String> signParams = new HashMap<>();
        signParams.put("signUser", signUserId);
        signParams.put("hospitalId", hospitalId);
        // The numeric id from getiD is sent as text, so an id of 42 becomes "42".
        signParams.put("courseId", String.valueOf(signCourse.getiD()));
        // This is the same hold place that onSignClick required to be non-empty.
        signParams.put("signAddress", signCourse.getHoldPlace());
        signParams.put("signLng", "0");
        signParams.put("signLat", "0");
        return ParamsUtils.wrap(signParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding to PermissionManager lets it call back into onPermissionsGranted or
        // onPermissionsDenied and the @ApplyPermission method.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs when the scan icon is tapped and again after returning from the settings screen. 100
     * here must match the request code passed to requestPermissions below.
     */
    @ApplyPermission(100)
    private void requestCameraPermission() {
        if (PermissionManager.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            // With the permission already held, the scanner opens straight away and 661 is passed
            // along. onActivityResult never tests 661; it matches the scan result by result code
            // 771 instead.
            a.a((Object) this)
                    .a(CaptureActivity.class)
                    .a(true)
                    .a(661)
                    .a();
        } else {
            PermissionManager.requestPermissions(this, getString(R.string.rationale_camera), 100, new String[]{"android.permission.CAMERA"});
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs the request code and the count. For example, one camera permission granted for
        // request 100 logs "100:1".
        LogUtils.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());

        // The settings dialog appears only when PermissionManager reports the denied permissions for this
        // activity; otherwise the denial is just logged.
        if (PermissionManager.somePermissionPermanentlyDenied(this, perms)) {
            // Request code 125 ties this dialog to the check in onActivityResult that reruns the
            // permission request.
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
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen repeats the check. If the permission is still
        // missing, it is requested again.
        if (requestCode == 125)
            requestCameraPermission();

        // This test ignores requestCode, so any returning result with code 771 and non-null data
        // is read as a scan.
        if (resultCode == 771 && data != null) {
            b.a(this, "扫描二维码成功");
            signUserName = data.getStringExtra("trueName");
            signUserId = data.getStringExtra("userId");
            hospitalId = data.getStringExtra("hospitalId");

            // Only the name is shown. The two ids are kept only for buildSignParams.
            com.raltedor.utils.o.c.a(signPersonTv, signUserName);
        }
    }
}
