package net.elrenix.code.assist.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The cursor position of each file, kept across restarts. */
public class EditorCursorCache {

    private final SharedPreferences preferences;

    public EditorCursorCache(Activity activity) {
        preferences = activity.getSharedPreferences("editor_cursor", Context.MODE_PRIVATE);
    }

    /** The saved position, or -1. */
    public int getCursor(String path) {
        return preferences.getInt(path, -1);
    }

    public void saveCursor(String path, int cursor) {
        preferences.edit().putInt(path, cursor).apply();
    }
}
