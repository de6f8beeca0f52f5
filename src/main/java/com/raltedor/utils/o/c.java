/*
 * Sets a TextView's text through TextViewUtils, which shows a null text as empty.
 */
package com.raltedor.utils.o;

import android.widget.TextView;

import com.raltedor.utils.tools.TextViewUtils;

/** Short name kept for callers; forwards to {@link TextViewUtils}. */
public final class c {

    private c() {
    }

    public static void a(TextView textView, CharSequence text) {
        TextViewUtils.setText(textView, text);
    }
}
