/*
 * When the script file is missing, the user gets a toast naming the tool and nothing starts.
 * Otherwise the Lua intent for the script carries the folder path as the single element of
 * lua_args.
 */
package net.elrenix.project;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import net.elrenix.common.storage.WorkspaceDirs;
import net.elrenix.core.FusionActivity;
import net.elrenix.core.R;
import net.elrenix.util.ToastUtil;

/** Runs a tool of the workspace: the script tools/NAME.lua, with the folder as its argument. */
public class ToolLauncher {

    public static void launch(Activity activity, String dirPath, String name) {
        File script = new File(WorkspaceDirs.getRootDir(activity), "tools/" + name + ".lua");
        if (!script.isFile()) {
            ToastUtil.showText(activity, activity.getString(R.string.tool_missing, name));
            return;
        }
        Intent intent = FusionActivity.getLuaIntent(activity, script);
        intent.putExtra("lua_args", new String[]{dirPath});
        activity.startActivity(intent);
    }
}
