/*
 * Sets a TextView's text, replacing null with an empty string.
 */
package com.raltedor.utils.tools;

import android.widget.TextView;

public final class TextViewUtils {

    private TextViewUtils() {
    }

    /** A null text shows as empty. */
    public static void setText(TextView textView, CharSequence text) {
        textView.setText(text == null ? "" : text);
    }
}
