/*
 * Checks the behaviour the screens take from the shared framework under Robolectric: navigation
 * through JumpUtils, field and click injection, request parameter wrapping, the permission flow
 * with a rerun after a grant, Rx requests, zipped requests and a file download with progress. The
 * network tests build their APIs with ServiceFactory against the base class's server. Each
 * callback records onMain's answer, so a callback on the wrong thread shows up as a wrong recorded
 * value instead of being lost on another thread.
 */
package com.sydaria.omc;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.raltedor.retrofit2.download.progress.ProgressRequest;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.subscriber.zip.ZipSubscriber;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.sydaria.omc.activities.ForgotPasswordActivity;
import com.sydaria.omc.activities.LoginActivity;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.api.AccountApi;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.model.VersionEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the maker's framework (com.raltedor) the screens rest on. */
public class FrameworkTest extends AppTestBase {

    /**
     * The fragment is public and static so it can be made without an outer instance. It keeps the
     * request code, the result code and the n extra of each result, in the order they arrive.
     */
    public static class ResultFragment extends Fragment {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // data must be an Intent: a null one would throw here, and the test always sends one
            // carrying n.
            results.addAll(Arrays.asList(requestCode, resultCode, data.getIntExtra("n", 0)));
        }
    }

    @Test
    public void jumpsCarryExtrasResultsAndFlags() {
        LoginActivity activity = start(LoginActivity.class, null).get();
        // forResult with requestCode 661 makes the jump use a for-result start, so the shadow
        // reports it with that code.
        JumpUtils.from(activity).to(MainActivity.class).putExtra("id", "1").putExtra("n", 3)
                .putExtra("isOutSite", true).forResult(true).requestCode(661).go();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(661, started.requestCode);
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1", started.intent.getStringExtra("id"));
        assertEquals(3, started.intent.getIntExtra("n", 0));
        assertTrue(started.intent.getBooleanExtra("isOutSite", false));

        JumpUtils.from(activity).to(MainActivity.class).clearTop(true).go();
        assertTrue((shadowOf(activity).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Started from the application context rather than an activity, the intent needs
        // FLAG_ACTIVITY_NEW_TASK, and the application's shadow, not the activity's, records it.
        JumpUtils.from(context()).to(MainActivity.class).go();
        assertTrue((shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // None of these jumps finishes the calling activity.
        assertFalse(activity.isFinishing());

        // from a fragment the answer comes back to the fragment under its own request code
        ResultFragment fragment = new ResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // The support library sends a fragment's request through its activity with the fragment's
        // index packed above the low 16 bits, so 661 must fit in 16 bits. receiveResult goes to
        // the activity, which strips the index and hands 661 back to the fragment.
        JumpUtils.from(fragment).to(MainActivity.class).forResult(true).requestCode(661).go();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, 5, new Intent().putExtra("n", 7));
        assertEquals(Arrays.asList(661, 5, 7), fragment.results);

        // asResult starts nothing: it sets result code 772 and the extras on the fragment's
        // activity and finishes that activity.
        JumpUtils.from(fragment).asResult(true).resultCode(772).putExtra("userId", "1").go();
        assertEquals(772, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("userId"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void injectionBindsFieldsAndPrivateClicks() throws Exception {
        LoginActivity activity = start(LoginActivity.class, null).get();
        // The private field is read by reflection, and assertSame shows that injection assigned
        // the very view object found by id.
        Field phone = LoginActivity.class.getDeclaredField("phoneInput");
        phone.setAccessible(true);
        assertSame(activity.findViewById(R.id.login_phone), phone.get(activity));

        // With both inputs empty the login click stops at a toast, which shows that the injected
        // click handler ran.
        click(activity, R.id.loginBtn);
        assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.forgot_password);
        assertEquals(ForgotPasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paramsDropNulls() {
        Map<String, String> params = new HashMap<>();
        // HashMap accepts null values; wrap must leave out the null userId entry and keep page.
        params.put("userId", null);
        params.put("page", "1");
        assertEquals(java.util.Collections.singletonMap("page", "1"), ParamsUtils.wrap(params));
        // A null map gives an empty result instead of throwing.
        assertTrue(ParamsUtils.wrap(null).isEmpty());
    }

    @Test
    public void permissionCallbacksAndRerunAfterGrant() {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // LoginTypeActivity asks for storage permission under request code 100 as soon as it
        // starts.
        LoginTypeActivity activity = start(LoginTypeActivity.class, null).get();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        click(activity, R.id.account_login);
        // Until the permission is answered, the button only shows this toast.
        assertEquals("存储权限未打开，请重启应用", ShadowToast.getTextOfLatestToast());

        // denied for good: the settings dialog opens the app's system settings for result
        activity.onRequestPermissionsResult(100, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the system's details page for this app for a result, with
        // request code 125.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(125, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Clearing the queue keeps the settings intent from being read as the next started
        // activity further down.
        shadowOf(activity).clearNextStartedActivities();

        // granted: the @ApplyPermission method runs again and the buttons lead on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The grant is set in the application's shadow first, so a permission check made while
        // this result is handled sees it as granted.
        activity.onRequestPermissionsResult(100, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        click(activity, R.id.account_login);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Going on to the login screen also finishes this one.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestAnswersReachTheMainThread() {
        LoginActivity activity = start(LoginActivity.class, null).get();
        // The same api object serves both calls below, before and after the server stops.
        AccountApi api = new ServiceFactory(context()).create(AccountApi.class);
        List<Object> got = new ArrayList<>();
        RequestCallback<VersionEntity> callback = new RequestCallback<VersionEntity>() {
            @Override
            public void onSuccess(VersionEntity version) {
                got.add(onMain() ? version.getLastest() : "off main");
            }

            @Override
            public void onError(Throwable e) {
                got.add(onMain() ? e.getClass().getSimpleName() : "off main");
            }
        };
        // With an activity attached, the request shows a loading dialog right away, before any
        // answer.
        RxRequest.Builder.of(api.getAppVersion()).with(activity).callback(callback).subscribe();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> got.size() == 1);
        assertEquals("2.1.0", got.get(0));
        // The dialog is dismissed once the answer has been delivered.
        assertFalse(loading.isShowing());

        server.stop();
        // Once the server has stopped, the same call cannot connect, and onError must receive the
        // ConnectException on the main thread.
        RxRequest.Builder.of(api.getAppVersion()).callback(callback).subscribe();
        waitFor(() -> got.size() == 2);
        assertEquals("ConnectException", got.get(1));
    }

    @Test
    public void zippedRequestsGiveOneAnswer() {
        HomeApi api = new ServiceFactory(context()).create(HomeApi.class);
        List<String> got = new ArrayList<>();
        // The two course lists, fetched with 1 and -1, go through the zipper into one string that
        // a single onSuccess receives.
        ZipSubscriber.Builder.with(api.getCourses("1"), api.getCourses("-1"), String.class)
                .zipper((hospital, open) -> hospital.getRows().get(0).getName() + "+" + open.getRows().size())
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        got.add(onMain() ? result : "off main");
                    }
                })
                .build();
        waitFor(() -> got.size() == 1);
        // The first hospital name may be either of the two, while the public list must hold
        // exactly 2 rows; the result doubles as the failure message.
        assertTrue(got.get(0), got.get(0).matches("(护理基础规范|手卫生操作示范)\\+2"));
    }

    @Test
    public void downloadWritesItsFile() throws Exception {
        LoginActivity activity = start(LoginActivity.class, null).get();
        File apk = new File(Constants.DIRECTORY_APK, "temp.apk");
        // The file is removed first, so the byte comparison can pass only on what this download
        // writes; delete just returns false when there is no file.
        apk.delete();
        boolean[] written = new boolean[1];
        ProgressRequest.Builder.create(AccountApi.class).context(activity).title("文件下载").message("文件下载中")
                .call(api -> api.downloadFile(context().getString(R.string.base_url) + "files/apk/omc-2.1.0.apk"))
                .subscriber(new RequestCallback<Response<ResponseBody>>() {
                    @Override
                    public void onSuccess(Response<ResponseBody> response) {
                        // writeFile copies the body stream into the file, and its boolean result
                        // is the flag that ends the wait.
                        written[0] = FileUtils.writeFile(apk.getPath(), response.body().byteStream());
                    }
                })
                .build();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> written[0]);
        // The expected bytes are read from the served file under stubs/data, a path relative to
        // the test run's working directory.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/apk/omc-2.1.0.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
        assertFalse(progress.isShowing());
    }

    /**
     * True only when the current thread's looper is the main one; a thread with no looper gets
     * null and so false.
     */
    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
