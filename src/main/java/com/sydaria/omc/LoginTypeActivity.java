/*
 * Entry screen offering login or registration, gated on the external-storage write permission.
 * `onCreate` hides the system bars, builds the `AccountApi` client and calls
 * `requestStoragePermission`. With permission held, that method sets up image loading and the
 * database config while `AppDatabaseHolder.daoConfig` is still null, marks the permission as
 * granted and checks the server version. Without it, `PermissionManager` asks with code 100; a
 * permanent denial offers a settings dialog with code 125, and returning from it re-runs the
 * check. A newer server version shows an update dialog that can download the APK and launch the
 * installer.
 */
package com.sydaria.omc;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.image.ImageManager;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.orm.Database;
import com.raltedor.orm.core.table.TableEntity;
import com.raltedor.permissions.ApplyPermission;
import com.raltedor.permissions.PermissionManager;
import com.raltedor.permissions.SettingsDialog;
import retrofit2.Response;
import com.raltedor.retrofit2.download.progress.ProgressRequest;
import com.raltedor.retrofit2.download.progress.RequestCall;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.LogUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.activities.LoginActivity;
import com.sydaria.omc.activities.RegisterActivity;
import com.sydaria.omc.api.AccountApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.util.VersionUtil;
import com.sydaria.omc.model.VersionEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

@ContentView(R.layout.activity_login_type)
public class LoginTypeActivity extends BaseActivity implements PermissionManager.PermissionCallbacks {

    /**
     * Read by `checkVersion`, so it must be set before any path that reaches that method.
     */
    private AccountApi apiService;

    /**
     * 判断是否已经拥有存储权限
     */
    private boolean storagePermissionGranted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        // Must come before `requestStoragePermission`, because the granted branch calls
        // `checkVersion`, which uses `apiService`.
        apiService = netHelper.create(AccountApi.class);
        //请求SD卡的存储权限
        requestStoragePermission();
    }

    /**
     * Hide the system status bar and navigation bar.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSystemUi() {
        // `IMMERSIVE_STICKY` exists from API 19, so below KitKat nothing is changed and the bars
        // stay visible.
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @OnClick(R.id.account_login)
    private void onLoginClick(View view) {
        navigateTo(LoginActivity.class);
    }

    @OnClick(R.id.account_register)
    private void onRegisterClick(View view) {
        navigateTo(RegisterActivity.class);
    }

    /**
     * 通过 JumpUtils 进行页面跳转，未获得存储权限时给出提示
     */
    private void navigateTo(Class<? extends AppCompatActivity> clazz) {
        // `storagePermissionGranted` is only ever set to true, in `requestStoragePermission`;
        // until then both buttons show this toast instead of navigating.
        if (storagePermissionGranted) {
            JumpUtils.from(this).to(clazz).finishSelf(true).go();
        } else {
            ToastUtils.show(this, "存储权限未打开，请重启应用");
        }
    }

    /**
     * 申请SD卡读写权限
     * <p>
     * 使用方式：运行时权限解决方案
     * <p>
     * 1、在方法上加入注解 @ApplyPermission(requestCode)
     * <p>
     * 2、在 onRequestPermissionsResult 方法中调用 PermissionManager.onRequestPermissionsResult，
     * 并让当前类实现接口 PermissionCallbacks
     * <p>
     * 3、在 onActivityResult 方法中设置用户打开系统权限设置后的请求方法
     */
    @ApplyPermission(100)
    public void requestStoragePermission() {
        // Have permission, do the thing!
        if (PermissionManager.hasPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // 初始化图片加载框架
            if (AppDatabaseHolder.daoConfig == null) {
                // Guarded by `daoConfig` being null, which `initDatabase` sets just below. A
                // repeated call, for example after returning from settings, therefore skips this
                // whole block.
                ImageManager.init(this, Constants.DIRECTORY_CACHE, R.drawable.transparent_bg,
                        R.drawable.transparent_bg,
                        R.drawable.transparent_bg);
                initDatabase();
                PreferencesUtils.put(this, "isInitFramework", true);
                LogUtils.d("LoginTypeActivity初始化");
            }
            // Set on every granted pass, even when the initialisation above was skipped.
            storagePermissionGranted = true;
            // 检查版本更新
            checkVersion();
        } else {
            // Code 100 must stay equal to the `@ApplyPermission` value on this method so the
            // request and the annotated method match.
            PermissionManager.requestPermissions(this,
                    getString(R.string.rationale_sdcard),
                    100,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }
    }

    /**
     * Only builds the config into `AppDatabaseHolder.daoConfig`: file `omc.db` in
     * `DIRECTORY_DATABASE`, version 1, transactions allowed, a log line per created table and an
     * empty upgrade handler.
     */
    private void initDatabase() {
        // 数据库
        AppDatabaseHolder.daoConfig = new Database.Config()
                .setDbName("omc.db")
                .setDbDir(new File(Constants.DIRECTORY_DATABASE))
                .setTableCreateListener(new Database.TableCreateListener() {
                    @Override
                    public void onTableCreated(Database db, TableEntity table) {
                        LogUtils.d("onTableCreated：" + table.getName());
                    }
                })
                .setAllowTransaction(true)
                .setDbVersion(1)
                .setDbOpenListener(new Database.OpenListener() {
                    @Override
                    public void onDbOpened(Database db) {
                        // Write-ahead logging lets reads proceed while a write is in progress on
                        // the SQLite file.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new Database.UpgradeListener() {
                    @Override
                    public void onUpgrade(Database db, int oldVersion, int newVersion) {
                        // 暂无升级处理
                    }
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; `storagePermissionGranted` is not changed here.
        LogUtils.d("onPermissionsGranted", requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtils.d("没有请求的权限，打开设置修改权限", requestCode + ":" + perms.size());
        // Only a permanent denial opens the settings dialog. An ordinary denial leaves the buttons
        // showing the permission toast.
        if (PermissionManager.somePermissionPermanentlyDenied(this, perms)) {
            // Request code 125 is what `onActivityResult` looks for to repeat the permission
            // check.
            new SettingsDialog.Builder(this, getString(R.string.rationale_ask_again))
                    .setTitle(getString(R.string.title_settings_dialog))
                    .setPositiveButton(getString(R.string.setting))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setRequestCode(125).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forward results to PermissionManager
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must match the `setRequestCode(125)` of the settings dialog.
        if (requestCode == 125) {
            // 用户从系统设置页面返回后重新检查权限
            requestStoragePermission();
        }
    }

    /**
     * The dialog opens only when the installed version is older than `getLastest`. The message is
     * the mandatory one if the installed version is also older than `getMin`. If it is older than
     * the minimum but not older than the latest, no dialog appears at all.
     */
    private void checkVersion() {
        addSubscription(RxRequest.Builder.of(apiService.getAppVersion())
                .callback(new RequestCallback<VersionEntity>() {
                    @Override
                    public void onSuccess(VersionEntity versionEntity) {
                        boolean isForceUpdate = VersionUtil.isOlderThan(activity, versionEntity.getMin());
                        if (VersionUtil.isOlderThan(activity, versionEntity.getLastest())) {
                            String message = isForceUpdate ? "当前应用版本小于最低要求版本，请立即更新。" : "发现新版本，是否更新？";
                            showUpdateDialog(message, versionEntity);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only a toast; the screen and its buttons remain usable.
                        ToastUtils.show(activity, "连接服务器失败，请联系管理员");
                    }
                })
                .subscribe());
    }

    private void showUpdateDialog(String message, VersionEntity versionEntity) {
        // `cancelable(false)` means only the two buttons can end the dialog.
        new MaterialDialog.Builder(activity)
                .title("版本更新提示")
                .content(message)
                .positiveText("立即更新")
                .negativeText("稍后再说")
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .cancelable(false)//禁止dialog之外的取消
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The negative button re-tests against `getMin` rather than reusing the
                        // message choice: below the minimum the activity finishes, otherwise
                        // nothing more happens.
                        if (which == DialogAction.POSITIVE) {
                            // 下载新的应用
                            downloadUpdate(versionEntity);
                        } else if (VersionUtil.isOlderThan(activity, versionEntity.getMin())) {
                            // 强制更新时dialog消失，退出应用
                            finish();
                        }
                    }
                })
                .show();
    }

    private void downloadUpdate(VersionEntity versionEntity) {
        // A null or empty name aborts. So does a name with no `.apk` anywhere in it; `app.apk.bak`
        // still passes, since `lastIndexOf` finds the substring.
        if (TextUtils.isEmpty(versionEntity.getAppFileName())) {
            ToastUtils.show(this, "更新文件不存在，请联系管理员");
            return;
        }
        if (versionEntity.getAppFileName().lastIndexOf(".apk") == -1) {
            ToastUtils.show(this, "更新文件不存在，请联系管理员");
            return;
        }
        final String appFileName = versionEntity.getAppFileName();
        final File apkFile = new File(Constants.DIRECTORY_APK, appFileName);
        // Canonical paths are compared, so a server-supplied name such as `../x.apk` that resolves
        // outside `DIRECTORY_APK` is refused before any download.
        if (!isInsideDirectory(new File(Constants.DIRECTORY_APK), apkFile)) {
            ToastUtils.show(this, "更新文件不存在，请联系管理员");
            return;
        }
        // A file already present under this name is installed directly without downloading again.
        if (apkFile.exists()) {
            installApk(apkFile.getAbsolutePath());
        } else {
            addSubscription(ProgressRequest.Builder.create(AccountApi.class)
                    .context(this)
                    .title("文件下载")
                    .message("文件下载中，请稍候……")
                    .call(new RequestCall<AccountApi>() {
                        @Override
                        public rx.Observable<Response<ResponseBody>> request(AccountApi accountApi) {
                            // 下载apk
                            return accountApi.downloadFile(versionEntity.getAppDownloadUrl());
                        }
                    })
                    .subscriber(new RequestCallback<Response<ResponseBody>>() {
                        @Override
                        public void onSuccess(Response<ResponseBody> response) {
                            // The body goes to `temp.apk` first and gets the final name only after
                            // a successful write. A file under `appFileName` therefore appears
                            // only after a completed download, which the `exists()` shortcut above
                            // depends on.
                            boolean blnSaveFile = FileUtils.writeFile(Constants.DIRECTORY_APK + "temp.apk", response.body().byteStream());
                            if (!blnSaveFile) {
                                ToastUtils.show(activity, "文件存储失败，请联系管理员");
                                return;
                            }
                            File tempFile = new File(Constants.DIRECTORY_APK, "temp.apk");
                            if (tempFile.exists()) {
                                // If the rename fails, nothing is installed and no message is
                                // shown.
                                if (tempFile.renameTo(new File(Constants.DIRECTORY_APK, appFileName))) {
                                    // 执行文件的安装
                                    installApk(apkFile.getAbsolutePath());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Removes any file under the final name; `temp.apk` is left in place.
                            if (apkFile.exists()) {
                                apkFile.delete();
                            }
                            ToastUtils.show(activity, "版本更新失败，请联系管理员");
                        }
                    })
                    .build());
        }
    }

    /**
     * The trailing separator stops a sibling directory from matching. For example, base `/sd/apk`
     * gives prefix `/sd/apk/`, so `/sd/apk/a.apk` passes and `/sd/apk2/a.apk` does not. Any
     * `IOException` while resolving paths counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void installApk(String absolutePath) {
        File apkFile = new File(absolutePath);
        // If the file has disappeared, no installer is started.
        if (apkFile.exists()) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this,
                        "com.sydaria.omc.fileprovider", apkFile);  //apkFile是安装包本地文件
                installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");

            } else {
                installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            startActivity(installIntent);
        }
    }

}
