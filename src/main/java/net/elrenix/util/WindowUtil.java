/*
 * Opens the soft keyboard for a text field by focusing it, asking the window to show the input
 * method, and requesting it from the input method service.
 */
package net.elrenix.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class WindowUtil {

    /** Focuses the field and opens the keyboard for it. */
    public static void showSoftInput(Context context, Window window, EditText editText) {
        // Focus comes first, because the input method service shows the keyboard only for the
        // focused view.
        editText.requestFocus();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
