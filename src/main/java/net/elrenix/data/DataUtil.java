package net.elrenix.data;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elrenix.editor.ui.activity.uiselector.UITemplate;

public class DataUtil {

    /** What the template picker keeps of a template: its folder, which names it. */
    public static String getTemplateData(UITemplate template) {
        return template.getDir();
    }

    /** The value, or the fallback when it is null. */
    public static Object orDefault(Object value, Object fallback) {
        return value != null ? value : fallback;
    }

    /** The name a file's local history is kept under: its absolute path. */
    public static String getHistoryName(String path) {
        return new File(path).getAbsolutePath();
    }

    public static List<String> toList(String[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
