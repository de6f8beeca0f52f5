/*
 * Builds a dial intent for "tel:" plus the number and starts it; when no app can handle it, a
 * toast shows the number instead.
 */
package com.sydaria.omc.business;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone call helper.
 */
public class ToastUtils {

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a context that is not an activity needs a new task, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            com.raltedor.utils.tools.ToastUtils.show(context, "无法拨打电话：" + number);
        }
    }
}
