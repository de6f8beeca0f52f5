/*
 * Stores the logged-in user's fields in preferences, wipes them on logout, checks phone input and
 * sends the user back to the login screen. saveUser and clearSession share one key set, so
 * USER_KEYS must list the same keys saveUser writes, or a logout leaves old values behind.
 */
package com.sydaria.omc.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raltedor.utils.prefs.PreferencesUtils;
import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.LoginTypeActivity;
import com.sydaria.omc.model.UserEntity;

/**
 * The logged-in user kept in preferences.
 */
public class UserSessions {

    private static final String[] USER_KEYS = {"userId", "trueName", "nickName", "userHeader", "hospitalId"};

    public static void saveUser(Context context, UserEntity entity) {
        // A missing entity or user leaves any saved session unchanged rather than clearing it.
        if (entity == null || entity.getUser() == null) {
            return;
        }
        UserEntity.User user = entity.getUser();
        PreferencesUtils.put(context, "userId", user.getUserId());
        PreferencesUtils.put(context, "trueName", user.getTrueName());
        PreferencesUtils.put(context, "nickName", user.getNickName());
        PreferencesUtils.put(context, "userHeader", user.getUserHeader());
        PreferencesUtils.put(context, "hospitalId", user.getHospitalId());
    }

    /** Forgets the user and the saved password (a null value removes the key). */
    public static void clearSession(Context context) {
        for (String key : USER_KEYS) {
            PreferencesUtils.put(context, key, null);
        }
        PreferencesUtils.put(context, "password", null);
    }

    /** 11 digits starting with 1; otherwise shows a toast and is false. */
    public static boolean isPhoneNumber(Context context, String phone) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits, so spaces, a
        // country prefix or a twelfth digit fail.
        if (phone != null && phone.matches("1\\d{10}")) {
            return true;
        }
        ToastUtils.show(context, "请输入正确的手机号");
        return false;
    }

    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginTypeActivity.class);
        // Clearing the task removes every screen below the login screen, so back leaves the app
        // instead of returning to a logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
