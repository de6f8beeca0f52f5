/*
 * Full-screen splash that starts the push service and then, after about one second, jumps to
 * `LoginTypeActivity` and finishes itself. The push API key is read from the manifest meta-data
 * entry `api_key` rather than written in code. `onCreate` hides the system bars and schedules the
 * jump with a Handler. The posted Runnable is not kept anywhere, so it runs after its delay no
 * matter what the user does in the meantime.
 */
package com.sydaria.omc;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.utils.jump.JumpUtils;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.util.MetaDataUtil;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 百度推送的Api Key从清单文件的meta-data中读取
        PushManager.startWork(getApplicationContext(),
                0,
                MetaDataUtil.getMetaData(this, "api_key"));
        hideSystemUi();
        navigateToLogin();
    }

    /**
     * Hide the system status bar and navigation bar.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        // Hide the status bar and the navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void navigateToLogin() {
        // A `Handler` built without a `Looper` uses the calling thread's looper, here the main
        // thread, so `run` executes on the UI thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous Runnable, `this` is the Runnable, so the `activity`
                // reference is passed to `JumpUtils` instead.
                JumpUtils.from(activity).to(LoginTypeActivity.class).finishSelf(true).go();
            }
        }, 1000L);
    }
}
