/*
 * Robolectric tests drive the user info screen with its QR popup, hospital binding through the
 * chooser, the info detail, settings with cache clearing and logout, feedback and the about
 * screen. They depend on the test server's seeded users and hospitals and on the preferences that
 * loginAsUser writes. Shared helpers confirm MaterialDialogs, read the next started activity and
 * fetch the latest popup. Background loads are awaited with waitFor before their results are
 * checked.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.orm.Database;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.date.DateUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.activities.about.AboutActivity;
import com.sydaria.omc.activities.bind.BindActivity;
import com.sydaria.omc.activities.choose.HospitalChooseActivity;
import com.sydaria.omc.activities.feedback.FeedbackActivity;
import com.sydaria.omc.activities.info.InfoDetailActivity;
import com.sydaria.omc.activities.info.UserInfoActivity;
import com.sydaria.omc.activities.setting.SettingActivity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** User info, hospital binding, info detail, settings, feedback, about. */
public class UserSettingsJobsTest extends AppTestBase {

    private static void confirm(String content) {
        // Checks the newest dialog's message, then presses its positive button and idles so the
        // work that button starts has run before the caller continues.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(content, dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the queue, so each navigation is read once and in
        // order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static PopupWindow popup() {
        // Popups are tracked by the application's shadow, so the newest one is found without a
        // handle from the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void userInfoShowsTheUserAndTheQrCode() {
        loginAsUser();
        PreferencesUtils.put(context(), "userName", "13800000001");
        PreferencesUtils.put(context(), "nickName", "小敏");
        UserInfoActivity activity = start(UserInfoActivity.class, null).get();
        // The header is expected to show the stored phone and nickname, the user's real name and
        // the bound status.
        assertTrue(texts(activity.getWindow().getDecorView())
                .containsAll(asList("13800000001", "小敏", "张敏", "已绑定")));
        // The click is repeated until a popup exists, so the test does not depend on when the user
        // data the QR popup needs arrives.
        waitFor(() -> {
            click(activity, R.id.qcodeTv);
            return popup() != null;
        });
        PopupWindow popup = popup();
        // A width and height of -1 is MATCH_PARENT in both directions, and the window is dimmed to
        // alpha 0.5 behind the popup.
        assertTrue(popup.isShowing() && popup.getWidth() == -1 && popup.getHeight() == -1);
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
        ImageView code = popup.getContentView().findViewById(R.id.qcodeImg);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // Tapping the code dismisses the popup and restores the window alpha to 1.
        code.performClick();
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        click(activity, R.id.qcodeTv);
        // With the popup open, back only closes the popup and does not finish the screen.
        activity.onBackPressed();
        assertFalse(popup().isShowing());
        assertFalse(activity.isFinishing());
        click(activity, R.id.bindOrDetailBtn);
        assertEquals(InfoDetailActivity.class.getName(), started(activity));

        // unbound; a user unknown to the server: no code
        PreferencesUtils.put(context(), "hospitalId", (String) null);
        // User 99 is unknown to the server, so loading fails with a toast and no code is made;
        // clicking the code then only toasts an error.
        PreferencesUtils.put(context(), "userId", "99");
        UserInfoActivity unbound = start(UserInfoActivity.class, null).get();
        assertEquals("未绑定", text(unbound, R.id.hsptMark));
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        click(unbound, R.id.qcodeTv);
        assertEquals("二维码显示错误，请联系管理员", ShadowToast.getTextOfLatestToast());
        click(unbound, R.id.bindOrDetailBtn);
        assertEquals(BindActivity.class.getName(), started(unbound));
    }

    @Test
    public void bindHospitalShowsTheRecordAppliesAndCancels() {
        loginAsUser();
        BindActivity bound = start(BindActivity.class, null).get();
        waitFor(() -> text(bound, R.id.requestState).length() > 0);
        // A user whose binding is approved sees that state, and the request button stays disabled.
        assertEquals("通过", text(bound, R.id.requestState));
        assertFalse(bound.findViewById(R.id.requestBind).isEnabled());

        PreferencesUtils.put(context(), "userId", "3"); // no binding record: root "null"
        BindActivity activity = start(BindActivity.class, null).get();
        View button = activity.findViewById(R.id.requestBind);
        waitFor(button::isEnabled);
        // An enabled request button uses the orange background drawable.
        assertEquals(R.drawable.orange_button, shadowOf(button.getBackground()).getCreatedFromResId());
        click(activity, R.id.requestBind);
        assertEquals("请选择需要绑定的医院", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.hsptTv);
        // The chooser is started with the intent the bind screen recorded, and its result is
        // passed back by hand through receiveResult.
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        HospitalChooseActivity chooser = start(HospitalChooseActivity.class, choose).get();
        RecyclerView hospitals = chooser.findViewById(R.id.recyclerView);
        waitFor(() -> hospitals.getChildCount() > 1);
        hospitals.getChildAt(1).performClick();
        shadowOf(activity).receiveResult(choose, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        assertEquals("示例市中医院", text(activity, R.id.hsptNameTv));

        // Applying posts the request and shows it as pending with today's date, disables the
        // button and reveals hiddenLL.
        click(activity, R.id.requestBind);
        waitFor(() -> text(activity, R.id.requestState).length() > 0);
        assertEquals("申请已提交，请等待示例市中医院审核", ShadowToast.getTextOfLatestToast());
        assertEquals("申请中", text(activity, R.id.requestState));
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()), text(activity, R.id.dateTv));
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hiddenLL).getVisibility());

        // Cancelling needs the dialog's confirmation; after the server answers, the button is
        // enabled again and hiddenLL is hidden.
        click(activity, R.id.delBtn);
        confirm("确定取消当前绑定医院？");
        waitFor(button::isEnabled);
        assertEquals("已撤销申请", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.hiddenLL).getVisibility());
    }

    @Test
    public void infoDetailShowsTheUsersFields() {
        loginAsUser();
        InfoDetailActivity activity = start(InfoDetailActivity.class, null).get();
        // Waiting on the level text is waiting for the background load that fills all the detail
        // fields.
        waitFor(() -> text(activity, R.id.levelTv).length() > 0);
        assertTrue(texts(activity.getWindow().getDecorView())
                .containsAll(asList("示例市第一人民医院", "心内科", "护士", "主管护师", "N2", "在编")));
    }

    @Test
    public void settingsClearCacheOpenScreensAndLogout() throws Exception {
        loginAsUser();
        String[] dirs = {Constants.DIRECTORY_CACHE, Constants.DIRECTORY_PHOTO, Constants.DIRECTORY_APK,
                Constants.DOWNLOAD_DIR, Constants.DIRECTORY_VIDEO};
        for (String dir : dirs) {
            FileUtils.clearDir(dir); // other tests share these folders
            new File(dir).mkdirs();
            // One 1024-byte file in each of the five folders adds up to 5120 bytes, which the
            // screen shows as 5.0KB.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "f"))) {
                out.write(new byte[1024]);
            }
        }
        Database db = Database.open(context(), AppDatabaseHolder.daoConfig);
        // A saved row lets the test check that clearing the cache also empties this database
        // table.
        db.save(new CoursePersonEntity());
        SettingActivity activity = start(SettingActivity.class, null).get();
        assertEquals("5.0KB", text(activity, R.id.fileSize));
        click(activity, R.id.callLayout);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());

        click(activity, R.id.clearDataLayout);
        confirm("确定清理所有缓存？");
        assertEquals("清理缓存成功！", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label is empty, the table holds no rows and every test file is
        // deleted.
        assertEquals("", text(activity, R.id.fileSize));
        assertEquals(0, db.findAll(CoursePersonEntity.class, null, null).size());
        for (String dir : dirs) assertFalse(new File(dir, "f").exists());

        click(activity, R.id.updatePasswordLayout);
        // Only the class name's suffix is checked for the password screen.
        assertTrue(started(activity).endsWith(".UpdatePasswordActivity"));
        click(activity, R.id.feedbackLayout);
        assertEquals(FeedbackActivity.class.getName(), started(activity));
        click(activity, R.id.aboutLayout);
        assertEquals(AboutActivity.class.getName(), started(activity));
        click(activity, R.id.checkUpdateLayout);
        assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.logoutBtn);
        confirm("确定注销当前用户？");
        // Logging out removes the stored userId, opens LoginTypeActivity and finishes settings.
        assertNull(PreferencesUtils.getString(context(), "userId"));
        assertEquals(LoginTypeActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedbackIsSentAndClosesLaterAboutShowsTheVersion() {
        loginAsUser();
        FeedbackActivity activity = start(FeedbackActivity.class, null).get();
        click(activity, R.id.bt_feedback_commit);
        // An empty comment is rejected with a toast before any request is sent.
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.record_comm)).setText("视频加载有点慢");
        click(activity, R.id.bt_feedback_commit);
        waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The success toast alone does not close the screen; it finishes only after 1500 ms of
        // main looper time.
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        assertEquals("v2.1.0", text(start(AboutActivity.class, null).get(), R.id.versionTv));
    }
}
