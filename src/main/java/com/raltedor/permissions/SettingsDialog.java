/*
 * Builds and shows an alert dialog that explains why a permission is needed and can send the user
 * to this app's page in system settings. The Builder collects the host, the rationale, optional
 * texts and a request code. build only keeps a reference to the Builder, so show reads those
 * values when it runs. Because the settings screen is started for result with that code, the host
 * learns in onActivityResult that the user came back and can check the permissions again.
 */
package com.raltedor.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

/**
 * Explains a permanently denied permission; the positive button opens the app's system settings
 * for result, so the host sees {@code requestCode} in onActivityResult.
 */
public class SettingsDialog {

    private final Builder builder;

    private SettingsDialog(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        final Object host = builder.host;
        // A Fragment contributes its Activity, so it must be attached when show runs; any other
        // host is cast to Context.
        final Context context = host instanceof Fragment ? ((Fragment) host).getActivity() : (Context) host;
        new AlertDialog.Builder(context)
                .setTitle(builder.title != null ? builder.title : "需要权限")
                .setMessage(builder.rationale)
                .setCancelable(false)
                .setPositiveButton(builder.positiveButton != null ? builder.positiveButton : "去设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A package URI with this app's package name opens its details
                                // page in system settings.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", context.getPackageName(), null));
                                // Starting from the Fragment itself delivers onActivityResult to
                                // that Fragment.
                                if (host instanceof Fragment) {
                                    ((Fragment) host).startActivityForResult(intent, builder.requestCode);
                                } else {
                                    ((Activity) host).startActivityForResult(intent, builder.requestCode);
                                }
                            }
                        })
                .setNegativeButton(builder.negativeButton != null ? builder.negativeButton : "取消",
                        builder.negativeListener)
                .show();
    }

    public static class Builder {
        private final Object host;
        private final String rationale;
        private String title;
        private String positiveButton;
        private String negativeButton;
        /**
         * May stay null; the negative button then just closes the dialog.
         */
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Stays 0 when setRequestCode is not called.
         */
        private int requestCode;

        /** host: an Activity or a support Fragment. */
        public Builder(Object host, String rationale) {
            this.host = host;
            this.rationale = rationale;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            this.positiveButton = text;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButton = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SettingsDialog build() {
            return new SettingsDialog(this);
        }
    }
}
