package net.elrenix.common.storage;

import android.content.Context;

import java.io.File;

public class WorkspaceDirs {

    /** The workspace folder: the user's projects and tools. */
    public static File getRootDir(Context context) {
        File dir = new File(context.getFilesDir(), "workspace");
        dir.mkdirs();
        return dir;
    }
}
