/*
 * Attaches live checks to text input layouts. Each bind method pairs a rule with an error string.
 * After every change to the field's text, the layout's error is set to that string, or cleared
 * when the rule holds.
 */
package net.elrenix.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import java.util.function.Predicate;

import net.elrenix.core.R;

/** Checks a layout's field as the user types: shows the error while the text breaks the rule. */
public class TextInputHelper {

    public static void bindUsernameLayout(TextInputLayout layout) {
        bind(layout, InputValidator::isValidUsername, R.string.error_username);
    }

    public static void bindEmailLayout(TextInputLayout layout) {
        bind(layout, InputValidator::isValidEmail, R.string.error_email);
    }

    public static void bindPasswordLayout(TextInputLayout layout) {
        // Only the length is checked, 6 to 16 characters inclusive: "abcde" fails and "abcdef"
        // passes.
        bind(layout, s -> s.length() >= 6 && s.length() <= 16, R.string.error_password);
    }

    private static void bind(TextInputLayout layout, Predicate<String> rule, int error) {
        // The layout must already hold its EditText. The check runs only on later changes, not on
        // the text already there.
        layout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                layout.setError(rule.test(s.toString()) ? null : layout.getContext().getString(error));
            }
        });
    }
}
