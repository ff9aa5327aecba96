/*
 * Checks whole strings against fixed patterns. A user name is 3 to 16 ASCII letters, digits or
 * underscores. An email needs an @ and must end in a dot followed by two or more letters.
 */
package net.elrenix.ui.input;

import java.util.regex.Pattern;

public class InputValidator {

    private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public static boolean isValidUsername(String username) {
        return USERNAME.matcher(username).matches();
    }

    public static boolean isValidEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
