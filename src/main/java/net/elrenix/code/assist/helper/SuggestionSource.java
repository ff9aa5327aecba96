package net.elrenix.code.assist.helper;

public class SuggestionSource {

    /** The suggestion bar's symbols and words, before any class names. */
    public static String[] getDefaultSuggestions() {
        return new String[]{"(", ")", "\"", "=", ".", ":", ",", "{", "}", "[", "]", "..", "local", "function", "end", "then", "return"};
    }
}
