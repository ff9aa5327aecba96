/*
 * Stand-in for the Application class of the AndroLua runtime, which no registry serves: the app's
 * Application, and its shared data kept across restarts in the default SharedPreferences.
 */
package com.androlua;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class LuaApplication extends Application {

    private static LuaApplication instance;

    public static LuaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Object getSharedData(String key, Object defaultValue) {
        Object value = preferences().getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public void setSharedData(String key, Object value) {
        SharedPreferences.Editor editor = preferences().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
