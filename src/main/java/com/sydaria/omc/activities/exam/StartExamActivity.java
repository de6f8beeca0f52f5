/*
 * Runs an exam inside a WebView and guards leaving it. onCreate builds the page address from the
 * intent's url, userId and either id or tblExamPaperId, then loads it. Whether tblExamPaperId is
 * present also decides whether back and the toolbar's left button ask for confirmation or finish
 * at once. onResume and onPause report to Umeng analytics.
 */
package com.sydaria.omc.activities.exam;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.utils.tools.LogUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.UrlOverrideClient;
import com.sydaria.omc.business.WebViewSettings;
import com.sydaria.omc.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 开始考试
 *
 */
@ContentView(R.layout.activity_start_exam)
public class StartExamActivity extends BaseActivity {

    @InjectView(R.id.webview)
    private WebView webView;

    private String examPaperId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitleContent("");

        String userId = getIntent().getStringExtra("userId");
        String examId = getIntent().getStringExtra("id");
        String url = getIntent().getStringExtra("url");
        // ExamDetailActivity does not send this extra, so it is empty on a fresh start and set
        // only by callers that resume an existing paper.
        examPaperId = getIntent().getStringExtra("tblExamPaperId");

        WebViewSettings.configure(webView);
        //启动考试和继续考试跳转逻辑
        if (TextUtils.isEmpty(examPaperId)) {
            LogUtils.d(url + "?examId=" + examId + "&userId=" + userId);
            webView.loadUrl(url + "?examId=" + examId + "&userId=" + userId);
        } else {
            LogUtils.d(url + "?tblExamPaperId=" + examPaperId + "&userId=" + userId);
            webView.loadUrl(url + "?tblExamPaperId=" + examPaperId + "&userId=" + userId);
        }
        webView.setWebViewClient(new UrlOverrideClient());
    }

    @Override
    protected void onLeftButtonClick() {
        if (TextUtils.isEmpty(examPaperId)) {
            showExitDialog();
        } else {
            finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The StartExamCount event is sent on every resume, so returning to this screen counts
        // again and not only the first start.
        MobclickAgent.onEvent(this, "StartExamCount", AppUtils.getEventLabel(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(examPaperId)) {
            showExitDialog();
        } else {
            finish();
        }
    }

    private void showExitDialog() {
        // Both buttons go to the same callback. Only the positive "leave" button finishes the
        // activity, and "continue" leaves the exam page as it is.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定离开考试吗？")
                .positiveText("确定离开")
                .negativeText("继续考试")
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                  @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            finish();
                        }
                    }
                })
                .show();
    }

}
