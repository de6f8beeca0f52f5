/*
 * Finishes the given activity when a dialog is cancelled or any of its buttons is pressed, since
 * the button index is ignored, so one instance can be registered as both listeners.
 */
package com.sydaria.omc.zxing.android;

import android.app.Activity;
import android.content.DialogInterface;

/** Dialog listener that closes the activity on a button press or on cancel. */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activityToFinish.finish();
    }
}
