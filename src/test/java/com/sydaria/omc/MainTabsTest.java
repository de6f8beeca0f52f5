/*
 * Drives MainActivity's three tabs, the notice list and WebViewActivity under Robolectric as user
 * 1, checking what each shows once the server answers and which screen and extras each tap starts.
 * The helpers do most of the checking. fragment finds a tab by class, shows waits for a one-colour
 * picture, and started runs the looper and then pops and checks the next started intent. scan and
 * cameraAskedAndGranted replay the camera permission request. Because started consumes intents in
 * order, every tap must be read with its own started call before the next tap.
 */
package com.sydaria.omc;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.utils.Constants;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.activities.collect.CollectActivity;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.activities.courses.CoursesActivity;
import com.sydaria.omc.activities.down.DownloadFileActivity;
import com.sydaria.omc.activities.exam.MyExamActivity;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.activities.home.fragments.HomeFragment;
import com.sydaria.omc.activities.home.fragments.InformationFragment;
import com.sydaria.omc.activities.home.fragments.UserCenterFragment;
import com.sydaria.omc.activities.notice.NoticeActivity;
import com.sydaria.omc.activities.scan.CaptureActivity;
import com.sydaria.omc.activities.search.SearchActivity;
import com.sydaria.omc.activities.sign.SignCourseActivity;
import com.sydaria.omc.activities.test.TestLibraryActivity;
import com.sydaria.omc.activities.web.WebViewActivity;
import com.sydaria.omc.api.StudyDataApi;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Main tabs, notices and the web page, against the server stand-in as user 1. */
public class MainTabsTest extends AppTestBase {

    @Test
    public void mainStartsOnHomeSwitchesTabsAndExitsOnSecondBack() {
        loginAsUser();
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();
        // Tabs are found by class, so the checks do not rest on their position in the fragment
        // manager.
        Fragment home = fragment(main, HomeFragment.class);
        assertTrue(home.isVisible());
        click(main, R.id.lay_info);
        // Switching hides the old tab and shows the new one rather than replacing it, so home
        // stays attached.
        assertTrue(fragment(main, InformationFragment.class).isVisible() && home.isHidden());
        click(main, R.id.lay_user);
        click(main, R.id.lay_home);
        // The same HomeFragment instance comes back, and exactly three fragments exist after each
        // tab has been visited once.
        assertSame(home, fragment(main, HomeFragment.class));
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertTrue(home.isVisible() && fragment(main, UserCenterFragment.class).isHidden());
        main = controller.recreate().get(); // rotation: the restored fragments are the tabs
        idle();
        // After recreation the restored fragments are used as they are, so there are still three,
        // and home is the one shown.
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertTrue(fragment(main, HomeFragment.class).isVisible() && fragment(main, InformationFragment.class).isHidden());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // The first back press only warns with a toast; the second, sent straight after, finishes
        // the activity.
        assertEquals(main.getString(R.string.index_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTab() {
        loginAsUser();
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();
        View root = fragment(main, HomeFragment.class).getView();
        RecyclerView sections = root.findViewById(R.id.recyclerView);
        // Two sections are expected, hospital courses and public courses.
        waitFor(() -> sections.getAdapter().getItemCount() == 2);
        List<String> t = texts(sections);
        // texts flattens every text in the sections in order, so 0 and 12 are the two section
        // titles, and 2 and 14 are course names under each. Adding a text to a cell would shift
        // these indexes.
        assertEquals(Arrays.asList("院内课程", "手卫生操作示范", "公开课程", "医患沟通技巧"), Arrays.asList(t.get(0), t.get(2), t.get(12), t.get(14)));
        // banners auto-play while resumed
        ViewPager pager = (ViewPager) ((ViewGroup) root.findViewById(R.id.bannerImage)).getChildAt(0);
        // The banner's ViewPager is the first child of the bannerImage view and holds two pages.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        shows((ImageView) pager.getChildAt(0), 0xff2e86de); // the stand-in's banner-course.png
        shows((ImageView) pager.getChildAt(1), 0xff27ae60); // banner-news.png
        // Advancing the main looper's clock by 3.1 seconds moves the banner from page 0 to 1.
        // After the pause the same advance leaves it on 1, so auto-play stops while the screen is
        // paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, pager.getCurrentItem());
        controller.resume();
        pager.getChildAt(0).performClick();
        // Banner 0 opens course detail with courseId 1; banner 1 opens the web page with params
        // newsId and id 4.
        assertEquals("1", started(main, CourseDetailActivity.class).getStringExtra("courseId"));
        pager.getChildAt(1).performClick();
        Intent news = started(main, WebViewActivity.class);
        assertEquals("newsId4", news.getStringExtra("params") + news.getStringExtra("id"));
        // more, course cell
        sections.getChildAt(0).findViewById(R.id.moreTv).performClick();
        // The first section's more link passes isOutSite false and the second passes true. Each
        // default is the opposite of the expected value, so a missing extra fails the assert.
        assertFalse(started(main, SearchActivity.class).getBooleanExtra("isOutSite", true));
        sections.getChildAt(1).findViewById(R.id.moreTv).performClick();
        assertTrue(started(main, SearchActivity.class).getBooleanExtra("isOutSite", false));
        ((RecyclerView) sections.getChildAt(1).findViewById(R.id.recyclerViewItem)).getChildAt(1).performClick();
        // Child 1 of the public section's inner list is course 3.
        assertEquals("3", started(main, CourseDetailActivity.class).getStringExtra("courseId"));
        // buttons
        for (int id : new int[]{R.id.selectSearch, R.id.ivSearch}) {
            click(main, id);
            // These two search buttons start the search with no isOutSite extra at all, unlike
            // tvOffSearch below.
            assertFalse(started(main, SearchActivity.class).hasExtra("isOutSite"));
        }
        click(main, R.id.tvOffSearch);
        assertTrue(started(main, SearchActivity.class).getBooleanExtra("isOutSite", false));
        opens(main, new Object[][]{{R.id.notice, NoticeActivity.class}, {R.id.testLibrary, TestLibraryActivity.class}});
        click(main, R.id.society);
        // The society button opens the web page without a params extra.
        assertNull(started(main, WebViewActivity.class).getStringExtra("params"));
        scan(main, R.id.scanner);
        // swipe reloads the sections; without a bound hospital only the public ones
        PreferencesUtils.put(context(), "hospitalId", "");
        swipe(root);
        // The section count drops from 2 to 1, and the one left is the public title.
        waitFor(() -> sections.getAdapter().getItemCount() == 1);
        assertEquals("公开课程", texts(sections).get(0));
    }

    @Test
    public void newsTab() {
        loginAsUser();
        MainActivity main = start(MainActivity.class, null).get();
        click(main, R.id.lay_info);
        InformationFragment info = fragment(main, InformationFragment.class);
        RecyclerView list = info.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 4); // page 0 holds all 4 news
        assertEquals("新版护理文书规范发布", texts(list.getChildAt(0)).get(0));
        // Each news icon is told apart by its single colour.
        shows(list.getChildAt(0).findViewById(R.id.icon), 0xff16a085); // news4.png
        shows(list.getChildAt(1).findViewById(R.id.icon), 0xffc0392b); // news3.png
        boolean[] changed = {false};
        // The observer catches the data-changed call that ends the load-more. The item count alone
        // would stay at 4 and could not show that the answer had arrived.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                changed[0] = true;
            }
        });
        info.onLoadMore(); // page 1 is empty: nothing repeated
        waitFor(() -> changed[0]);
        assertEquals(4, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent web = started(main, WebViewActivity.class);
        assertEquals("newsId4", web.getStringExtra("params") + web.getStringExtra("id"));
        click(main, R.id.searchLayout);
        // The search layout here sets isSearch rather than isOutSite.
        assertTrue(started(main, SearchActivity.class).getBooleanExtra("isSearch", false));
        opens(main, new Object[][]{{R.id.notice_bnt, NoticeActivity.class}});
        scan(main, R.id.scan_bnt);
    }

    @Test
    public void userCenterTab() throws Exception {
        loginAsUser();
        // The avatar address is stored before the activity starts, so the user tab loads it when
        // it is first shown.
        PreferencesUtils.put(context(), "userHeader", context().getString(R.string.base_url) + "files/images/avatar.png");
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        MainActivity main = controller.get();
        click(main, R.id.lay_user);
        assertEquals("张敏", text(main, R.id.userNameTv));
        waitFor(() -> ((ImageView) main.findViewById(R.id.userImage)).getDrawable() instanceof BitmapDrawable);
        // collectNum turning to 1 marks that the counts have arrived, and the other counts come
        // from the same load.
        waitFor(() -> "1".equals(text(main, R.id.collectNum)));
        // user 1: studied courses 1 and 2, finished 2, collected 3, no comment, three papers, one sign
        assertEquals(Arrays.asList("2", "1", "1", "0", "3", "1"), Arrays.asList(text(main, R.id.studyNum), text(main, R.id.finishNum),
                text(main, R.id.collectNum), text(main, R.id.commentNum), text(main, R.id.examNum), text(main, R.id.signNum)));
        // Course 4 is collected directly through the API, blocking until the call is done. Pausing
        // and resuming then makes the tab reload its counts, so collectNum goes from 1 to 2.
        new ServiceFactory(context()).create(StudyDataApi.class).updateCollectStatus("4", "1").toBlocking().first();
        controller.pause().resume();
        waitFor(() -> "2".equals(text(main, R.id.collectNum)));
        opens(main, new Object[][]{{R.id.noticeItem, NoticeActivity.class}, {R.id.compulsoryCourses, CoursesActivity.class},
                {R.id.collectCourses, CollectActivity.class}, {R.id.testArea, MyExamActivity.class},
                {R.id.signArea, SignCourseActivity.class}, {R.id.downloadArea, DownloadFileActivity.class}});
        for (int id : new int[]{R.id.setting_bnt, R.id.userInfoItem}) {
            click(main, id);
            // These two are started for a result from the fragment, so the activity-level code
            // carries the fragment's index above the low 16 bits. Masking with 0xffff leaves the
            // fragment's own 662.
            assertEquals(662, shadowOf(main).getNextStartedActivityForResult().requestCode & 0xffff);
        }
        click(main, R.id.unopenedArea);
        assertEquals("暂未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        // avatar: camera permission, picker, copy, upload with progress, store, updateUserInfo
        click(main, R.id.userImage);
        cameraAskedAndGranted(main);
        // The grant is replayed to the fragment under request code 100; 0 is PERMISSION_GRANTED.
        fragment(main, UserCenterFragment.class).onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of the choice dialog starts a picker, whose intent is answered below.
        Intent pick = shadowOf(main).getNextStartedActivity();
        File photo = File.createTempFile("face", ".png");
        // An 8x8 bitmap filled with one colour is saved as a PNG, so the last check can read that
        // colour back from the view.
        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        face.eraseColor(0xff123456);
        try (OutputStream out = new FileOutputStream(photo)) {
            face.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))); // a gallery pick
        // The upload shows its progress dialog as soon as the picked file is handled.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("头像上传", progress.getTitleView().getText().toString());
        waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        // The picked picture is copied into the camera folder under DIRECTORY_PHOTO, where exactly
        // one file is expected.
        assertEquals(1, new File(Constants.DIRECTORY_PHOTO + "/camera").list().length);
        // The stored userHeader now holds the uploaded photo's address.
        assertTrue(PreferencesUtils.getString(context(), "userHeader").matches(".*/userphoto/photo-.*"));
        shows(main.findViewById(R.id.userImage), 0xff123456); // the uploaded photo, as the stand-in serves it
    }

    @Test
    public void noticesOpenTheirPage() {
        loginAsUser();
        NoticeActivity notices = start(NoticeActivity.class, null).get();
        RecyclerView list = notices.findViewById(R.id.recyclerView);
        // Three notices are expected, and the first text of a row is its title.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("心肺复苏实操培训报名通知", texts(list.getChildAt(0)).get(0));
        list.getChildAt(0).performClick();
        Intent web = started(notices, WebViewActivity.class);
        // A notice opens the web page with params noticeId, user id 1 and its own id 3.
        assertEquals("noticeId 1 3", web.getStringExtra("params") + " " + web.getStringExtra("userId") + " " + web.getStringExtra("id"));
    }

    @Test
    public void webPageBuildsItsUrlAndReloadsOnLeaving() {
        Intent intent = new Intent().putExtra("url", "http://h/n.html").putExtra("title", "资讯详情").putExtra("params", "newsId").putExtra("id", "4");
        // Only a copy of the intent gets userId, so the original stays without it for the second
        // page.
        WebViewActivity page = start(WebViewActivity.class, new Intent(intent).putExtra("userId", "1")).get();
        WebView web = page.findViewById(R.id.webview);
        // The address is url, then a question mark, params=id, and then &userId= when a user id is
        // given.
        assertEquals("http://h/n.html?newsId=4&userId=1", shadowOf(web).getLastLoadedUrl());
        assertEquals("资讯详情", text(page, R.id.toolbarTitle));
        click(page, R.id.leftBtn);
        // Leaving by the toolbar's left button reloads the web view once and finishes the page.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(page.isFinishing());
        page = start(WebViewActivity.class, intent).get();
        web = page.findViewById(R.id.webview);
        assertEquals("http://h/n.html?newsId=4", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        // Back does the same: one reload on this new view, then finish.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertTrue(page.isFinishing());
        // putExtra changes intent in place, and with an empty params no query is added at all.
        page = start(WebViewActivity.class, intent.putExtra("params", "")).get();
        assertEquals("http://h/n.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static <F extends Fragment> F fragment(MainActivity main, Class<F> cls) {
        // findFirst().get() throws NoSuchElementException when no fragment of that class is
        // attached, which fails the test at once.
        return cls.cast(main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get());
    }

    /** Waits until the view shows the one-colour picture of that colour. */
    private static void shows(ImageView image, int colour) {
        // Only pixel (0, 0) is read, so this fits one-colour pictures; the wait also covers the
        // time the image takes to load.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour);
    }

    private static Intent started(Activity from, Class<?> cls) {
        // idle first lets posted clicks and starts run. getNextStartedActivity then consumes the
        // oldest started intent, and if none was started the null fails on getComponent.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void cameraAskedAndGranted(MainActivity main) {
        // Only the first requested permission is checked.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the started activities drops anything launched earlier, so the next read is the
        // scanner or the picker.
        shadowOf(main).clearNextStartedActivities();
        // The grant goes to the application's shadow, which is where permission checks look.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Scan asks for the camera; once it is granted the scanner opens. */
    private static void scan(MainActivity main, int button) {
        click(main, button);
        cameraAskedAndGranted(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The same request code and permission list are fed back with a grant, so the action
        // waiting on the permission runs.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        started(main, CaptureActivity.class);
    }

    private static void swipe(View root) {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly instead of performing the gesture, so the field name must match that
        // class.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(root.findViewById(R.id.swipeRefresh), "mListener").onRefresh();
    }

    /** Each {view id, screen}: a tap opens that screen. */
    private static void opens(MainActivity main, Object[][] entries) {
        for (Object[] e : entries) {
            // Each entry is an Integer view id and a Class, cast here; a wrong type throws
            // ClassCastException.
            click(main, (Integer) e[0]);
            started(main, (Class<?>) e[1]);
        }
    }
}
