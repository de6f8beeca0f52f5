/*
 * Shows one course's details with its paged comments, and lets the user study, download, like,
 * collect, rate and comment on it. onCreate reads the course id from the launching intent and
 * calls loadCourseDetail, which requests the detail and a comment page together. The detail is
 * stored in course and drawn by bindCourse, which also sets examId, pdfFileName, isScore and
 * coursePerson for the click handlers to read. Rating, commenting, onRefresh and a matching result
 * from the PDF viewer all call loadCourseDetail again. PDFs live under Constants.DOWNLOAD_DIR, are
 * downloaded on demand and are recorded locally through CourseRecords.
 */
package com.sydaria.omc.activities.courses;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.adapter.recycler.MultiItemTypeAdapter;
import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import retrofit2.Response;
import com.raltedor.retrofit2.download.progress.ProgressRequest;
import com.raltedor.retrofit2.download.progress.RequestCall;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.PairRequest;
import com.raltedor.utils.Constants;
import com.raltedor.utils.file.FileUtils;
import com.raltedor.utils.m.a;
import com.sydaria.omc.R;
import com.sydaria.omc.adapter.CommentAdapter;
import com.sydaria.omc.activities.exam.ExamDetailActivity;
import com.sydaria.omc.activities.pdf.PDFActivity;
import com.sydaria.omc.activities.vedio.VedioActivity;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.base.BaseRecyclerView;
import com.sydaria.omc.business.CourseRecords;
import com.sydaria.omc.business.CourseScoreDialog;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.CollectionEntity;
import com.sydaria.omc.model.CommentEntity;
import com.sydaria.omc.model.CourseEntity;
import com.sydaria.omc.model.LikeEntity;
import com.sydaria.omc.model.PageEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.db.CoursePersonEntity;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.functions.Action1;
import rx.Observable;

@ContentView(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseRecyclerView {

    @InjectView(R.id.recyclerView)
    private RecyclerView recyclerView;
    @InjectView(R.id.resImage)
    private ImageView coverImage;
    @InjectView(R.id.clickNumTv)
    private TextView clickNumView;
    @InjectView(R.id.resLikeTv)
    private TextView likeCountView;
    @InjectView(R.id.resDownloadTv)
    private TextView downloadView;
    @InjectView(R.id.ratingBar)
    private RatingBar ratingBar;
    @InjectView(R.id.ratingBarScore)
    private TextView scoreView;
    @InjectView(R.id.resNameTv)
    private TextView nameView;
    @InjectView(R.id.resStatusTv)
    private TextView statusView;
    @InjectView(R.id.resDetails)
    private TextView detailsView;
    @InjectView(R.id.resExamTv)
    private TextView examView;
    @InjectView(R.id.resColLl)
    private LinearLayout collectLayout;
    @InjectView(R.id.resLikeLl)
    private LinearLayout likeLayout;
    @InjectView(R.id.resDownloadLl)
    private LinearLayout downloadLayout;
    @InjectView(R.id.resScoreLl)
    private LinearLayout scoreLayout;

    private StudyDataApi courseApi;
    /**
     * Stays null until the first detail response passes ResponseChecker. Handlers that read it
     * either check for null or can only be reached after such a check.
     */
    private CourseEntity course;
    private String courseId;
    /**
     * Set only in bindCourse, and only when the course has an exam id and its progress is exactly
     * "100". Until then onExamClick refuses to continue.
     */
    private String examId;
    private String userId;
    /**
     * Built in bindCourse as the course name plus ".pdf" and passed to the PDF viewer. The file on
     * disk is named by getPdfName instead.
     */
    private String pdfFileName;
    // is once score
    private boolean isScore;
    // course has download
    private CoursePersonEntity coursePerson;
    // open file after download
    private boolean openAfterDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // courseId and the user id must be assigned before loadCourseDetail, because the request
        // arguments and buildPageParams read both fields.
        courseApi = netHelper.create(StudyDataApi.class);
        userId = a.a(this, "userId");
        courseId = getIntent().getStringExtra("courseId");
        // Nested scrolling is disabled, so the comment list scrolls with the surrounding page
        // instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(false);
        loadCourseDetail();
    }

    @OnClick(R.id.leftBtn)
    private void onBackClick(View view) {
        onLeftButtonClick();
    }

    @OnClick(R.id.resStudyBt)
    private void onStudyClick(View view) {
        // The checks run in order: no detail yet, then a course with neither a PDF nor a video,
        // then PDF before video. A course that has both always opens as a PDF.
        if (course == null) {
            com.raltedor.utils.o.b.a(this, "课程学习异常，请联系管理员");
        } else if (TextUtils.isEmpty(course.getPdfName()) && TextUtils.isEmpty(course.getVideoUrl())) {
            com.raltedor.utils.o.b.a(this, "课程学习异常，请联系管理员");
        } else if (!TextUtils.isEmpty(course.getPdfName())) {
            openAfterDownload = true;
            openCourseFile();
        } else {
            // The video branch passes the course id, video name and URL, plus a flag that is true
            // only when progress is exactly "100".
            com.raltedor.utils.k.a.a((Object) this).a(VedioActivity.class)
                    .a("courseId", courseId)
                    .a("courseName", course.getVideo_name())
                    .a("fileDownloadUrl", course.getVideoUrl())
                    .a("unLoadProgress", "100".equals(course.getProgress()))
                    .a();
        }
    }

    @OnClick(R.id.resExamRl)
    private void onExamClick(View view) {
        // examId stays null until bindCourse finds a finished course with an exam, so tapping the
        // exam row earlier only shows the error text.
        if (TextUtils.isEmpty(examId)) {
            com.raltedor.utils.o.b.a(this, "课程考试异常，请联系管理员");
            return;
        }
        com.raltedor.utils.k.a.a((Object) this).a(ExamDetailActivity.class).a("examId", examId).a();
    }

    @OnClick(R.id.resColLl)
    private void onCollectClick(View view) {
        if (TextUtils.isEmpty(courseId)) {
            com.raltedor.utils.o.b.a(this, "课程收藏异常，请稍后重试");
        } else {
            collectCourse();
        }
    }

    @OnClick(R.id.resLikeLl)
    private void onLikeClick(View view) {
        if (TextUtils.isEmpty(courseId)) {
            com.raltedor.utils.o.b.a(this, "课程点赞异常，请稍后重试");
        } else {
            likeCourse();
        }
    }

    @OnClick(R.id.resDownloadLl)
    private void onDownloadClick(View view) {
        // With no detail loaded the tap is ignored silently. A course without a PDF name cannot be
        // downloaded, even if it has a video.
        if (course != null) {
            if (TextUtils.isEmpty(course.getPdfName())) {
                com.raltedor.utils.o.b.a(this, "该课程不支持下载");
            } else {
                openAfterDownload = false;
                openCourseFile();
            }
        }
    }

    @OnClick(R.id.resScoreLl)
    private void onScoreClick(View view) {
        // isScore is passed as the dialog's clear argument, so a user who has already rated gets
        // the dialog in that mode.
        showScoreDialog(isScore);
    }

    @OnClick(R.id.dealDevelop)
    private void onCommentClick(View view) {
        showCommentDialog();
    }

    @Override
    public int getEmptyLayoutId() {
        return R.layout.comment_empty;
    }

    private void showScoreDialog(boolean clear) {
        // An empty average is rejected here because parseScoreInt would throw
        // NumberFormatException on an empty string.
        if (course == null || TextUtils.isEmpty(course.getScoreAvg())) return;
        CourseScoreDialog.showScoreDialog(this, new CourseScoreDialog.ScoreListener() {
            @Override
            public void onScoreSubmitted(CourseScoreDialog dialog) {
                submitScore(dialog.getScore());
            }
        }, "亲，您已经评过分啦", parseScoreInt(course.getScoreAvg()), clear);
    }

    /**
     * Runs the detail and comment requests as one pair, each with its own handler. The detail
     * handler only replaces course and rebinds when ResponseChecker accepts the entity. The
     * comment rows go to BaseRecyclerView's onDataLoaded.
     */
    private void loadCourseDetail() {
        // 获取详情信息和评论信息
        addSubscription(PairRequest.of(
                courseApi.getCourseDetail(courseId, userId),
                courseApi.getComments(buildPageParams(pageHelper.getCurrentPage())))
                .first(new Action1<CourseEntity>() {
                    @Override
                    public void call(CourseEntity entity) {
                        if(!ResponseChecker.isSuccess(entity)) return;
                        if (entity != null) {
                            course = entity;
                            bindCourse();
                        }
                    }
                })
                .second(new Action1<PageEntity<CommentEntity>>() {
                    @Override
                    public void call(PageEntity<CommentEntity> response) {
                        if (response != null) {
                            onDataLoaded(response.getRows());
                        }
                    }
                })
                .subscribe());
    }

    /**
     * Page size is fixed at 10, and the page number comes from the caller. For example, page 2
     * asks for comments 11 to 20 of this course for this user.
     */
    private Map<String, String> buildPageParams(int pager) {
        Map<String, String> params = new HashMap<>();
        params.put("tblStudyDataId", courseId);
        params.put("userId", userId);
        params.put("pageSize", String.valueOf(10));
        params.put("currentPage", String.valueOf(pager));
        return ParamsUtils.wrap(params);
    }

    // 处理点赞
    private void likeCourse() {
        // 获取点赞状态
        addSubscription(b_2.a.a(
                courseApi.updatePointStatus(courseId, userId))
                .a(new a_2<LikeEntity>() {
                    @Override
                    public void a(LikeEntity response) {
                        if(!ResponseChecker.isSuccess(response)) return;
                        // The server's updated status decides the highlight. 0 clears the like
                        // state, and any other value selects it and shows a success message.
                        if (response.getPointStatus() == 0) {
                            likeLayout.setSelected(false);
                        } else {
                            com.raltedor.utils.o.b.a(activity, "课程点赞成功");
                            likeLayout.setSelected(true);
                        }
                        com.raltedor.utils.o.c.a(likeCountView, String.valueOf(response.getPointStatus()));
                    }
                })
                .a());
    }

    private void collectCourse() {
        // 获取状态
        addSubscription(b_2.a.a(
                courseApi.updateCollectStatus(courseId, userId))
                .a(new a_2<CollectionEntity>() {
                    @Override
                    public void a(CollectionEntity response) {
                        if(!ResponseChecker.isSuccess(response)) return;
                        // Works like likeCourse. A collect status of 0 deselects the layout, and
                        // any other value selects it with a success message.
                        if (response.getCollectStatus() == 0) {
                            collectLayout.setSelected(false);
                        } else {
                            com.raltedor.utils.o.b.a(activity, "课程收藏成功");
                            collectLayout.setSelected(true);
                        }
                    }
                })
                .a());
    }

    private void submitScore(int score) {
        addSubscription(b_2.a.a(
                courseApi.createMarking(buildScoreParams(score)))
                .a(new a_2<RootEntity>() {
                    @Override
                    public void a(RootEntity response) {
                        if(!ResponseChecker.isSuccess(response)) return;
                        com.raltedor.utils.o.b.a(activity, "课程评分成功");
                        // The detail is reloaded after a successful rating so the average, star
                        // bar and isScore reflect the new score.
                        loadCourseDetail();
                    }
                })
                .a());
    }

    private Map<String, String> buildScoreParams(int score) {
        Map<String, String> params = new HashMap<>();
        params.put("tblStudyDataId", courseId);
        params.put("score", String.valueOf(score));
        params.put("userId", userId);
        return ParamsUtils.wrap(params);
    }

    private void submitComment(String content) {
        addSubscription(b_2.a.a(
                courseApi.createComment(buildCommentParams(content)))
                .a(this)
                .a(new a_2<CommentEntity>() {
                    @Override
                    public void a(CommentEntity response) {
                        // Only a non-null entity counts as success here; ResponseChecker is not
                        // consulted. On success, the page reloads to show the new comment.
                        if (response != null) {
                            com.raltedor.utils.o.b.a(activity, "提交评价成功");
                            loadCourseDetail();
                        }
                    }
                })
                .a());
    }

    private Map<String, String> buildCommentParams(String content) {
        Map<String, String> params = new HashMap<>();
        params.put("tblStudyDataId", courseId);
        params.put("userId", userId);
        params.put("content", content);
        return ParamsUtils.wrap(params);
    }

    /**
     * Callers must ensure course is non-null with a PDF name. The name is checked both as
     * File(dir, name) and as the plain string concatenation used when writing, and both must
     * resolve inside the download directory.
     */
    private void openCourseFile() {
        final File file = new File(Constants.DOWNLOAD_DIR, course.getPdfName());
        if (!isInDownloadDir(file)
                || !isInDownloadDir(new File(Constants.DOWNLOAD_DIR + course.getPdfName()))) {
            com.raltedor.utils.o.b.a(this, "课程下载错误，请联系管理员");
            return;
        }
        // For an existing file, the outcome depends on the flag. Opening shows the viewer right
        // away. Downloading saves a record only if none exists; otherwise it just reports that the
        // course is already downloaded.
        if (file.exists()) {
            // open it
            if (openAfterDownload) {
                openPdfViewer();
                return;
            }
            if (coursePerson == null) { // not download, not open
                saveDownloadedCourse();
            } else {
                // course has downloaded
                com.raltedor.utils.o.b.a(this, "该课程已下载");
            }
        } else {
            // download it
            addSubscription(ProgressRequest.Builder
                    .create(PersonalApi.class)
                    .context(this)
                    .title("课程下载")
                    .message("课程下载中，请稍候……")
                    .call(new RequestCall<PersonalApi>() {
                        @Override
                        public Observable<Response<ResponseBody>> request(PersonalApi api) {
                            // The server file is requested by getPdfNameShow, but the local copy
                            // is written under getPdfName.
                            return api.downloadFile(course.getPdfNameShow());
                        }
                    })
                    .subscriber(new a_2<Response<ResponseBody>>() {
                        @Override
                        public void a(Response<ResponseBody> response) {
                            // Follow-up steps run only when writeFile reports success. A failed
                            // write produces no open or record.
                            if (FileUtils.writeFile(Constants.DOWNLOAD_DIR + course.getPdfName(),
                                    response.body().byteStream())) {
                                if (openAfterDownload) {
                                    openPdfViewer();
                                } else {
                                    saveDownloadedCourse();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            com.raltedor.utils.o.b.a(activity, "课程下载错误，请联系管理员");
                            // Any partially written file is removed so a later tap does not find
                            // it and treat it as complete.
                            if (file.exists()) {
                                file.delete();
                            }
                            super.onError(e);
                        }
                    })
                    .build());
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. A
     * separator is appended to the base so that, with base /data/dl, /data/dl/a.pdf passes but
     * /data/dlx/a.pdf fails. If resolution throws IOException, the path counts as outside.
     */
    private boolean isInDownloadDir(File target) {
        try {
            String base = new File(Constants.DOWNLOAD_DIR).getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void openPdfViewer() {
        // Request code 661 matches the check in onActivityResult, which reloads the detail when
        // the viewer returns result 771.
        com.raltedor.utils.k.a.a((Object) this).a(PDFActivity.class)
                .a("pdfName", pdfFileName)
                .a("id", courseId)
                .a(true).a(661).a();
    }

    private void saveDownloadedCourse() {
        // The first save keeps the returned record in coursePerson, so any later save takes the
        // update branch instead of inserting again.
        if (coursePerson == null) {
            coursePerson = CourseRecords.saveCourseRecord(this, course);
        } else {
            CourseRecords.updateCourseRecord(this, course, coursePerson);
        }
        downloadLayout.setSelected(true);
        com.raltedor.utils.o.c.a(downloadView, "已下载");
        com.raltedor.utils.o.b.a(this, "课程下载完成");
    }

    private void bindCourse() {
        // States are only ever switched on here, never cleared. A reload after rating or
        // commenting therefore keeps earlier highlights.
        if ("1".equals(course.getCollectStatus())) {
            collectLayout.setSelected(true);
        }
        if ("1".equals(course.getPointStatus())) {
            likeLayout.setSelected(true);
            com.raltedor.utils.o.c.a(likeCountView, course.getPointStatus());
        }
        isScore = "1".equals(course.getIsScore());
        if (isScore) {
            scoreLayout.setSelected(true);
        }
        // The local download record is looked up by PDF name, not by course id.
        coursePerson = CourseRecords.findCoursePerson(this, course.getPdfName());
        if (coursePerson != null) {
            downloadLayout.setSelected(true);
            com.raltedor.utils.o.c.a(downloadView, "已下载");
        }
        // A missing progress shows as 0%. A progress of "40" gives the learned prefix followed by
        // 40%.
        String progress = TextUtils.isEmpty(course.getProgress()) ? "已学习：0%" : ("已学习：" + course.getProgress() + "%");
        com.raltedor.utils.o.c.a(statusView, progress);
        if (!TextUtils.isEmpty(course.getTblExamId())) {
            // The exam only appears when progress is the exact string "100". A value such as
            // "100.0" leaves the exam hidden and examId unset.
            if ("100".equals(course.getProgress())) {
                com.raltedor.utils.o.c.a(statusView, "已学完");
                examView.setVisibility(View.VISIBLE);
                examId = course.getTblExamId();
            }
        }
        pdfFileName = course.getName() + ".pdf";
        com.raltedor.utils.o.c.a(nameView, course.getName());
        float score = parseScore(course.getScoreAvg());
        // The score is on a ten-point scale and the bar shows half of it. For example, "7.25"
        // parses to 7.3, giving 3.65 stars and a label of 7.3 followed by the score unit.
        ratingBar.setRating(score / 2);
        com.raltedor.utils.o.c.a(clickNumView, course.getViewNum());
        com.raltedor.utils.o.c.a(scoreView, score + "分");
        com.raltedor.utils.o.c.a(detailsView, course.getDetail());
        // The attachment image is preferred, and the video thumbnail is the fallback. Both use the
        // same placeholder and error drawable.
        if (!TextUtils.isEmpty(course.getAttachUrlShow())) {
            ImageLoader.getInstance().url(course.getAttachUrlShow())
                    .target(coverImage)
                    .placeholder(R.drawable.details_image_default)
                    .error(R.drawable.details_image_default)
                    .load();
        } else {
            ImageLoader.getInstance().url(course.getVideoImage())
                    .target(coverImage)
                    .placeholder(R.drawable.details_image_default)
                    .error(R.drawable.details_image_default)
                    .load();
        }
    }

    private float parseScore(String score) {
        // a course without ratings shows a score of 0
        if (TextUtils.isEmpty(score)) {
            return 0;
        }
        // new BigDecimal(double) keeps the double's exact binary value before rounding half-up to
        // one decimal. "7.25" is exact and becomes 7.3. A non-numeric string throws
        // NumberFormatException.
        Double value = Double.valueOf(score);
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    /**
     * Rounds to one decimal first, then truncates. "7.25" becomes 7.3 and then 7, and "8.96"
     * becomes 9.0 and then 9.
     */
    private int parseScoreInt(String score) {
        Double value = Double.valueOf(score);
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.intValue();
    }

    private void showCommentDialog() {
        if (course == null) {
            return;
        }
        // inputRange limits the comment to 1 to 50 characters. Passing false to input disallows
        // empty text, so submitComment never receives an empty string.
        new MaterialDialog.Builder(this)
                .title("课程评价")
                .content("喜欢这个课程吗？说说您的看法")
                .inputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PERSON_NAME |
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .inputRange(1, 50)
                .positiveText("提交")
                .input(R.string.enter_input, 0, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        submitComment(input.toString());
                    }
                }).show();
    }

    @Override
    public void onRefresh() {
        // A refresh reloads both the detail and the current comment page through the same paired
        // request.
        loadCourseDetail();
    }

    @Override
    public RecyclerView.ItemDecoration getItemDecoration() {
        return null;
    }

    @Override
    public MultiItemTypeAdapter createAdapter() {
        // The adapter starts without data; rows arrive later through onDataLoaded in
        // loadCourseDetail.
        return new CommentAdapter(R.layout.adapter_course_comment, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a return from the PDF viewer launched with request code 661 and ending with result
        // 771 triggers a reload.
        if (requestCode == 661 &&
                resultCode == 771) {

            // course may has get score
            loadCourseDetail();
        }
    }
}
