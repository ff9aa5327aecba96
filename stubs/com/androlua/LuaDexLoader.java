/*
 * Stand-in for the AndroLua runtime's loader of a script's dex and jar libraries, which no
 * registry serves: what LuaRunner hands out. The app's scripts load no libraries of their own.
 */
package com.androlua;

public class LuaDexLoader {
}
