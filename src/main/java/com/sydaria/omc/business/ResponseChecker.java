/*
 * Decides whether a server answer counts as success: null is a failure, an answer whose isSuccess
 * is true passes, and any other answer is a failure whose non-empty getRoot text is toasted. init
 * must run first, or failures are reported without a toast.
 */
package com.sydaria.omc.business;

import android.content.Context;
import android.text.TextUtils;

import com.raltedor.utils.tools.ToastUtils;
import com.sydaria.omc.model.RootEntity;

/**
 * Checks a server answer; a failed answer's message is shown in a toast through the application
 * context kept by init.
 */
public class ResponseChecker {

    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context rather than the one passed in keeps this static field
        // from holding on to an activity.
        appContext = context.getApplicationContext();
    }

    public static boolean isSuccess(RootEntity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.isSuccess()) {
            return true;
        }
        if (appContext != null && !TextUtils.isEmpty(entity.getRoot())) {
            ToastUtils.show(appContext, entity.getRoot());
        }
        return false;
    }
}
