/*
 * Stand-in for the AndroLua runtime's loader of a script's dex and jar libraries, which no
 * registry serves: what LuaRunner hands out. The app's scripts load no libraries of their own.
 */
package com.androlua;

import android.content.Context;

public class LuaDexLoader {

    private final Context context;

    public LuaDexLoader(Context context) {
        this.context = context;
    }
}
