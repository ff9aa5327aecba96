package net.elrenix.editor.ui.fragment.settings.config;

import android.os.Bundle;

import java.io.File;

/** Finds the config file (project.json) of the project a file belongs to. */
public class ConfigPathResolver {

    public static final String CONFIG_NAME = "project.json";

    /** The config file in the file's folder or the nearest folder above it, or null. */
    public static File findConfig(String path) {
        for (File dir = new File(path).getAbsoluteFile().getParentFile(); dir != null; dir = dir.getParentFile()) {
            if (new File(dir, CONFIG_NAME).isFile()) {
                return new File(dir, CONFIG_NAME);
            }
        }
        return null;
    }

    /** The arguments of the config page: the path of the file's project config. */
    public static Bundle createArguments(String path) {
        Bundle bundle = new Bundle();
        File config = findConfig(path);
        if (config != null) {
            bundle.putString("config_path", config.getAbsolutePath());
        }
        return bundle;
    }
}
