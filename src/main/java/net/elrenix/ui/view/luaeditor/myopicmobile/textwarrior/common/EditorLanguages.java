/*
 * Holds one shared Lua language for the editor: a set of reserved words that answers highlighting
 * lookups, and one sorted array of those words plus common global names that serves completion.
 * The private constructor builds both from two word lists, and callers reach the single instance
 * through getLuaLanguage.
 */
package net.elrenix.ui.view.luaeditor.myopicmobile.textwarrior.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** A language of the editor: the keywords it highlights and the words it completes. */
public class EditorLanguages {

    /**
     * The first list holds twenty-two reserved words and the second seventeen global names, so
     * isKeyword answers false for names such as "print".
     */
    private static final EditorLanguages LUA = new EditorLanguages(
            new String[]{"and", "break", "do", "else", "elseif", "end", "false", "for", "function", "goto", "if", "in",
                    "local", "nil", "not", "or", "repeat", "return", "then", "true", "until", "while"},
            new String[]{"activity", "import", "print", "require", "pairs", "ipairs", "tostring", "tonumber", "type",
                    "string", "table", "math", "luajava", "loadstring", "pcall", "error", "setmetatable"});

    private final Set<String> keywords;
    private final String[] words;

    private EditorLanguages(String[] keywords, String[] names) {
        this.keywords = new HashSet<>(Arrays.asList(keywords));
        this.words = new String[keywords.length + names.length];
        System.arraycopy(keywords, 0, words, 0, keywords.length);
        System.arraycopy(names, 0, words, keywords.length, names.length);
        // Sorting merges both lists into one ordered array, so "activity" comes before "and".
        Arrays.sort(words);
    }

    public static EditorLanguages getLuaLanguage() {
        return LUA;
    }

    public boolean isKeyword(String word) {
        return keywords.contains(word);
    }

    /**
     * Returns the backing array itself, so a caller that writes to it changes the completions of
     * every caller of the shared instance.
     */
    public String[] getWords() {
        return words;
    }
}
