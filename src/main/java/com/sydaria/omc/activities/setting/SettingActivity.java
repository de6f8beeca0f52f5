/*
 * Settings screen that shows the combined size of five app directories, wipes them together with
 * the stored CoursePersonEntity rows, and offers call, password, feedback, about, update and
 * logout actions. onCreate fills the size label once through refreshCacheSize, and the clear-data
 * dialog calls it again after a fully successful wipe, so the label follows what is on disk. Each
 * action is bound to a layout id with @OnClick. The two destructive actions, clearing data and
 * logging out, run only when the positive button of their confirmation dialog is chosen.
 */
package com.sydaria.omc.activities.setting;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.orm.DbException;
import com.raltedor.orm.Database;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.k.a;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.UpdatePasswordActivity;
import com.sydaria.omc.activities.about.AboutActivity;
import com.sydaria.omc.activities.feedback.FeedbackActivity;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ToastUtils;
import com.sydaria.omc.business.UserSessions;
import com.sydaria.omc.model.db.CoursePersonEntity;
import com.sydaria.omc.AppDatabaseHolder;

import java.io.File;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    /**
     * Written only by refreshCacheSize. It shows the summed size of the five directories, or an
     * empty string when they hold nothing.
     */
    @InjectView(R.id.fileSize)
    private TextView cacheSizeTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.setting_title);
        // Within this class the size is computed here and again after a successful clear, and
        // nowhere else. Files written while the screen stays open do not change the label.
        refreshCacheSize();
    }

    @OnClick(R.id.callLayout)
    private void callServiceNumber(View view) {
        ToastUtils.callPhone(this, getString(R.string.service_number));
    }

    @OnClick(R.id.updatePasswordLayout)
    private void openUpdatePassword(View view) {
        a.a((Object) this)
                .a(UpdatePasswordActivity.class)
                .a();
    }

    @OnClick(R.id.clearDataLayout)
    private void clearCache(View view) {
        new MaterialDialog.Builder(this).content("确定清理所有缓存？")
                .positiveText("确定")
                .negativeText("取消")
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // onAny fires for every button, so this check keeps the negative button
                        // from deleting anything. Any choice other than the positive button only
                        // closes the dialog.
                        if (which == DialogAction.POSITIVE) {
                            try {
                                // The table is emptied first. If delete throws DbException,
                                // control jumps to the catch and none of the directories are
                                // cleared.
                                Database.open(activity, AppDatabaseHolder.daoConfig)
                                        .delete(CoursePersonEntity.class);
                                // All five results are stored before any of them is tested. A
                                // failure in one directory therefore does not stop the others from
                                // being cleared.
                                boolean cacheCleared = FileUtils.clearDir(Constants.DIRECTORY_CACHE);
                                boolean photoCleared = FileUtils.clearDir(Constants.DIRECTORY_PHOTO);
                                boolean apkCleared = FileUtils.clearDir(Constants.DIRECTORY_APK);
                                boolean downloadCleared = FileUtils.clearDir(Constants.DOWNLOAD_DIR);
                                boolean videoCleared = FileUtils.clearDir(Constants.DIRECTORY_VIDEO);

                                // The message and the label refresh happen only when all five
                                // clears return true. If one returns false, the label keeps the
                                // old total even though the other directories may already be
                                // empty.
                                if (cacheCleared && photoCleared && apkCleared && downloadCleared && videoCleared) {
                                    com.raltedor.utils.o.b.a(activity, "清理缓存成功！");
                                    refreshCacheSize();
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .show();
    }

    private void refreshCacheSize() {
        long cacheDirSize = FileUtils.getFileSize(new File(Constants.DIRECTORY_CACHE));
        long photoDirSize = FileUtils.getFileSize(new File(Constants.DIRECTORY_PHOTO));
        long apkDirSize = FileUtils.getFileSize(new File(Constants.DIRECTORY_APK));
        long downloadDirSize = FileUtils.getFileSize(new File(Constants.DOWNLOAD_DIR));
        long videoDirSize = FileUtils.getFileSize(new File(Constants.DIRECTORY_VIDEO));

        // The total is a plain sum. For example, 2048 bytes in the cache directory and 0 in the
        // other four gives 2048, which is then passed to formatFileSize.
        long cacheSizeLong = cacheDirSize + photoDirSize + apkDirSize + downloadDirSize + videoDirSize;
        // A zero total shows an empty label rather than a formatted zero.
        if (cacheSizeLong == 0) {
            com.raltedor.utils.o.c.a(cacheSizeTv, "");
        } else {
            com.raltedor.utils.o.c.a(cacheSizeTv, FileUtils.formatFileSize(cacheSizeLong));
        }
    }

    @OnClick(R.id.feedbackLayout)
    private void openFeedback(View view) {
        a.a((Object) this)
                .a(FeedbackActivity.class)
                .a();
    }

    @OnClick(R.id.checkUpdateLayout)
    private void checkForUpdate(View view) {
        // Makes no request and compares no version. It always produces the same fixed text.
        com.raltedor.utils.o.b.a(this, "当前已经是最新版本");
    }

    @OnClick(R.id.aboutLayout)
    private void openAbout(View view) {
        a.a((Object) this)
                .a(AboutActivity.class)
                .a();
    }

    @OnClick(R.id.logoutBtn)
    private void logout(View view) {
        new MaterialDialog.Builder(this).content("确定注销当前用户？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // clearSession runs before redirectToLogin, so the stored session is
                            // already cleared by the time the redirect is issued.
                            UserSessions.clearSession(activity);
                            UserSessions.redirectToLogin(SettingActivity.this);
                        }
                    }
                })
                .show();
    }
}
