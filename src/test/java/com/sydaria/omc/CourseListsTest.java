/*
 * Covers the list screens: my courses and collections with their filter popup, the downloads list
 * with edit-mode deletion, search by keyword, category and page, and the category chooser. Each
 * screen is opened after logging in, and rows are counted from the adapter once the server's
 * answer arrives. A row tap is read back either as the started detail intent or as the chooser's
 * result, and the expected counts and ids follow the server's seeded courses.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.*;

import com.raltedor.utils.Constants;
import com.sydaria.omc.activities.choose.CourseChooseActivity;
import com.sydaria.omc.activities.collect.CollectActivity;
import com.sydaria.omc.activities.courses.*;
import com.sydaria.omc.activities.down.DownloadFileActivity;
import com.sydaria.omc.activities.search.SearchActivity;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.business.CourseRecords;
import com.sydaria.omc.model.db.CoursePersonEntity;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CourseListsTest extends AppTestBase {

    private static Activity open(Class<? extends Activity> cls, Intent intent) {
        loginAsUser();
        return start(cls, intent).get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * Counts adapter items, which can differ from the number of laid-out child views.
     */
    private static int rows(Activity a) {
        return list(a).getAdapter().getItemCount();
    }

    // the course id of the detail a tap on row i opened, or null
    private static String tapRow(Activity a, int i) {
        // The idle lets the RecyclerView lay out its rows so getChildAt finds them. A tap that
        // starts nothing, as in edit mode or the chooser, yields null; any screen that does start
        // must be the course detail.
        idle();
        list(a).getChildAt(i).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("courseId");
    }

    private static void filter(Activity a, int button, int radio) {
        // Each opening is checked to dim the window to half alpha and to show the time option
        // checked, whatever was chosen before. After the button is pressed the popup must be gone
        // and alpha back to 1.
        click(a, R.id.rightIv);
        PopupWindow p = shadowOf(a.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertEquals(0.5f, a.getWindow().getAttributes().alpha, 0);
        assertTrue(((RadioButton) p.getContentView().findViewById(R.id.stateTime)).isChecked());
        ((RadioButton) p.getContentView().findViewById(radio)).setChecked(true);
        p.getContentView().findViewById(button).performClick();
        assertFalse(p.isShowing());
        assertEquals(1f, a.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void myCoursesAndCollectsFilterAndOpenDetail() throws Exception {
        Activity a = open(CoursesActivity.class, null);
        waitFor(() -> rows(a) == 2);
        // Confirming the finished state drops the list from 2 rows to 1.
        filter(a, R.id.okayBtn, R.id.stateFinished);
        waitFor(() -> rows(a) == 1);
        filter(a, R.id.cancelBtn, R.id.stateNoStart);
        ((CoursesActivity) a).onRefresh(); // keeps the applied filter, not the cancelled one
        // The row count does not change here, so no condition can show that the reload finished.
        // The fixed pause gives the request time to answer before idle runs its callback.
        Thread.sleep(500);
        idle();
        assertEquals(1, rows(a));
        assertEquals("2", tapRow(a, 0));

        Activity c = open(CollectActivity.class, null);
        waitFor(() -> rows(c) == 1);
        assertEquals("3", tapRow(c, 0));
        // Cancelling the video option leaves the collection unfiltered, so a refresh still shows 1
        // row; confirming the same option leaves 0.
        filter(c, R.id.cancelBtn, R.id.stateVedio);
        ((CollectActivity) c).onRefresh();
        Thread.sleep(500);
        idle();
        assertEquals(1, rows(c));
        filter(c, R.id.okayBtn, R.id.stateVedio);
        waitFor(() -> rows(c) == 0);
    }

    @Test
    public void downloadsListSelectAndDelete() throws Exception {
        // Empties the download records so the list below holds only the two rows made here.
        com.raltedor.orm.Database.open(context(), null).delete(CoursePersonEntity.class);
        StudyDataApi api = new ServiceFactory(context()).create(StudyDataApi.class);
        new File(Constants.DOWNLOAD_DIR).mkdirs();
        File[] files = new File[2];
        for (int i = 0; i < 2; i++) {
            // Each record is built from course 1 or course 3 details fetched synchronously from
            // the server, and an empty file is created under the record's file name.
            CoursePersonEntity row = CourseRecords.saveCourseRecord(context(), api.getCourseDetail(i == 0 ? "1" : "3", "1").toBlocking().first());
            (files[i] = new File(Constants.DOWNLOAD_DIR, row.getFileName())).createNewFile();
        }
        Activity a = open(DownloadFileActivity.class, null);
        // The rows are already there after start's idle, without waiting on the server.
        assertEquals(2, rows(a));
        assertEquals("3", tapRow(a, 1));

        ViewGroup bar = a.findViewById(R.id.selectedAllView);
        // The first bar child switches to edit mode. In that mode a tap selects the row instead of
        // opening it, and the third child shows the delete count.
        bar.getChildAt(0).performClick(); // 编辑
        assertNull(tapRow(a, 0));
        assertEquals("删除(1)", ((TextView) bar.getChildAt(2)).getText().toString());
        // Deleting removes only the selected row's file and record; the other row, its file and
        // its record stay.
        bar.getChildAt(2).performClick();
        assertEquals(1, rows(a));
        assertFalse(files[0].exists());
        assertTrue(files[1].exists());
        assertNull(CourseRecords.findCoursePerson(a, files[0].getName()));
        assertNotNull(CourseRecords.findCoursePerson(a, files[1].getName()));
    }

    @Test
    public void searchByKeywordCategoryAndPages() {
        SearchActivity a = (SearchActivity) open(SearchActivity.class, null);
        // Without a keyword the list loads 2 courses, and tapping the search icon with an empty
        // field only shows a toast.
        waitFor(() -> rows(a) == 2);
        assertEquals("2", tapRow(a, 0));
        click(a, R.id.searchImg);
        assertEquals("搜索关键字不能为空哦", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.searchEt)).setText("七步");
        click(a, R.id.searchImg);
        waitFor(() -> rows(a) == 1);
        a.onLoadMore(); // page 2 is empty: nothing is added again
        waitFor(() -> rows(a) == 1);

        // The category filter opens the chooser for a result with request code 661. Returning code
        // 771 with a category id and name sets the label and reloads with that category, which
        // matches no course here.
        click(a, R.id.departmentFilterLl);
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CourseChooseActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(661, chooser.requestCode);
        shadowOf(a).receiveResult(chooser.intent, 771, new Intent().putExtra("categroyId", "1").putExtra("categroyName", "护理规范"));
        assertEquals("护理规范", text(a, R.id.departmentFilterTv));
        waitFor(() -> rows(a) == 0);

        // The isOutSite extra switches to a second course set, checked by one title from it.
        Activity out = open(SearchActivity.class, new Intent().putExtra("isOutSite", true));
        waitFor(() -> rows(out) == 2);
        assertTrue(texts(list(out)).contains("院感防控要点"));
    }

    @Test
    public void categoryChooserReturnsTheChoice() {
        // The chooser lists an all-categories row before the server's categories, giving 3 rows
        // for either course set.
        Activity a = open(CourseChooseActivity.class, null);
        waitFor(() -> rows(a) == 3);
        assertEquals("[全部课程分类, 护理规范, 临床技能]", texts(list(a)).toString());
        // Tapping a category finishes the chooser with result 771 and puts its id and name in the
        // "categroyId" and "categroyName" extras; the all row passes no id.
        tapRow(a, 2);
        Intent r = shadowOf(a).getResultIntent();
        assertTrue(a.isFinishing() && shadowOf(a).getResultCode() == 771);
        assertEquals("2/临床技能", r.getStringExtra("categroyId") + "/" + r.getStringExtra("categroyName"));

        Activity out = open(CourseChooseActivity.class, new Intent().putExtra("isOutSite", true));
        waitFor(() -> rows(out) == 3);
        assertEquals("[全部课程分类, 院感防控, 医学人文]", texts(list(out)).toString());
        tapRow(out, 0);
        assertNull(shadowOf(out).getResultIntent().getStringExtra("categroyId"));
    }
}
