/*
 * Creates an account and then signs in straight away with the same credentials. The send-code
 * button validates the phone, requests a registration code and starts a 60-second countdown that
 * locks the button. The submit button requires a real name, a valid phone and valid passwords
 * before posting the registration. An accepted registration chains into login using the captured
 * mobile and password. An accepted login clears the old session, stores the new user and hospital
 * id, and opens MainActivity. Back and the toolbar's left button go to LoginTypeActivity, and the
 * timer is cancelled together with the activity.
 */
package com.sydaria.omc.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.EditTextUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.LoginTypeActivity;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.api.AccountApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.InputValidator;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.business.UserSessions;
import com.sydaria.omc.model.RegisterEntity;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.UserEntity;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {

    @InjectView(R.id.getPhone) private EditText phoneInput;
    @InjectView(R.id.getCode) private EditText codeInput;
    @InjectView(R.id.getPWD) private EditText passwordInput;
    @InjectView(R.id.getAPWD) private EditText confirmInput;
    @InjectView(R.id.trueName) private EditText trueNameInput;
    @InjectView(R.id.sendCode) private Button sendCodeButton;

    /**
     * Filled at submit time and reused by both buildRegisterParams and the chained
     * buildLoginParams, so registration and login send the same mobile and password. A later
     * send-code click overwrites mobile.
     */
    private String mobile;
    private String code;
    private String password;
    private String trueName;

    private static final int timeoutMillis = 60000;
    private static final int intervalMillis = 1000;
    private CodeTimer codeTimer;

    private AccountApi apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.register_title);
        // A single timer instance is reused for every code request; it is cancelled in onDestroy
        // so its callbacks never reach the button after teardown.
        codeTimer = new CodeTimer(timeoutMillis, intervalMillis);
        apiService = netHelper.create(AccountApi.class);
    }

    @Override
    protected void onDestroy() {
        codeTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onLeftButtonClick() {
        JumpUtils.from(this).to(LoginTypeActivity.class).finishSelf(true).go();
    }

    @Override
    public void onBackPressed() {
        JumpUtils.from(this).to(LoginTypeActivity.class).finishSelf(true).go();
    }

    @OnClick(R.id.sendCode)
    private void onSendCodeClick(View view) {
        mobile = EditTextUtils.getText(phoneInput);
        // Starting the countdown does not wait for the request, so the button locks even if
        // sending fails; an invalid phone clears the field and sends nothing.
        if (InputValidator.validatePhone(this, mobile)) {
            requestCode();
            codeTimer.start();
        } else {
            phoneInput.setText("");
        }
    }

    @OnClick(R.id.submit)
    private void onRegisterClick(View view) {
        mobile = EditTextUtils.getText(phoneInput);
        trueName = EditTextUtils.getText(trueNameInput);
        code = EditTextUtils.getText(codeInput);
        password = EditTextUtils.getText(passwordInput);
        String confirmPassword = EditTextUtils.getText(confirmInput);
        // The phone is validated first, but its result is used only when a real name is present.
        // With an empty name, only the name toast shows and password validation is skipped.
        boolean isPhoneValid = InputValidator.validatePhone(this, mobile);
        if(TextUtils.isEmpty(trueName)){
            ToastUtils.show(this, "真实姓名为空，请重新输入！");
        }else {
            boolean isPasswordValid = InputValidator.validatePassword(this, code, password, confirmPassword);

            if (isPhoneValid && isPasswordValid) {
                register();
            }
        }
    }

    private void requestCode() {
        // This request passes the bare mobile string, while the password screens send a map
        // wrapped by ParamsUtils.
        addSubscription(RxRequest.Builder.of(apiService.sendRegisterCode(mobile))
                           .with(this)
                           .callback(new RequestCallback<RootEntity>() {
                               @Override
                               public void onSuccess(RootEntity entity) {
                                   if (ResponseChecker.isSuccess(entity)) {
                                       ToastUtils.show(getApplicationContext(), "验证码发送成功");
                                   }
                               }
                           })
                           .subscribe());
    }

    private void register() {
        addSubscription(RxRequest.Builder.of(apiService.register(buildRegisterParams()))
                           .with(this)
                           .callback(new RequestCallback<RegisterEntity>() {
                               @Override
                               public void onSuccess(RegisterEntity entity) {
                                   // Login is chained only after ResponseChecker accepts the
                                   // registration; a rejected response ends with no message from
                                   // this callback.
                                   if (ResponseChecker.isSuccess(entity)) {
                                       ToastUtils.show(activity, "注册成功");
                                       login();
                                   }
                               }
                           })
                           .subscribe());
    }

    private void login() {
        // Runs inside the registration success callback, so the credentials are the ones just
        // registered.
        addSubscription(RxRequest.Builder.of(apiService.login(buildLoginParams()))
                           .callback(new RequestCallback<UserEntity>() {
                               @Override
                               public void onSuccess(UserEntity entity) {
                                   if (ResponseChecker.isSuccess(entity)) {
                                       saveUserAndEnter(entity);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   ToastUtils.show(activity, "登录失败，请联系管理员");
                               }
                           })
                           .subscribe());
    }

    private void saveUserAndEnter(UserEntity userEntity) {
        // The old session is cleared before anything is written, so the writes that follow are not
        // undone by the clear.
        UserSessions.clearSession(this);
        // save username for later auto filling
        PreferencesUtils.put(this, "userName", mobile);
        PreferencesUtils.put(this, "password", null);
        // The user and hospital id are stored only when present, and hospitalId only when
        // non-empty. Navigation still happens when getUser is null.
        if (userEntity.getUser() !=null ){
            UserSessions.saveUser(this, userEntity);

            if(!TextUtils.isEmpty(userEntity.getUser().getHospitalId())){
                PreferencesUtils.put(this, "hospitalId", userEntity.getUser().getHospitalId());
            }
        }
        // Unlike LoginActivity, no push channel is bound here before entering the main screen.
        JumpUtils.from(this).to(MainActivity.class).finishSelf(true).go();
    }

    private Map<String, String> buildRegisterParams() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("trueName", trueName);
        params.put("password", password);
        params.put("code", code);

        return ParamsUtils.wrap(params);
    }

    /**
     * The user name key is filled from mobile, so the login name is the phone number entered at
     * registration.
     */
    private Map<String, String> buildLoginParams() {
        Map<String, String> params = new HashMap<>();
        params.put("j_username", mobile);
        params.put("j_password", password);

        return ParamsUtils.wrap(params);
    }

    /**
     * Same countdown as the other code screens: onTick disables the button and shows the whole
     * seconds left, and onFinish restores it with a resend label.
     */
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
            sendCodeButton.setClickable(false);
            // Integer division truncates, so 1500 ms left shows 1 and the final sub-second tick
            // shows 0.
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

    }

}
