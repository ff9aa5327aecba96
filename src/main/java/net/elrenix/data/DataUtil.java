package net.elrenix.data;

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
}
