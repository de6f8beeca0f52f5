/*
 * Follows a course from its detail screen through study. It covers the detail screen's counters
 * and its like, collect, score and comment actions, PDF courses downloading into the download
 * folder and opening in the reader, and video courses opening the player. The reader and player
 * report progress to the server on exit, and the tests read it back through the study API, so the
 * expected percentages come from page or second counts against the course's length. Result code
 * 771 from the reader makes the detail screen reload.
 */
package com.sydaria.omc;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.raltedor.utils.Constants;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.sydaria.omc.activities.courses.CourseDetailActivity;
import com.sydaria.omc.activities.exam.ExamDetailActivity;
import com.sydaria.omc.activities.pdf.PDFActivity;
import com.sydaria.omc.activities.vedio.VedioActivity;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.business.CourseRecords;
import com.sydaria.omc.model.CourseEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.*;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CourseStudyTest extends AppTestBase {

    /**
     * Waits until the course name shows, which happens only once the detail request has answered.
     */
    private static Activity open(String courseId) {
        loginAsUser();
        Activity a = start(CourseDetailActivity.class, new Intent().putExtra("courseId", courseId)).get();
        waitFor(() -> text(a, R.id.resNameTv).length() > 0);
        return a;
    }

    static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /**
     * Casts the latest shown dialog, so that dialog must be a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailShowsCourseAndCommentsAndToggles() {
        Activity a = open("1");
        // Two seeded comments fill the list.
        waitFor(() -> rows(a) == 2);
        assertEquals("护理基础规范", text(a, R.id.resNameTv));
        assertEquals("127", text(a, R.id.clickNumTv));
        assertEquals("已学习：50%", text(a, R.id.resStatusTv));
        assertEquals("8.5分", text(a, R.id.ratingBarScore));
        // The bar shows half the score, so 8.5 becomes 4.25; the tolerance leaves room for the
        // bar's step.
        assertEquals(4.25f, ((RatingBar) a.findViewById(R.id.ratingBar)).getRating(), 0.06);
        // The exam entry stays hidden while the course is only half studied.
        assertEquals(View.GONE, a.findViewById(R.id.resExamTv).getVisibility());

        click(a, R.id.resLikeLl);
        waitToast("课程点赞成功");
        assertTrue(a.findViewById(R.id.resLikeLl).isSelected());
        // A second tap takes the like back, which shows only as the row losing its selected state.
        click(a, R.id.resLikeLl);
        waitFor(() -> !a.findViewById(R.id.resLikeLl).isSelected());
        click(a, R.id.resColLl);
        waitToast("课程收藏成功");
        assertTrue(a.findViewById(R.id.resColLl).isSelected());
    }

    @Test
    public void scoreAndCommentDialogsSubmitAndReload() {
        Activity a = open("1");
        waitFor(() -> rows(a) == 2);
        // The score dialog's custom view holds the rating bar as its first child.
        click(a, R.id.resScoreLl);
        ((RatingBar) ((ViewGroup) dialog().getCustomView()).getChildAt(0)).setRating(3);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitToast("课程评分成功");
        // After a score of 3 the detail reloads with the new average and marks the score row
        // selected. A later tap then shows an already-scored notice instead of the bar.
        waitFor(() -> "7.7分".equals(text(a, R.id.ratingBarScore)));
        assertTrue(a.findViewById(R.id.resScoreLl).isSelected());
        click(a, R.id.resScoreLl);
        assertTrue(texts(dialog().getCustomView()).contains("亲，您已经评过分啦"));

        click(a, R.id.dealDevelop);
        View ok = dialog().getActionButton(DialogAction.POSITIVE);
        // The submit button stays disabled for an empty comment and for one of 51 characters, and
        // is enabled for a short one; sending a comment adds a third row.
        assertFalse(ok.isEnabled());
        dialog().getInputEditText().setText(new String(new char[51]).replace('\0', 'x'));
        assertFalse(ok.isEnabled());
        dialog().getInputEditText().setText("讲得很好");
        ok.performClick();
        waitToast("提交评价成功");
        waitFor(() -> rows(a) == 3);
    }

    @Test
    public void studyDownloadsThenOpensPdfAndReloadsOnResult() throws Exception {
        // The PDF and all download records are removed, so the study tap must download the file
        // before it can open the reader.
        File pdf = new File(Constants.DOWNLOAD_DIR, "nursing-basics.pdf");
        pdf.delete();
        com.raltedor.orm.Database.open(context(), null).delete(com.sydaria.omc.model.db.CoursePersonEntity.class);
        Activity a = open("1");
        click(a, R.id.resStudyBt);
        waitFor(pdf::exists);
        // The download dialog is still the latest one when the file appears. The reader is started
        // afterwards with the course name plus ".pdf" and the course id.
        assertEquals("课程下载", dialog().getTitleView().getText().toString());
        Intent reader = waitForStarted(a);
        assertEquals(PDFActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("护理基础规范.pdf", reader.getStringExtra("pdfName"));
        assertEquals("1", reader.getStringExtra("id"));

        // With the file present, the download button records the course (record id 1) and marks it
        // downloaded; a second tap only shows a toast saying it is already there.
        click(a, R.id.resDownloadLl);
        waitToast("课程下载完成");
        assertEquals("已下载", text(a, R.id.resDownloadTv));
        assertEquals(1, CourseRecords.findCoursePerson(a, "nursing-basics.pdf").getId());
        click(a, R.id.resDownloadLl);
        assertEquals("该课程已下载", ShadowToast.getTextOfLatestToast());

        // the reader reports the last page (progress 100), then result 771 reloads
        Map<String, String> study = new HashMap<>();
        // Splits each key=value string into the request map.
        for (String k : new String[]{"tblStudyDataId=1", "userId=1", "seqNum=4"}) study.put(k.split("=")[0], k.split("=")[1]);
        // Sent directly through the API in the reader's place, before the result triggers the
        // reload.
        new ServiceFactory(a).create(StudyDataApi.class).createUserStudy(study).toBlocking().first();
        shadowOf(a).receiveResult(reader, 771, null);
        // The reloaded detail shows the course as finished and shows the exam entry, which opens
        // the exam with the course's exam id.
        waitFor(() -> a.findViewById(R.id.resExamTv).getVisibility() == View.VISIBLE);
        assertEquals("已学完", text(a, R.id.resStatusTv));
        click(a, R.id.resExamRl);
        Intent exam = shadowOf(a).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("1", exam.getStringExtra("examId"));

        // Reflection swaps the loaded course's pdfName. A name containing "../" is refused before
        // any download starts, and a null name leaves the study button with no PDF or video to
        // open; each case ends in a toast.
        Field name = CourseEntity.class.getDeclaredField("pdfName");
        Field course = CourseDetailActivity.class.getDeclaredField("course");
        name.setAccessible(true);
        course.setAccessible(true);
        name.set(course.get(a), "../evil.pdf");
        click(a, R.id.resDownloadLl);
        assertEquals("课程下载错误，请联系管理员", ShadowToast.getTextOfLatestToast());
        name.set(course.get(a), null); // neither PDF nor video
        click(a, R.id.resStudyBt);
        assertEquals("课程学习异常，请联系管理员", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoCourseOpensPlayer() {
        Activity a = open("2");
        click(a, R.id.resStudyBt);
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(VedioActivity.class.getName(), v.getComponent().getClassName());
        assertEquals("手卫生操作示范", v.getStringExtra("courseName"));
        // The player receives the video's full URL and unLoadProgress true from the detail screen.
        assertTrue(v.getStringExtra("fileDownloadUrl").endsWith("/omc/files/video/hand-hygiene.mp4"));
        assertTrue(v.getBooleanExtra("unLoadProgress", false));
    }

    /**
     * Either leaves the PDF absent or copies the fixture file into the download folder, then opens
     * the reader for course 1 directly.
     */
    private static Activity openPdf(boolean downloaded) throws Exception {
        loginAsUser();
        File pdf = new File(Constants.DOWNLOAD_DIR, "nursing-basics.pdf");
        pdf.getParentFile().mkdirs();
        pdf.delete();
        if (downloaded) Files.copy(Paths.get("stubs/data/files/pdf/nursing-basics.pdf"), pdf.toPath());
        return start(PDFActivity.class, new Intent().putExtra("pdfName", "护理基础规范.pdf").putExtra("id", "1")).get();
    }

    private static String progress(String courseId) {
        // toBlocking().first() waits for the request, so the value returned is the server's
        // progress at that moment.
        return new ServiceFactory(context()).create(StudyDataApi.class).getCourseDetail(courseId, "1").toBlocking().first().getProgress();
    }

    @Test
    public void pdfOpensAtServerPageTurnsPagesAndReportsOnExit() throws Exception {
        Activity a = openPdf(true);
        // Opens at page 2 of 4, matching the seeded 50% progress.
        waitFor(() -> "2/4".equals(text(a, R.id.pageNumTv)));
        View bars = a.findViewById(R.id.bottomLl);
        // Taps on the page toggle the bottom bar.
        click(a, R.id.pdfView);
        assertEquals(View.VISIBLE, bars.getVisibility());
        click(a, R.id.pdfView);
        assertEquals(View.GONE, bars.getVisibility());

        click(a, R.id.nextBtn);
        click(a, R.id.nextBtn);
        assertEquals("4/4", text(a, R.id.pageNumTv));
        // Next on the last page shows a toast and a dialog whose confirm goes back to page 1;
        // previous on page 1 only shows a toast.
        click(a, R.id.nextBtn);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("1/4", text(a, R.id.pageNumTv));
        click(a, R.id.preBtn);
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());

        // Back asks for confirmation. Leaving finishes with 771 and stores the reader's page for
        // this id and name in the pdfSeqNum preference. The progress sent comes from the furthest
        // page reached, not from page 1 where reading stopped.
        a.onBackPressed();
        assertEquals("请问是否退出阅读？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals(771, shadowOf(a).getResultCode());
        assertEquals(";1_护理基础规范.pdf=3", PreferencesUtils.getString(a, "pdfSeqNum"));
        assertEquals("100", progress("1")); // seqNum 4 of 4 pages
    }

    @Test
    public void pdfReopenedWithoutTurningKeepsServerProgressAndPage() throws Exception {
        // Runs twice to show that an exit without page turns changes neither the opening page nor
        // the server's progress.
        for (int i = 0; i < 2; i++) {
            Activity a = openPdf(true);
            waitFor(() -> "2/4".equals(text(a, R.id.pageNumTv)));
            a.onBackPressed();
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(a::isFinishing);
            assertEquals("50", progress("1")); // seqNum 2 of 4 pages, as seeded
        }
    }

    @Test
    public void pdfLocalProgressWinsWhenFurtherAndMissingFileAsksDownload() throws Exception {
        // A stored page further than the server's makes the reader open at 4/4 instead of 2/4.
        PreferencesUtils.put(context(), "pdfSeqNum", ";1_护理基础规范.pdf=3");
        Activity a = openPdf(true);
        waitFor(() -> "4/4".equals(text(a, R.id.pageNumTv)));
        // Without the file the reader only shows a toast saying a download is needed.
        openPdf(false);
        waitFor(() -> "需要下载".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static ActivityController<VedioActivity> playVideo(boolean unLoadProgress) {
        loginAsUser();
        // Opens the player for course 4 directly; the shadow VideoView only records the URL.
        return start(VedioActivity.class, new Intent().putExtra("courseId", "4").putExtra("courseName", "医患沟通技巧")
                .putExtra("fileDownloadUrl", "http://127.0.0.1/v.mp4").putExtra("unLoadProgress", unLoadProgress));
    }

    @Test
    public void videoPlaysPausesAndUploadsWholeSecondsOnBack() throws Exception {
        ActivityController<VedioActivity> c = playVideo(false);
        VedioActivity a = c.get();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The player is the last child added to the content frame, and the VideoView is its first
        // child.
        ViewGroup player = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(texts(player).contains("医患沟通技巧"));
        ShadowVideoView video = shadowOf((VideoView) player.getChildAt(0));
        assertEquals("http://127.0.0.1/v.mp4", video.getVideoURIString());
        // Playback starts on setup and pauses when the activity pauses.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        c.pause();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        Field start = VedioActivity.class.getDeclaredField("startTime");
        start.setAccessible(true);
        // Backdating startTime by 65.9 s makes the upload count 65 whole seconds; against the
        // course's 600 s that is 10.8%, reported as 10.
        start.set(a, System.currentTimeMillis() - 65_900);
        a.onBackPressed();
        waitFor(a::isFinishing);
        assertEquals("学习结束", ShadowToast.getTextOfLatestToast());
        assertEquals("10", progress("4")); // 65 s of 600 s

        // With unLoadProgress true, back finishes at once without uploading.
        Activity skip = playVideo(true).get();
        skip.onBackPressed();
        assertTrue(skip.isFinishing());
        // With the server stopped the upload fails, and back must still finish the player.
        server.stop();
        Activity failing = playVideo(false).get();
        failing.onBackPressed();
        waitFor(failing::isFinishing);
    }
}
