/*
 * Runs a camera barcode scanner and acts on the scanned text. Each onResume creates a new
 * CameraManager, then either opens the camera at once or waits for the preview surface, using
 * hasSurface to tell which; initCamera opens the driver and builds a CaptureActivityHandler, and
 * onPause tears both down again. Decoded results come back through handleDecode, which beeps and
 * passes the text to handleScanResult. Text containing curriculumId is posted to the server as a
 * sign-in, and the reply's sign type picks the next screen; text containing userId is handed back
 * to the caller under result code 771.
 */
package com.sydaria.omc.activities.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.utils.tools.LogUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.lbs.GPSActivity;
import com.sydaria.omc.api.HomeApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.ScanEntity;
import com.sydaria.omc.model.SignCourseBriefEntity;
import com.sydaria.omc.zxing.camera.CameraManager;
import com.sydaria.omc.zxing.android.BeepManager;
import com.sydaria.omc.zxing.android.CaptureActivityHandler;
import com.sydaria.omc.zxing.android.FinishListener;
import com.sydaria.omc.zxing.android.InactivityTimer;
import com.sydaria.omc.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫描二维码页面
 */
@ContentView(R.layout.activity_capture)
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Set to null at the start of every onResume and again in onPause, and rebuilt only by
     * initCamera, so it is null whenever the camera is not running.
     */
    private CaptureActivityHandler handler;
    public ViewfinderView getViewfinderView()
    {
        return viewfinderView;
    }

    private ViewfinderView viewfinderView;
    /**
     * Tracks whether the preview surface currently exists: surfaceCreated sets it and
     * surfaceDestroyed clears it. onResume and onPause both branch on it.
     */
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private HomeApi courseApi;
    private String courseId;

    /**
     * Returns null between onPause and the next successful initCamera.
     */
    public Handler getHandler()
    {
        return handler;
    }

    public CameraManager getCameraManager()
    {
        return cameraManager;
    }

    /**
     * 绘制扫描框
     */
    public void drawViewfinder()
    {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Starts false so that the first surfaceCreated call is the one that opens the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        toolbar.setTitleContent("二维码/条码");
        courseApi = netHelper.create(HomeApi.class);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 相机管理
        cameraManager = new CameraManager(getApplication());
        // 设置自定义的 viewfinderView 扫描框
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        // Clearing the handler here makes initCamera build a fresh CaptureActivityHandler for this
        // resume.
        handler = null;
        // 获取 SurfaceView
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface)
        {
            // activity 在 paused 时但不会stopped, surface 仍旧存在；surfaceCreated() 不会调用，因此在这里初始化 camera
            initCamera(surfaceHolder);
        } else
        {
            // 重置callback，等待 surfaceCreated() 来初始化 camera
            surfaceHolder.addCallback(this);
        }
        // The beep is readied on every resume because onPause closes it.
        beepManager.prepare();
        inactivityTimer.onResume();
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause()
    {
        if (handler != null)
        {
            handler.quit();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeDriver();
        // The callback is only detached when no surface exists. When one does, the activity stays
        // registered, so the next onResume can reuse the surface through initCamera and still hear
        // surfaceDestroyed.
        if (!hasSurface)
        {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The guard makes sure a repeated surfaceCreated does not open the camera twice; onResume
        // takes care of the case where the surface outlived a pause.
        if (!hasSurface)
        {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    /**
     * bitmap 保存了二维码信息
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor)
    {
        inactivityTimer.onActivity();
        // Only a result that comes with a bitmap counts as a live scan. With a null barcode the
        // call only resets the inactivity timer, and scaleFactor is not used.
        boolean fromLiveScan = barcode != null;

        if (fromLiveScan)
        {
            // 扫描成功，发出提示
            beepManager.playBeep();
            // An empty decoded text fails the scan and closes the scanner before any JSON parsing
            // is tried.
            if (TextUtils.isEmpty(rawResult.getText()))
            {
                ToastUtils.show(this, "二维码验证失败");
                finish();
            }else{
                try
                {
                    handleScanResult(rawResult);
                } catch (JSONException e)
                {
                    // Text that names a key but is no JSON fails the scan the same way.
                    ToastUtils.show(this, "二维码验证失败");
                    finish();
                }
            }
        }

    }

    /**
     * The branch is chosen by a plain substring test on the raw text, with curriculumId checked
     * first. For example, {"curriculumId":"42","userId":"7"} takes the sign-in path. Text that
     * contains neither key closes the scanner with a failure toast.
     */
    private void handleScanResult(Result rawResult)
    {
        //判断二维码是哪一种
        if (rawResult.getText().contains("curriculumId"))
        {
            // 解析二维码数据，得到相应的状态信息
            courseId = JSONObject.parseObject(rawResult.getText()).getString("curriculumId");
            LogUtils.d("二维码扫描结果 >>> ", courseId);
            addSubscription(RxRequest.Builder.of(courseApi.scanSign(buildRequestParams(courseId))).callback(new RequestCallback<ScanEntity>(){
                @Override
                public void onSuccess(ScanEntity scanEntity)
                {
                    // When the response check fails, nothing else happens here, and the scanner
                    // stays open.
                    if (ResponseChecker.isSuccess(scanEntity))
                    {
                        navigateToResult(scanEntity, courseId);
                    }
                }
            }).subscribe());
        } else if (rawResult.getText().contains("userId"))
        {
            //参加课程,返回hospitalId trueName userId
            SignCourseBriefEntity signCourseBriefEntity = JSON.parseObject(rawResult.getText(), SignCourseBriefEntity.class);
            if (signCourseBriefEntity == null)
            {
                ToastUtils.show(this, "二维码验证失败");
            }else{
                // The hospitalId, trueName and userId extras are returned under result code 771
                // for the caller to read.
                JumpUtils.from(this).asResult(true)
                        .resultCode(771)
                        .putExtra("hospitalId", signCourseBriefEntity.getHospitalId())
                        .putExtra("trueName", signCourseBriefEntity.getTrueName())
                        .putExtra("userId", signCourseBriefEntity.getUserId())
                        .go();
            }
        } else
        {
            ToastUtils.show(this, "二维码验证失败");
            finish();
        }
    }

    /**
     * Builds the sign-in request from the scanned course id plus the userId and hospitalId stored
     * in preferences, using the keys courseId, signUser and hospitalId, and passes the map through
     * ParamsUtils.wrap.
     */
    private Map<String, String> buildRequestParams(String courseId)
    {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("signUser", PreferencesUtils.getString(this, "userId"));
        params.put("hospitalId", PreferencesUtils.getString(this, "hospitalId"));
        return ParamsUtils.wrap(params);
    }

    private void navigateToResult(ScanEntity scanEntity, String courseId)
    {
        //根据结果跳转到相应的界面
        final Intent intent = getIntent();
        intent.putExtra("scan", scanEntity);
        // SURE_SIGN goes to GPSActivity and also carries the course id as scanResult. The three
        // failure states go to ScanResultActivity, which reads the scan extra. Any other sign type
        // closes the scanner without opening a new screen.
        switch (scanEntity.getSignType())
        {
            case "SURE_SIGN":
                //确定的签到
                intent.putExtra("scanResult", courseId);
                intent.setClass(this, GPSActivity.class);
                break;
            case "NOT_START":
                intent.setClass(this, ScanResultActivity.class);
                break;
            case "OVERDUE":
                intent.setClass(this, ScanResultActivity.class);
                break;
            case "ALREADY_SIGN":
                intent.setClass(this, ScanResultActivity.class);
                break;
            default:
                finish();
                return;
        }
        startActivity(intent);
        finish();
    }

    /**
     * A null holder throws. An already open camera returns early, so calling this from both
     * onResume and surfaceCreated cannot open it twice.
     */
    private void initCamera(SurfaceHolder surfaceHolder)
    {
        if (surfaceHolder == null)
        {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen())
        {
            // Camera 已经打开
            return;
        }
        try
        {
            // 打开 Camera
            cameraManager.openDriver(surfaceHolder);
            // The handler is only created after openDriver succeeds, so a failed open leaves
            // handler null and shows the error dialog instead.
            if (handler == null)
            {
                // 创建 handler
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe)
        {
            Log.w(TAG, ioe);
            showCameraErrorDialog();
        } catch (RuntimeException e)
        {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraErrorDialog();
        }
    }

    /**
     * 相机初始化失败时的提示对话框
     */
    private void showCameraErrorDialog()
    {
        new MaterialDialog.Builder(this)
                .title(R.string.app_name)
                .content(R.string.msg_camera_framework_bug)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .titleGravity(GravityEnum.CENTER)
                .contentGravity(GravityEnum.START)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.red)
                .negativeColorRes(R.color.black)
                .onAny(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // Both dialog buttons go through the same FinishListener path, with 0
                        // passed as the button index.
                        new FinishListener(activity).onClick(dialog, 0);
                    }
                })
                .show();
    }
}
