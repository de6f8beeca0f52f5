/*
 * Drives the exam screens under Robolectric and checks what their lists, detail page and paper
 * page show, and which screen and extras each tap starts. The list helper waits until a tab's
 * RecyclerView has laid out rows, and the row helper turns one row into a list of texts that does
 * not depend on the clock. Each tap is followed by a read of the activity shadow's started
 * intents, which come back oldest first, so taps and reads must alternate.
 */
package com.sydaria.omc;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydaria.omc.activities.exam.ExamDetailActivity;
import com.sydaria.omc.activities.exam.MyExamActivity;
import com.sydaria.omc.activities.exam.StartExamActivity;
import com.sydaria.omc.activities.test.TestLibraryActivity;
import com.sydaria.omc.base.BaseRecyclerFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My exams, exam detail, start exam, test library. */
public class ExamJobsTest extends AppTestBase {

    private static final String URL = "http://exam.example/do-exam.html";

    /** The tab's list once it shows rows. */
    private static RecyclerView list(AppCompatActivity activity, int tab) {
        // The tab index is the fragment's position in the support fragment manager, so 0 and 1
        // rely on that order. getChildCount counts laid-out child views, not adapter items, and
        // that is what getChildAt in row needs.
        RecyclerView rv = activity.getSupportFragmentManager().getFragments().get(tab).getView()
                .findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() > 0);
        return rv;
    }

    /** Row i's texts, minus its time (the 3rd text). */
    private static List<String> row(RecyclerView rv, int i) {
        List<String> t = texts(rv.getChildAt(i));
        // remove works in place on the list texts returns, so that list must be mutable; the later
        // texts keep their order, so seven texts come back as six.
        t.remove(2);
        return t;
    }

    @Test
    public void myExamsListPushedExamsAndRecordsOfTheUser() throws Exception {
        loginAsUser();
        MyExamActivity activity = start(MyExamActivity.class, null).get();
        // Both tabs are fetched before any assert, so both pages have loaded by the time their
        // rows are read.
        RecyclerView pushed = list(activity, 0);
        RecyclerView records = list(activity, 1);
        assertEquals(asList("院内推送", "考试记录"), texts(activity.findViewById(R.id.tabLayout)));
        assertEquals(3, pushed.getAdapter().getItemCount());
        assertEquals(asList("护理基础规范考核", "未通过", "次数：", "2/3"), row(pushed, 1));
        assertEquals(asList("护理基础规范考核", "考试中", "满分：", "100分", "成绩：", "0分"), row(records, 0));
        assertEquals(asList("急救知识考试", "通过", "满分：", "100分", "成绩：", "88分"), row(records, 2));
        // load-more asks for page 2 (empty): the rows stay as they are, not repeated
        ((BaseRecyclerFragment) activity.getSupportFragmentManager().getFragments().get(0)).onLoadMore();
        // The page-2 answer arrives asynchronously, so the test sleeps for it and then runs the
        // main looper with idle. A count still at three shows that an empty page neither appends
        // rows nor reloads duplicates.
        Thread.sleep(1000);
        idle();
        assertEquals(3, pushed.getAdapter().getItemCount());

        // getNextStartedActivity pops the oldest unread intent, so each click gets its own read
        // right after it.
        pushed.getChildAt(1).performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("examId"));
        records.getChildAt(0).performClick();
        Intent paper = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartExamActivity.class.getName(), paper.getComponent().getClassName());
        // Both extras are joined with a space so one assert checks them; a missing extra would
        // show as null in the failure message.
        assertEquals("3 1", paper.getStringExtra("tblExamPaperId") + " " + paper.getStringExtra("userId"));
        // A record row opens a different page than the detail screen's do-exam.html, passing the
        // paper id and the user as extras.
        assertTrue(paper.getStringExtra("url").endsWith("view-wrong-qc.html"));
    }

    @Test
    public void examDetailShowsTheExamAndStartsItOnlyWhenSignedUp() {
        loginAsUser();
        ExamDetailActivity activity = start(ExamDetailActivity.class, new Intent().putExtra("examId", "1")).get();
        // A non-empty examNumTv marks that the detail answer has been bound; the asserts below
        // read that same answer.
        waitFor(() -> text(activity, R.id.examNumTv).length() > 0);
        assertTrue(texts(activity.getWindow().getDecorView())
                .containsAll(asList("护理基础规范考核", "20题", "60分钟", "100分满分", "60分及格")));
        // The two time texts are joined and matched as two back-to-back stamps in the form
        // yyyy-MM-dd HH:mm. This checks the format but not the values, so the time zone of the run
        // does not matter.
        assertTrue((text(activity, R.id.beginOpenTimeTv) + text(activity, R.id.endOpenTimeTv))
                .matches("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d){2}"));
        ImageView cover = activity.findViewById(R.id.examImage);
        // Until the cover has been loaded and decoded, the drawable is null or of another type,
        // and the wait goes on.
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertTrue(activity.findViewById(R.id.startExamBnt).isEnabled());
        click(activity, R.id.startExamBnt);
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartExamActivity.class.getName(), exam.getComponent().getClassName());
        // Starting from the detail page passes the exam as id, not tblExamPaperId; the next test
        // shows that this key decides whether leaving asks first.
        assertEquals("1 1", exam.getStringExtra("id") + " " + exam.getStringExtra("userId"));
        assertTrue(exam.getStringExtra("url").endsWith("do-exam.html"));

        // exam 4 is not open yet: examSign 0
        ExamDetailActivity closed = start(ExamDetailActivity.class, new Intent().putExtra("examId", "4")).get();
        waitFor(() -> text(closed, R.id.examNumTv).length() > 0);
        View button = closed.findViewById(R.id.startExamBnt);
        assertFalse(button.isEnabled());
        // getCreatedFromResId names the resource the background was inflated from, so the disabled
        // look is checked without comparing pixels.
        assertEquals(R.drawable.orange_button_unenable, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void startExamLoadsThePaperAndAsksBeforeLeavingANewExam() {
        // There is no login here: the page gets the user only through the userId extra.
        Intent intent = new Intent().putExtra("id", "1").putExtra("url", URL).putExtra("userId", "1");
        ActivityController<StartExamActivity> controller = start(StartExamActivity.class, intent);
        StartExamActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.webview);
        // The page address is the url extra plus a query with the id extra under examId, then
        // userId, in that order.
        assertEquals(URL + "?examId=1&userId=1", shadowOf(web).getLastLoadedUrl());
        activity.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定离开考试吗？", dialog.getContentView().getText().toString());
        // Declining keeps the activity open, so a second back press is needed to bring the dialog
        // up again.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // the analytics SDK records the screen's session on resume/pause
        controller.pause();
        // Pausing is what writes the session; the wait looks for the activity's class name in that
        // shared preferences file.
        waitFor(() -> context().getSharedPreferences("umeng_general_config", 0).getString("activities", "")
                .contains(StartExamActivity.class.getName()));

        intent = new Intent().putExtra("tblExamPaperId", "3").putExtra("url", URL).putExtra("userId", "1");
        StartExamActivity paper = start(StartExamActivity.class, intent).get();
        WebView paperWeb = paper.findViewById(R.id.webview);
        // With tblExamPaperId instead of id, that name becomes the first query key.
        assertEquals(URL + "?tblExamPaperId=3&userId=1", shadowOf(paperWeb).getLastLoadedUrl());
        paper.onBackPressed();
        // A paper opened by tblExamPaperId finishes on the first back press, with no confirming
        // dialog.
        assertTrue(paper.isFinishing());
    }

    @Test
    public void testLibraryListsHospitalAndPublicExamsWithTheirState() {
        loginAsUser();
        TestLibraryActivity activity = start(TestLibraryActivity.class, null).get();
        RecyclerView hospital = list(activity, 0);
        // Both tabs must have laid out rows before their texts are read.
        RecyclerView open = list(activity, 1);
        assertEquals(asList("院内考试", "公开题库"), texts(activity.findViewById(R.id.tabLayout)));
        assertEquals(asList("年度护理技能考核", "未开始", "次数：", "0/1"), row(hospital, 0));
        assertEquals(asList("急救知识考试", "已过期", "次数：", "1/1"), row(hospital, 2));
        assertEquals(1, open.getAdapter().getItemCount());
        assertEquals(asList("院感防控公开测验", "进行中", "次数：", "1/2"), row(open, 0));
        // The third hospital row still opens the detail screen, with examId 3, even in its 已过期
        // state.
        hospital.getChildAt(2).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("examId"));
    }
}
