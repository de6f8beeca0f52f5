/*
 * Shows one exam's details for the current user and leads into taking it. onCreate reads examId
 * from the intent and fetches the detail with that id and the stored userId. A successful response
 * fills the text views and cover image, and its examSign decides whether the start button is
 * enabled. Tapping start opens StartExamActivity with the exam id, the exam page address and the
 * userId.
 */
package com.sydaria.omc.activities.exam;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.TextViewUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.ExaminationDetailEntity;

/**
 * 考试详细信息
 *
 */
@ContentView(R.layout.activity_exam_detail)
public class ExamDetailActivity extends BaseActivity {

    @InjectView(R.id.startExamBnt)
    private Button startExamButton;
    @InjectView(R.id.examImage)
    private ImageView coverImage;
    @InjectView(R.id.userNameTv)
    private TextView userNameView;
    @InjectView(R.id.examNumTv)
    private TextView examNumView;
    @InjectView(R.id.examTimeTv)
    private TextView examTimeView;
    @InjectView(R.id.fullScoreTv)
    private TextView fullScoreView;
    @InjectView(R.id.passScoreTv)
    private TextView passScoreView;
    @InjectView(R.id.beginOpenTimeTv)
    private TextView beginOpenTimeView;
    @InjectView(R.id.endOpenTimeTv)
    private TextView endOpenTimeView;

    private StudyDataApi examService;

    private String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.exam_detail_title);

        examService = netHelper.create(StudyDataApi.class);

        // When the intent has no examId, or an empty one, no request is made and the views keep
        // their layout contents.
        examId = getIntent().getStringExtra("examId");
        if (!TextUtils.isEmpty(examId)) {
            loadExamDetail();
        }
    }

    private void loadExamDetail() {
        String userId = PreferencesUtils.getString(this, "userId");
        addSubscription(
                RxRequest.Builder.of(examService.getExaminationDetail(examId, userId))
                        .callback(new RequestCallback<ExaminationDetailEntity>() {
                            @Override
                            public void onSuccess(ExaminationDetailEntity entity) {
                                // The entity must pass ResponseChecker and also be non-null before
                                // any view is touched. Otherwise the screen is left unchanged.
                                if (ResponseChecker.isSuccess(entity) && entity != null)
                                    showExamDetail(entity);
                            }
                        })
                        .subscribe());
    }

    private void showExamDetail(ExaminationDetailEntity entity) {

        // Only an examSign of 0 disables the button and gives it the disabled background. Every
        // other value enables it.
        if (entity.getExamSign() == 0) {
            startExamButton.setEnabled(false);
            startExamButton.setBackgroundResource(R.drawable.orange_button_unenable);
        } else {
            startExamButton.setEnabled(true);
            startExamButton.setBackgroundResource(R.drawable.orange_button);
        }
        TextViewUtils.setText(userNameView, entity.getTitle());
        // Each number gets a unit suffix. For example, a questionNum of 20 shows as "20题", and a
        // passScore of 60 shows as "60分及格".
        TextViewUtils.setText(examNumView, entity.getQuestionNum() + "题");
        TextViewUtils.setText(examTimeView, entity.getExamSecondShow() + "分钟");
        TextViewUtils.setText(fullScoreView, entity.getFullScore() + "分满分");
        TextViewUtils.setText(passScoreView, entity.getPassScore() + "分及格");
        TextViewUtils.setText(beginOpenTimeView, entity.getBeginOpenTimeShow());
        TextViewUtils.setText(endOpenTimeView, entity.getEndOpenTimeShow());

        // The same exam_top_bg drawable is used both while the cover loads and when it fails.
        ImageLoader.getInstance().url(entity.getCoverUrlShow())
                .target(coverImage)
                .placeholder(R.drawable.exam_top_bg)
                .error(R.drawable.exam_top_bg)
                .load();
    }

    /**
     * No tblExamPaperId is passed here, so StartExamActivity takes its fresh-start path, and back
     * or left then asks for confirmation before leaving.
     */
    @OnClick(R.id.startExamBnt)
    private void onStartExamClick(View v) {
        JumpUtils.from(this)
                .to(StartExamActivity.class)
                .putExtra("id", examId)//直接考试
                .putExtra("url", "http://exam.example/study/mobile/home.html#mobile/module/exam/do-exam.html")
                .putExtra("userId", PreferencesUtils.getString(this, "userId"))
                .go();
    }

}
