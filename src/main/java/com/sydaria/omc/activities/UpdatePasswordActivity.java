/*
 * Changes a password using a phone verification code, following the same flow as the reset screen
 * but posting to updatePwd. Send-code validates the phone, posts it as a wrapped map and starts a
 * 60-second countdown that locks the button. Submit validates the phone, the code and both
 * passwords, then posts mobile, newPwd and code. Click handlers store the inputs in fields that
 * the builders read, so each request carries the values of the last click. An accepted update
 * returns result code 772 through JumpUtils, and the countdown is cancelled in onDestroy.
 */
package com.sydaria.omc.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.tools.EditTextUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.R;
import com.sydaria.omc.api.AccountApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.InputValidator;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.model.RootEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_update_password)
public class UpdatePasswordActivity extends BaseActivity {

    @InjectView(R.id.getPhone) private EditText phoneInput;
    @InjectView(R.id.getCode) private EditText codeInput;
    @InjectView(R.id.getPWD) private EditText passwordInput;
    @InjectView(R.id.getAPWD) private EditText confirmInput;
    @InjectView(R.id.sendCode) private Button sendCodeButton;

    private String mobile;
    private String code;
    private String newPassword;

    private static final int timeoutMillis = 60000;
    private static final int intervalMillis = 1000;
    /**
     * Created once in onCreate and never null afterwards, which onDestroy relies on when it
     * cancels without a check.
     */
    private UpdatePasswordActivity.CodeTimer codeTimer;

    private AccountApi apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.pwd_update);
        codeTimer = new UpdatePasswordActivity.CodeTimer(timeoutMillis, intervalMillis);
        apiService = netHelper.create(AccountApi.class);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks before the activity goes away, since the timer writes to
        // sendCodeButton.
        codeTimer.cancel();
        super.onDestroy();
    }

    @OnClick(R.id.sendCode)
    private void onSendCodeClick(View view) {
        mobile = EditTextUtils.getText(phoneInput);
        // The countdown starts without waiting for the server, so the button locks for a minute
        // even if the code was not sent; an invalid phone clears the field instead.
        if (InputValidator.validatePhone(this, mobile)) {
            requestCode();
            codeTimer.start();
        } else {
            phoneInput.setText("");
        }
    }

    @OnClick(R.id.submit)
    private void onSubmitClick(View view) {
        mobile = EditTextUtils.getText(phoneInput);
        code = EditTextUtils.getText(codeInput);
        newPassword = EditTextUtils.getText(passwordInput);
        String confirmPassword = EditTextUtils.getText(confirmInput);
        // Both validations run before the combined test, so validatePassword is called even when
        // the phone is already invalid.
        boolean isPhoneValid = InputValidator.validatePhone(this, mobile);
        boolean isPasswordValid = InputValidator.validatePassword(this, code, newPassword, confirmPassword);

        if (isPhoneValid && isPasswordValid) {
            updatePassword();
        }
    }

    private void requestCode() {
        addSubscription(RxRequest.Builder.of(apiService.sendPasswordCode(buildMobileParams()))
                           .with(this)
                           .callback(new RequestCallback<RootEntity>() {
                               @Override
                               public void onSuccess(RootEntity entity) {
                                   // Only an accepted response shows the toast; no onError is
                                   // overridden here, so failures go to RequestCallback's own
                                   // handling.
                                   if (ResponseChecker.isSuccess(entity)) {
                                       ToastUtils.show(getApplicationContext(), "验证码发送成功");
                                   }
                               }
                           })
                           .subscribe());
    }

    private void updatePassword() {
        // Uses the same parameter keys as the forgotten-password reset but calls updatePwd instead
        // of updatePassword.
        addSubscription(RxRequest.Builder.of(apiService.updatePwd(buildResetParams()))
                           .with(this)
                           .callback(new RequestCallback<RootEntity>() {
                               @Override
                               public void onSuccess(RootEntity entity) {
                                   if (ResponseChecker.isSuccess(entity)) {
                                       // Result code 772 is returned only after ResponseChecker
                                       // accepts the response; a rejected update stays on this
                                       // screen with no message from here.
                                       JumpUtils.from(activity).asResult(true).resultCode(772).go();
                                   }
                               }
                           })
                           .subscribe());
    }

    private Map<String, String> buildMobileParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);

        return ParamsUtils.wrap(params);
    }

    /**
     * Reads the fields set by onSubmitClick, so it is valid only after that handler has run.
     */
    private Map<String, String> buildResetParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("newPwd", newPassword);
        params.put("code", code);

        return ParamsUtils.wrap(params);
    }

    private class CodeTimer extends CountDownTimer {
        CodeTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("重新发送");
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Clickability is set again on every tick, so the button stays locked for the whole
            // countdown until onFinish restores it.
            sendCodeButton.setClickable(false);
            // 59999 ms left shows 59, because the division truncates toward zero.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
