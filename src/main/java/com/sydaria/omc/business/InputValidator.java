/*
 * Returns whether form input passes, checking the fields in a fixed order and stopping at the
 * first problem.
 */
package com.sydaria.omc.business;

import android.content.Context;
import android.text.TextUtils;

import com.raltedor.utils.tools.ToastUtils;

/**
 * Checks of the register / password forms; the first problem found is shown in a toast.
 */
public class InputValidator {

    public static boolean validatePhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "手机号不能为空");
            return false;
        }
        // A non-empty number is judged by UserSessions.isPhoneNumber alone, with no toast shown
        // from here.
        return UserSessions.isPhoneNumber(context, phone);
    }

    public static boolean validatePassword(Context context, String code, String password, String confirm) {
        String problem = null;
        // The checks run code, then length (at least 6), then match. For example, code "1234" with
        // password "abc12" fails on length, and a null confirm counts as a mismatch.
        if (TextUtils.isEmpty(code)) {
            problem = "验证码不能为空";
        } else if (TextUtils.isEmpty(password) || password.length() < 6) {
            problem = "密码不能少于6位";
        } else if (!password.equals(confirm)) {
            problem = "两次输入的密码不一致";
        }
        if (problem != null) {
            ToastUtils.show(context, problem);
        }
        return problem == null;
    }
}
