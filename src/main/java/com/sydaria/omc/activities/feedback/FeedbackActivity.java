/*
 * Collects a free-text feedback message and posts it together with the user's id. Tapping submit
 * reads the text into the content field and rejects an empty message with a toast. Otherwise it
 * calls submitFeedback. When ResponseChecker accepts the response, the server's root text is shown
 * and the screen closes after a short delay.
 */
package com.sydaria.omc.activities.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.EditTextUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.api.PersonalApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.RootEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {
    @InjectView(R.id.record_comm)
    private EditText feedbackInput;
    private PersonalApi api;
    /**
     * Set in onSubmitClick and read by buildParams, so submitFeedback must only run after the
     * click handler has filled it.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent(R.string.setting_feedback);
        api = netHelper.create(PersonalApi.class);
    }

    @OnClick(R.id.bt_feedback_commit)
    private void onSubmitClick(View view) {
        content = EditTextUtils.getText(feedbackInput);
        // TextUtils.isEmpty catches both null and a zero-length string, so neither one sends a
        // request.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this, "请输入您的反馈意见");
            return;
        }

        submitFeedback();
    }

    private void submitFeedback() {
        addSubscription(RxRequest.Builder.of(api.sendFeedback(buildParams()))
                .callback(new RequestCallback<RootEntity>() {
                    @Override
                    public void onSuccess(RootEntity data) {
                        // When ResponseChecker rejects the response, nothing is shown here and the
                        // screen stays open.
                        if (ResponseChecker.isSuccess(data)) {
                            ToastUtils.show(activity, data.getRoot());
                            // Finishing is delayed by 1500 ms, so the toast appears while the
                            // screen is still open.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JumpUtils.from(activity)
                                            .finishSelf(true)
                                            .go();
                                }
                            }, 1500);
                        }
                    }
                })
                .subscribe());
    }

    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        // userId comes from preferences at send time, not from anything stored in this activity.
        params.put("userId", PreferencesUtils.getString(this, "userId"));
        params.put("content", content);
        return ParamsUtils.wrap(params);
    }
}
