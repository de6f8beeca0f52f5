/*
 * Plays one course video and reports how long the screen was open. onCreate records the start time
 * and creates the StudyDataApi client, then initPlayer reads the course id, skip flag, video
 * address and title from the Intent and starts the player. Pressing back is the exit path: it
 * computes the elapsed milliseconds, then either leaves at once when upload is skipped or posts
 * the study time first and leaves from the reply handler.
 */
package com.sydaria.omc.activities.vedio;

import android.os.Bundle;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.a.a_2;
import com.raltedor.retrofit2.a.b_2;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.m.a;
import com.sydaria.omc.R;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.customview.vedio.JZVideoPlayer;
import com.sydaria.omc.customview.vedio.JZVideoPlayerStandard;
import com.sydaria.omc.model.RootEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放视频
 */
@ContentView(R.layout.activity_vedio)
public class VedioActivity extends BaseActivity {
    private StudyDataApi studyApi;
    private String courseId;
    /**
     * This is the wall-clock start in milliseconds, taken in onCreate, so time spent paused still
     * counts toward the reported duration.
     */
    private long startTime;
    private boolean skipUpload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        studyApi = netHelper.create(StudyDataApi.class);
        initPlayer();
    }

    private void initPlayer() {
        courseId = getIntent().getStringExtra("courseId");
        skipUpload = getIntent().getBooleanExtra("unLoadProgress",false);
        String videoSrc = getIntent().getStringExtra("fileDownloadUrl");
        String title = getIntent().getStringExtra("courseName");
        JZVideoPlayerStandard.startPlay(this, JZVideoPlayerStandard.class, videoSrc, title);
    }


    private void finishStudy() {
        submitStudyTime(System.currentTimeMillis() - startTime);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here, so leaving depends on submitStudyTime reaching
        // one of its exit calls.
        finishStudy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JZVideoPlayer.pauseAll();
    }

    private void submitStudyTime(long time) {
        if (skipUpload){
            JZVideoPlayer.releaseAll();
            super.onBackPressed();
        }else {
            // The screen closes only from inside the override. A non-null result releases the
            // players, passes the 学习结束 text on and calls onLeftButtonClick. A null result leaves
            // the activity open. onError releases the players and calls onLeftButtonClick without
            // the text.
            addSubscription(b_2.a.a(studyApi.createUserStudy(buildStudyParams(time)))
                    .a(new a_2<RootEntity>() {
                        @Override
                        public void a(RootEntity result) {
                            if (result != null) {
                                JZVideoPlayer.releaseAll();
                                com.raltedor.utils.o.b.a(activity, "学习结束");
                                onLeftButtonClick();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            JZVideoPlayer.releaseAll();
                            onLeftButtonClick();
                        }
                    }).a());
        }
    }

    private Map<String, String> buildStudyParams(long time) {
        Map<String, String> paramsMap = new HashMap<>();
        // String.valueOf turns a missing courseId extra into the text null rather than leaving the
        // field out.
        paramsMap.put("tblStudyDataId", String.valueOf(courseId));
        paramsMap.put("userId", a.a(this,"userId"));
        // The time is sent in whole seconds by integer division: 95,400 ms becomes 95, and
        // anything under 1,000 ms becomes 0.
        if (time != 0) {
            paramsMap.put("cousumeTime", String.valueOf(time / 1000));
        } else {
            paramsMap.put("cousumeTime", "0");
        }
        return ParamsUtils.wrap(paramsMap);
    }
}
