/*
 * Walks the screens before and around sign-in against the test server: the guide and splash, the
 * login choice with its storage permission request, framework setup and version check, login,
 * registration, and resetting or changing a password. Tests set server answers such as versions
 * beforehand and read SMS codes back from the server. Results are checked through started intents,
 * toasts, dialogs and stored preferences, and storage permission must be granted before the login
 * choice can set up the framework or download an update.
 */
package com.sydaria.omc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.image.ImageLoader;
import com.raltedor.orm.Database;
import com.raltedor.utils.Constants;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.activities.*;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.activities.setting.SettingActivity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Guide, splash, login choice (permission, init, update), login, register, forgot/update password. */
public class EntryTest extends AppTestBase {

    /**
     * Passed both to the permission grant and as the permissions in the denial result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void guideOnceThenSplashOpensLoginChoice() {
        Activity guide = start(GuideActivity.class, null).get();
        // The pager is the guide container's first child and has three pages; the start button
        // sits on the last one.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(R.id.guide_container)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        idle();
        pager.findViewById(R.id.guide_start).performClick();
        // Starting clears the guideFirst flag, so a second guide launch goes straight to the
        // splash.
        assertFalse(PreferencesUtils.getBoolean(context(), "guideFirst", true));
        assertEquals(SplashActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
        assertEquals(SplashActivity.class.getName(), next(start(GuideActivity.class, null).get()));

        Activity splash = start(SplashActivity.class, null).get();
        assertNotNull(pref("channelId")); // push started with the manifest's api_key
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Nothing starts until a second of looper time has passed; then the login choice opens and
        // the splash finishes.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginTypeActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChoiceAsksPermissionThenSettingsThenInitialisesAndOpensLogin() {
        // Cleared so the test can see the framework set it up again.
        AppDatabaseHolder.daoConfig = null;
        Activity a = start(LoginTypeActivity.class, null).get();
        assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode); // the permission request
        // Empties the plain started-activity queue so the assertNull below checks only what the
        // click starts.
        shadowOf(a).getNextStartedActivity();
        click(a, R.id.account_login);
        // Without the permission the login button only shows a toast and starts nothing.
        assertToast("存储权限未打开，请重启应用");
        assertNull(shadowOf(a).getNextStartedActivity());
        // A denial (-1) shows the settings dialog, whose confirm opens the app's details settings
        // for a result; setup has not run yet at this point.
        a.onRequestPermissionsResult(100, STORAGE, new int[]{-1});
        idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(settings.getWindow().getDecorView()).contains(a.getString(R.string.title_settings_dialog)));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent toSettings = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.getAction());
        assertFalse(PreferencesUtils.getBoolean(context(), "isInitFramework", false));
        // Because the permission is granted while away, the return from settings runs setup,
        // setting the flag and the DAO config, after which the login button works.
        grant();
        shadowOf(a).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        assertTrue(PreferencesUtils.getBoolean(context(), "isInitFramework", false));
        assertNotNull(AppDatabaseHolder.daoConfig);
        click(a, R.id.account_login);
        assertEquals(LoginActivity.class.getName(), next(a));
    }

    @Test
    public void imagesAndDatabaseWorkWhenInitWasDoneInAnEarlierRun() throws Exception {
        // Marks setup as done in an earlier run while the DAO config is empty, as in a fresh
        // process, so starting the login choice must rebuild the config.
        PreferencesUtils.put(context(), "isInitFramework", true);
        AppDatabaseHolder.daoConfig = null;
        grant();
        Activity a = start(LoginTypeActivity.class, null).get();
        assertNotNull(AppDatabaseHolder.daoConfig); // a new process sets it up again
        CoursePersonEntity row = new CoursePersonEntity();
        row.setName("护理基础");
        Database db = Database.open(a, AppDatabaseHolder.daoConfig);
        // Saving a row and looking it up by its generated id shows the database works with the
        // rebuilt config.
        db.save(row);
        assertEquals("护理基础", db.findAll(CoursePersonEntity.class, "id", row.getId()).get(0).getName());
        ImageView image = new ImageView(a);
        // The image comes over HTTP from the server's files path, and a BitmapDrawable shows the
        // loader is working.
        ImageLoader.getInstance().url(a.getString(R.string.base_url) + "files/images/avatar.png").target(image).load();
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void newerVersionDownloadsIntoApkDirAndInstalls() {
        grant();
        // A newer latest version only offers the update, and declining leaves the screen usable.
        server.setVersion("lastest", "2.2.0");
        Activity later = start(LoginTypeActivity.class, null).get();
        updateDialog("发现新版本，是否更新？").getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(later.isFinishing()); // the update is optional
        click(later, R.id.account_login);
        assertEquals(LoginActivity.class.getName(), next(later));
        File temp = new File(Constants.DIRECTORY_APK, "temp.apk");
        // A directory named temp.apk blocks the download's file, so confirming ends in a storage
        // error toast and no installer starts.
        temp.mkdirs(); // the download can't be written there
        // Reset so that updateDialog waits for the new activity's dialog instead of returning the
        // previous one.
        ShadowDialog.reset();
        Activity a = start(LoginTypeActivity.class, null).get();
        updateDialog("发现新版本，是否更新？").getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "文件存储失败，请联系管理员".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
        temp.delete();
        ShadowDialog.reset();
        a = start(LoginTypeActivity.class, null).get();
        // Confirming again shows the download dialog and then starts the installer on a
        // file-provider content URI for the downloaded file in the APK folder.
        updateDialog("发现新版本，是否更新？").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("文件下载", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        Intent install = waitForStarted(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sydaria.omc.fileprovider/external/omc/apk/omc-2.1.0.apk", install.getData().toString());
        assertTrue(new File(Constants.DIRECTORY_APK, "omc-2.1.0.apk").exists());
    }

    @Test
    public void belowMinimumIsForcedNamesOutsideApkDirRefusedLaterFinishes() {
        grant();
        // A minimum above the app's version makes the update mandatory, and the file name given
        // points out of the APK folder.
        server.setVersion("min", "2.2.0");
        server.setVersion("lastest", "2.2.0");
        server.setVersion("appFileName", "../evil.apk");
        Activity a = start(LoginTypeActivity.class, null).get();
        MaterialDialog dialog = updateDialog("当前应用版本小于最低要求版本，请立即更新。");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The name is refused before any download, and the dialog stays open so its negative
        // button can be tried; declining a forced update finishes the activity.
        assertToast("更新文件不存在，请联系管理员");
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginFillsSavedCredentialsSavesSessionAndOpensMain() {
        // The stored user name and password are put into the fields, so one tap signs in.
        PreferencesUtils.put(context(), "userName", "13800000001");
        PreferencesUtils.put(context(), "password", "123456");
        Activity a = start(LoginActivity.class, null).get();
        click(a, R.id.loginBtn);
        assertEquals(MainActivity.class.getName(), next(a));
        String[] session = {"userId", "1", "trueName", "张敏", "nickName", "小敏", "hospitalId", "1"};
        // Pairs of preference key and expected value, read two at a time.
        for (int i = 0; i < session.length; i += 2) assertEquals(session[i + 1], pref(session[i]));
        assertNull(pref("password")); // not kept on the device
        assertTrue(pref("userHeader").endsWith("/omc/files/images/avatar.png"));
    }

    @Test
    public void loginRefusesEmptyBadMobileWrongPasswordAndNavigates() {
        Activity a = start(LoginActivity.class, null).get();
        click(a, R.id.loginBtn);
        assertToast(a.getString(R.string.login_empty));
        // A ten-digit number fails the local mobile check. With eleven digits the request goes to
        // the server, which answers that the password is wrong.
        type(a, R.id.login_phone, "1380000000");
        type(a, R.id.login_password, "654321");
        click(a, R.id.loginBtn);
        assertToast("请输入正确的手机号");
        type(a, R.id.login_phone, "13800000001");
        click(a, R.id.loginBtn);
        waitForToast("密码错误");
        assertFalse(a.isFinishing());
        click(a, R.id.forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(), next(a));
        // The left button and back both return to the login choice.
        click(a, R.id.leftBtn);
        assertEquals(LoginTypeActivity.class.getName(), next(a));
        a.onBackPressed();
        assertEquals(LoginTypeActivity.class.getName(), next(a));
    }

    @Test
    public void registerCountsDownValidatesRegistersAndLogsIn() {
        Activity a = start(RegisterActivity.class, null).get();
        type(a, R.id.getPhone, "123");
        click(a, R.id.sendCode);
        assertToast("请输入正确的手机号");
        // An invalid number is cleared from the field.
        assertEquals("", text(a, R.id.getPhone));
        String code = sendCode(a, "13900000123");
        // The countdown label reads 60 or 59 seconds depending on whether a tick has run; after 60
        // s of looper time it offers resending.
        assertTrue(text(a, R.id.sendCode).matches("(60|59)秒"));
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新发送", text(a, R.id.sendCode));
        // Each row holds name, code, password and the expected toast. Fields are filled in that
        // order, so each row passes the earlier checks and fails on the next one; the confirm
        // field stays empty until after the table.
        String[][] steps = {{"", "", "", "真实姓名为空，请重新输入！"}, {"刘洋", "", "", "验证码不能为空"},
                {"刘洋", code, "12345", "密码不能少于6位"}, {"刘洋", code, "654321", "两次输入的密码不一致"}};
        for (String[] s : steps) {
            type(a, R.id.trueName, s[0]);
            type(a, R.id.getCode, s[1]);
            type(a, R.id.getPWD, s[2]);
            click(a, R.id.submit);
            assertToast(s[3]);
        }
        type(a, R.id.getAPWD, "654321");
        click(a, R.id.submit);
        // Registration signs in at once: the new user gets id 4 and the password is not stored.
        assertEquals(MainActivity.class.getName(), next(a));
        assertEquals("4", pref("userId"));
        assertNull(pref("password"));
        assertEquals("刘洋", pref("trueName"));
    }

    @Test
    public void forgotAndUpdatePasswordCheckTheCodeAndCloseWith772() {
        Activity forgot = start(ForgotPasswordActivity.class, null).get();
        sendCode(forgot, "13800000001");
        // The server rejects the wrong code "0" and the screen stays open; the code the server
        // issued finishes it with 772.
        submitPassword(forgot, "0");
        waitForToast("验证码错误");
        assertFalse(forgot.isFinishing());
        submitPassword(forgot, server.smsCode("13800000001"));
        waitFor(forgot::isFinishing);
        assertEquals(772, shadowOf(forgot).getResultCode());

        loginAsUser();
        Activity settings = start(SettingActivity.class, null).get();
        click(settings, R.id.updatePasswordLayout);
        // The settings row only starts the update screen, which is then opened directly so the
        // test can drive it.
        assertEquals(UpdatePasswordActivity.class.getName(), next(settings));
        Activity update = start(UpdatePasswordActivity.class, null).get();
        submitPassword(update, sendCode(update, "13800000002"));
        waitFor(update::isFinishing);
        assertEquals(772, shadowOf(update).getResultCode());
    }

    /**
     * Returns the code the server issued for the number, read after the sent toast so the code
     * exists.
     */
    private String sendCode(Activity a, String mobile) {
        type(a, R.id.getPhone, mobile);
        click(a, R.id.sendCode);
        waitForToast("验证码发送成功");
        return server.smsCode(mobile);
    }

    private static void submitPassword(Activity a, String code) {
        type(a, R.id.getCode, code);
        type(a, R.id.getPWD, "654321");
        type(a, R.id.getAPWD, "654321");
        click(a, R.id.submit);
    }

    /**
     * Waits for a MaterialDialog to appear, then checks the update title and the given message.
     */
    private static MaterialDialog updateDialog(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("版本更新提示", dialog.getTitleView().getText().toString());
        assertEquals(message, dialog.getContentView().getText().toString());
        return dialog;
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void assertToast(String s) {
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast(String s) {
        waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for the next started activity and returns only its class name.
     */
    private static String next(Activity a) {
        return waitForStarted(a).getComponent().getClassName();
    }

    private static String pref(String key) {
        return PreferencesUtils.getString(context(), key);
    }
}
