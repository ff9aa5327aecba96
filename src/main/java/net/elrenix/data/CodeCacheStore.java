/*
 * Keeps local history in one SQLite table. save inserts a new row on every call, so a file gathers
 * many snapshots, and list reads them back by name. Rows are stored under the absolute path, so
 * list must be given the path in that same form.
 */
package net.elrenix.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.androlua.LuaApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Snapshots of the files being edited (local history), in SQLite, under DataUtil.getHistoryName. */
public class CodeCacheStore extends SQLiteOpenHelper {

    /**
     * 1024 * 1024 = 1,048,576 bytes; isCacheable also rejects a directory or a missing file,
     * whatever its size.
     */
    private static final long MAX_SIZE = 1024 * 1024;

    public CodeCacheStore() {
        super(LuaApplication.getInstance(), "code_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, time INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Files of up to 1 MiB are kept. */
    public boolean isCacheable(File file) {
        return file.isFile() && file.length() <= MAX_SIZE;
    }

    public void save(File file, String content) {
        ContentValues values = new ContentValues();
        values.put("name", DataUtil.getHistoryName(file.getAbsolutePath()));
        values.put("time", System.currentTimeMillis());
        values.put("content", content);
        getWritableDatabase().insert("history", null, values);
    }

    /** The snapshots kept under the name, newest first: {time in ms, content}. */
    public List<Object[]> list(String name) {
        List<Object[]> snapshots = new ArrayList<>();
        // Ordering by the autoincrement _id rather than by time keeps insertion order even if the
        // device clock moved backwards.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT time, content FROM history WHERE name = ? ORDER BY _id DESC", new String[]{name})) {
            while (cursor.moveToNext()) {
                snapshots.add(new Object[]{cursor.getLong(0), cursor.getString(1)});
            }
        }
        return snapshots;
    }
}
