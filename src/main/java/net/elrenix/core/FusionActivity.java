/*
 * Opens a Lua script as its own screen: getLuaIntent packs the script's path, and onCreate builds
 * and initializes a runtime and runs the script with any lua_args. When the script logged an
 * error, the newest error's message replaces the screen's content as plain text.
 */
package net.elrenix.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.List;

import net.elrenix.code.lua.LuaSupportProvider;

/** Runs a Lua script file as its own screen: the script's `activity`. */
public class FusionActivity extends AppCompatActivity implements LuaSupportProvider {

    private LuaRunner luaRunner;

    public static Intent getLuaIntent(Context context, File file) {
        Intent intent = new Intent(context, FusionActivity.class);
        intent.putExtra("lua_path", file.getAbsolutePath());
        return intent;
    }

    @Override
    public LuaRunner getLuaSupport() {
        return luaRunner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        luaRunner = new LuaRunner(this);
        luaRunner.initialize();
        String[] args = getIntent().getStringArrayExtra("lua_args");
        // The error log is app-wide and keeps older errors, so only growth past this count means
        // this script failed; for example, 2 entries before and 3 after shows the entry at index
        // 2.
        int before = ErrorLogManager.getInstance().getErrors().size();
        luaRunner.loadScript(getIntent().getStringExtra("lua_path"), args != null ? args : new Object[0]);
        List<ErrorLogManager.ErrorLogEntry> errors = ErrorLogManager.getInstance().getErrors();
        if (errors.size() > before) {
            TextView error = new TextView(this);
            error.setPadding(32, 32, 32, 32);
            error.setText(errors.get(errors.size() - 1).message);
            setContentView(error);
        }
    }
}
