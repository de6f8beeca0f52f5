/*
 * Reads an EditText's input without surrounding whitespace, and sets its text with the cursor
 * placed at the end.
 */
package com.raltedor.utils.tools;

import android.widget.EditText;

public final class EditTextUtils {

    private EditTextUtils() {
    }

    /** The input, trimmed. */
    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /** Sets the text and puts the cursor after it. */
    public static void setText(EditText editText, CharSequence text) {
        editText.setText(text == null ? "" : text);
        // The selection uses the new length, so a null text puts the cursor at position 0.
        editText.setSelection(editText.length());
    }
}
