/*
 * Opens a downloaded PDF at the reader's furthest page and reports reading progress. onCreate
 * reads the id and pdfName extras, restores this user's locally stored page for pdfName, then asks
 * the server for the study data. The larger of the local page and the server's studied page
 * becomes the start page, and the file named in the response is loaded from the download
 * directory. The page-change listener keeps savedPage as the furthest 0-based page seen and flags
 * changes; confirming exit writes that page to preferences when it changed and reports it,
 * 1-based, to the server.
 */
package com.sydaria.omc.activities.pdf;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.utils.Constants;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.tools.LogUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.sydaria.omc.R;
import com.sydaria.omc.api.StudyDataApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.util.AppUtils;
import com.sydaria.omc.model.PDFEntity;
import com.sydaria.omc.model.RootEntity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_pdf)
public class PDFActivity extends BaseActivity {

    @InjectView(R.id.pdfView) private PDFView pdfView;
    @InjectView(R.id.pageNumTv) private TextView pageNumberText;
    @InjectView(R.id.bottomLl) private LinearLayout bottomLayout;

    private StudyDataApi pdfService;

    private String studyId;
    private String pdfName;
    private File pdfFile;

    /**
     * Furthest page reached, 0-based; starts from local storage and may be raised by the server
     * value or by page changes.
     */
    private int savedPage;
    private int currentPage;
    private int pageCount;
    /**
     * Tracks whether the last page has already been reported once since arriving there; see the
     * page-change listener.
     */
    private boolean isFirstPage = true;
    /**
     * Starts true to match the toolbar and bottom bar being hidden in onCreate.
     */
    private boolean isFullScreen = true;
    /**
     * Set whenever savedPage moves; only then does exit write progress to preferences.
     */
    private boolean isProgressChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfService = netHelper.create(StudyDataApi.class);
        loadArguments();
        toolbar.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        // Must follow loadArguments, because stored progress is keyed by pdfName.
        savedPage = getSavedPage(pdfName);
        loadPdfInfo();
    }

    private void loadArguments() {
        studyId = getIntent().getStringExtra("id");
        pdfName = getIntent().getStringExtra("pdfName");
        toolbar.setTitleContent(pdfName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StudyCount");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this, "StudyCount", AppUtils.getEventLabel(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StudyCount");
        MobclickAgent.onPause(this);
    }

    /**
     * 获取此用户指定PDF的保存进度
     */
    private int getSavedPage(String pdfName) {
        int ret = 0;
        if (TextUtils.isEmpty(pdfName)) {
            return ret;
        }
        try {
            // Entries in pdfSeqNum are joined by ';' and shaped userId_pdfName=page. For user u1
            // and pdfName a.pdf, the value ';u1_a.pdf=4;u1_b.pdf=2' yields 4; the leading ';'
            // produces an empty first entry, which is skipped.
            String userPdf = PreferencesUtils.getString(activity, "userId", "") + "_" + pdfName;
            String seqs = PreferencesUtils.getString(activity, "pdfSeqNum", "");
            String[] userSeqs = seqs.split(";");
            for (String s : userSeqs) {
                if (!TextUtils.isEmpty(s)) {
                    String[] seqCouples = s.split("=");

                    if (userPdf.equals(seqCouples[0])) {
                        return Integer.valueOf(seqCouples[1]);
                    }
                }
            }
        } catch (Exception e) {
            // An entry without '=' or with a non-numeric page throws; the error is logged and 0 is
            // returned, as when no entry matches.
            LogUtils.d("dev - onError >>> ", e.getMessage());
        }
        return ret;
    }

    /**
     * 保存页数到SP中
     */
    private void saveSavedPage(String pdfName, int currentPage) {
        // An empty name or page 0 stores nothing, so page 0 is never written and reads back as the
        // default 0 anyway.
        if (TextUtils.isEmpty(pdfName) || currentPage == 0) {
            return;
        }
        try {
            String userPdf = PreferencesUtils.getString(activity, "userId", "") + "_" + pdfName;
            String seqs = PreferencesUtils.getString(activity, "pdfSeqNum", "");
            // The check includes the leading ';' that every appended entry gets. For an existing
            // entry the old text is rebuilt from the currently stored page and swapped, so
            // ';u1_a.pdf=4' saved as 7 becomes ';u1_a.pdf=7'; otherwise ';u1_a.pdf=7' is appended.
            if (seqs.contains(";" + userPdf + "=")) {
                seqs = seqs.replace(";" + userPdf + "=" + getSavedPage(pdfName), ";" + userPdf + "=" + currentPage);
            } else {
                seqs = seqs + ";" + userPdf + "=" + currentPage;
            }
            PreferencesUtils.put(activity, "pdfSeqNum", seqs);
        } catch (Exception e) {
            LogUtils.d("dev - onError >>> ", e.getMessage());
        }
    }

    /**
     * 加载PDF相关信息
     */
    private void loadPdfInfo() {
        addSubscription(RxRequest.Builder.of(pdfService.getStudyData(buildStudyParams())).callback(new RequestCallback<PDFEntity>() {
            @Override
            public void onSuccess(PDFEntity data) {
                // A response that fails the check stops here and nothing is loaded into the
                // viewer.
                if (!ResponseChecker.isSuccess(data)) {
                    return;
                }
                // The server counts pages from 1 while the viewer counts from 0; a server value of
                // 6 gives page 5.
                int seqNum = data.getStudiedSeqNum() - 1;

                // The further of the two wins: local 2 and server page 5 give savedPage 5, marked
                // changed so exit will store it locally.
                if (savedPage < seqNum) {
                    isProgressChanged = true;
                    savedPage = seqNum;
                }
                // The file name comes from the response, not from the pdfName extra; a missing
                // file only shows a toast and nothing is loaded.
                pdfFile = new File(Constants.DOWNLOAD_DIR, data.getPdfName());
                if (pdfFile.exists()) {
                    showPdf(pdfFile, savedPage);
                } else {
                    ToastUtils.show(activity, "需要下载");
                }
            }
        }).subscribe());
    }

    private Map<String, String> buildStudyParams() {
        Map<String, String> studyParams = new HashMap<>();
        studyParams.put("tblStudyDataId", studyId);
        studyParams.put("userId", PreferencesUtils.getString(this, "userId"));
        return ParamsUtils.wrap(studyParams);
    }

    /**
     * 完成此PDF文档的阅读
     */
    private void finishStudy() {
        // Reports progress, then makes the same asResult jump with code 771 whether the request
        // succeeds or fails.
        addSubscription(RxRequest.Builder.of(pdfService.createUserStudy(buildFinishParams())).callback(new RequestCallback<RootEntity>() {
            @Override
            public void onSuccess(RootEntity data) {
                ToastUtils.show(activity, "学习结束");
                JumpUtils.from(activity).asResult(true).resultCode(771).go();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                JumpUtils.from(activity).asResult(true).resultCode(771).go();
            }
        }).subscribe());
    }

    private Map<String, String> buildFinishParams() {
        Map<String, String> params = new HashMap<>();
        params.put("tblStudyDataId", studyId);
        params.put("userId", PreferencesUtils.getString(this, "userId"));
        // Sends the furthest page, not the current one, converted back to 1-based: savedPage 5 is
        // sent as 6.
        params.put("seqNum", String.valueOf(savedPage + 1));
        return ParamsUtils.wrap(params);
    }

    /**
     * 显示PDF对应某一页
     *
     * @param file     要展示的PDF文件
     * @param position 展示PDF的哪一页
     */
    private void showPdf(File file, int position) {
        try {
            // Opens on the given 0-based page and wires the page-change listener that drives
            // progress tracking.
            pdfView.fromFile(file)
                    .defaultPage(position)
                    .onPageChange(pageChangeListener)
                    .onLoad(loadCompleteListener)
                    .enableSwipe(true)
                    .load();

            // Each tap on the page toggles both bars together, following isFullScreen.
            pdfView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFullScreen = !isFullScreen;
                    if (isFullScreen) {
                        toolbar.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            // If setting up the viewer throws, the local file is deleted and the screen is closed.
            ToastUtils.show(activity, "系统异常，请稍后再试");
            if (file.exists()) {
                file.delete();
            }
            activity.finish();
        }
    }

    /**
     * PDF加载完成监听器
     */
    private OnLoadCompleteListener loadCompleteListener = new OnLoadCompleteListener() {
        // Nothing happens on load completion; the page count and counter text are set by the
        // page-change listener instead.
        @Override
        public void loadComplete(int nbPages) {
        }
    };

    /**
     * PDF页面切换监听器
     */
    private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageChanged(int page, int pageCount) {
            // 当前第几页，从0开始
            currentPage = page;
            // Stored so the next button can detect the last page.
            PDFActivity.this.pageCount = pageCount;
            pageNumberText.setText((page + 1) + "/" + pageCount);
            // Progress only moves forward, except when it is pulled down to the document's last
            // page.
            if (page > savedPage) {
                savedPage = page;
                isProgressChanged = true;
            } else if (savedPage >= pageCount) {
                // 重新上传的PDF文档减少了页数
                savedPage = pageCount - 1;
                // For example savedPage 12 in a document now 10 pages long becomes 9, and is
                // marked changed so the lower value is stored on exit.
                isProgressChanged = true;
            }
            // 判断是否是最后一页
            if ((page + 1) == pageCount) {
                // On the first report of the last page only the flag is cleared; the dialog
                // appears on a later report that still says last page. Any other page resets the
                // flag, so leaving and returning starts over.
                if (isFirstPage) {
                    isFirstPage = false;
                } else {
                    showLastPageDialog();
                    ToastUtils.show(activity, "已经是最后一页");
                }
            } else {
                isFirstPage = true;
            }
        }
    };

    /**
     * 弹出阅读到最后一页后的对话框<br>
     * 询问是否要重新开始阅读
     */
    private void showLastPageDialog() {
        // Restarting only moves the view to page 0; savedPage stays as it is because earlier pages
        // never lower it, so progress survives a restart.
        new MaterialDialog.Builder(this)
                .content("您已阅读到最后一页，是否要重新开始阅读？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            // 从第1页开始阅读
                            PDFActivity.this.pdfView.jumpTo(0);
                        }
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass, so leaving the screen goes through the exit dialog.
        showExitDialog();
    }

    @Override
    protected void onLeftButtonClick() {
        showExitDialog();
    }

    @OnClick(R.id.preBtn)
    private void onPreviousClick(View view) {
        // currentPage is 0-based, so 0 means the first page.
        if (currentPage != 0) {
            pdfView.jumpTo(currentPage - 1);
        } else {
            ToastUtils.show(activity, "已经是第一页");
        }
    }

    @OnClick(R.id.nextBtn)
    private void onNextClick(View view) {
        // On the last page this shows the dialog directly, without the isFirstPage check the
        // listener uses.
        if ((currentPage + 1) == pageCount) {
            showLastPageDialog();
            ToastUtils.show(activity, "已经是最后一页");
        } else {
            pdfView.jumpTo(currentPage + 1);
        }
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this)
                .content("请问是否退出阅读？")
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.colorPrimaryDark)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Only the positive button acts; cancel keeps reading. Local progress is
                        // written only if savedPage changed, but the server report is sent on
                        // every confirmed exit.
                        if (which == DialogAction.POSITIVE) {
                            if (isProgressChanged) {
                                saveSavedPage(pdfName, savedPage);
                            }
                            finishStudy();
                        }
                    }
                })
                .show();
    }

}
