/*
 * Signs a user in with phone and password, then registers the push channel before opening the main
 * screen. onCreate prefills the inputs from preferences. The login click checks that both fields
 * are filled and that the phone is well formed, then posts the credentials. An accepted response
 * stores the user name, session and hospital id, and then the channel request runs; both its
 * success and its failure open MainActivity and finish this screen. Back and the toolbar's left
 * button go to LoginTypeActivity instead of just closing, and a child result of 771 also jumps to
 * the main screen.
 */
package com.sydaria.omc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.retrofit2.params.ParamsUtils;
import com.raltedor.retrofit2.rx.RequestCallback;
import com.raltedor.retrofit2.rx.RxRequest;
import com.raltedor.utils.jump.JumpUtils;
import com.raltedor.utils.keyboard.KeyboardUtils;
import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.EditTextUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.LoginTypeActivity;
import com.sydaria.omc.R;
import com.sydaria.omc.activities.home.MainActivity;
import com.sydaria.omc.api.AccountApi;
import com.sydaria.omc.base.BaseActivity;
import com.sydaria.omc.business.ResponseChecker;
import com.sydaria.omc.business.UserSessions;
import com.sydaria.omc.model.RootEntity;
import com.sydaria.omc.model.UserEntity;
import com.sydaria.omc.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.login_phone) private EditText phoneInput;
    @InjectView(R.id.login_password) private EditText passwordInput;

    /**
     * Captured by onLoginClick and read by buildLoginParams and onLoginSucceeded after the request
     * returns.
     */
    private String username;
    private String password;
    private AccountApi apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitleContent(R.string.login_title);
        apiService = netHelper.create(AccountApi.class);

        // Runs after the API is created but needs only the injected inputs and preferences.
        restoreSavedCredentials();
    }

    @Override
    protected void onLeftButtonClick() {
        // Back navigation is redirected to LoginTypeActivity and this activity is finished, so it
        // does not stay on the stack.
        JumpUtils.from(this).to(LoginTypeActivity.class).finishSelf(true).go();
    }

    @Override
    public void onBackPressed() {
        JumpUtils.from(this).to(LoginTypeActivity.class).finishSelf(true).go();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, so coming back from ForgotPasswordActivity counts as another
        // login view.
        MobclickAgent.onEvent(this, "LoginCount", AppUtils.getEventLabel(this));
        MobclickAgent.onPageStart("LoginCount");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started; the two must stay paired.
        MobclickAgent.onPageEnd("LoginCount");
        MobclickAgent.onPause(this);
    }

    private void restoreSavedCredentials() {
        String savedUsername = PreferencesUtils.getString(this, "userName");
        String savedPassword = PreferencesUtils.getString(this, "password");
        // A field is filled only when its stored value is non-empty, so a missing or empty key
        // leaves the layout's default text.
        if (!TextUtils.isEmpty(savedUsername))
            EditTextUtils.setText(phoneInput, savedUsername);
        if (!TextUtils.isEmpty(savedPassword))
            EditTextUtils.setText(passwordInput, savedPassword);
    }

    @OnClick(R.id.forgot_password)
    private void onForgotPasswordClick(View view) {
        JumpUtils.from(this)
         .to(ForgotPasswordActivity.class)
         .go();
    }

    @OnClick(R.id.loginBtn)
    private void onLoginClick(View view) {
        // The keyboard is hidden before reading the inputs, so it is gone even when validation
        // fails.
        KeyboardUtils.hideSoftInput(this, getWindow()
                    .getDecorView());
        username = EditTextUtils.getText(phoneInput);
        password = EditTextUtils.getText(passwordInput);
        // An empty field shows the login_empty toast. A false result from
        // UserSessions.isPhoneNumber ends here with no toast from this method.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            if (UserSessions.isPhoneNumber(this, username)) {
                login();
            }
        } else
            ToastUtils.show(this, R.string.login_empty);
    }

    private void login() {
        // A response that ResponseChecker rejects ends silently in this callback; only a transport
        // error shows the failure toast.
        addSubscription(RxRequest.Builder.of(apiService.login(buildLoginParams()))
                .callback(new RequestCallback<UserEntity>() {
                    @Override
                    public void onSuccess(UserEntity entity) {
                        if (ResponseChecker.isSuccess(entity))
                            onLoginSucceeded(entity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(activity, "登录失败，请联系管理员");
                    }
                })
                .subscribe());
    }

    /**
     * Runs only after ResponseChecker accepted the login, so the stored user name always belongs
     * to a successful sign-in.
     */
    private void onLoginSucceeded(UserEntity entity) {
        // save username for later auto filling
        PreferencesUtils.put(this, "userName", username);
        PreferencesUtils.put(this, "password", null);

        // The session and hospital id are saved only when a user object came back, and hospitalId
        // only when it is non-empty, so a stored value is never replaced by an empty one.
        // bindChannelAndEnter runs either way.
        if (entity.getUser() !=null ){
            UserSessions.saveUser(this, entity);

            if(!TextUtils.isEmpty(entity.getUser().getHospitalId())){
                PreferencesUtils.put(this, "hospitalId", entity.getUser().getHospitalId());
            }
        }

        bindChannelAndEnter();
    }

    private Map<String, String> buildLoginParams() {
        Map<String, String> params = new HashMap<>();
        params.put("j_username", username);
        params.put("j_password", password);

        return ParamsUtils.wrap(params);
    }

    private void bindChannelAndEnter() {
        // Both outcomes navigate identically and the response body is ignored, so a failed channel
        // bind never blocks entry.
        addSubscription(RxRequest.Builder.of(apiService.setChannelId(buildChannelParams()))
                              .callback(new RequestCallback<RootEntity>() {
                                  @Override
                                  public void onSuccess(RootEntity entity) {
                                      JumpUtils.from(activity).to(MainActivity.class).finishSelf(true).go();
                                  }

                                  @Override
                                  public void onError(Throwable e) {
                                      JumpUtils.from(activity).to(MainActivity.class).finishSelf(true).go();
                                  }
                              })
                              .subscribe());
    }

    private Map<String, String> buildChannelParams() {
        String channelId = PreferencesUtils.getString(this, "channelId");
        Map<String, String> params = new HashMap<>();
        // An empty stored channelId is replaced by a fixed text, so the channelId key is always
        // present in the request.
        if (TextUtils.isEmpty(channelId)) {
            params.put("channelId", "unknow bind fail");
        } else {
            params.put("channelId", channelId);
        }
        params.put("appid", "YOUR_PUSH_APP_ID");
        params.put("apikey", "YOUR_PUSH_API_KEY");
        params.put("deviceType", "3");
        // userId is read from preferences at call time, so it reflects whatever was stored there
        // when the channel request is built.
        params.put("userId", PreferencesUtils.getString(this, "userId"));


        return ParamsUtils.wrap(params);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 771 is acted on; 772, which the password screens return, and any other code leave
        // the login screen open.
        if (resultCode == 771) {
            JumpUtils.from(activity).to(MainActivity.class).finishSelf(true).go();
        }
    }
}
