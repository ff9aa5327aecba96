/*
 * Groups code examples by module name, keeping only the modules that have examples, in the order
 * the modules are given.
 */
package net.elrenix.code.assist.helper;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.List;

import net.elrenix.editor.bean.ModuleConfigBean;

public class ClassSuggestionFinder {

    /** Each module's name to its code examples, for the modules that have any. */
    public static LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> loadExamples(Activity activity, List<ModuleConfigBean> modules) {
        LinkedHashMap<String, List<ModuleConfigBean.ExampleListBean>> examples = new LinkedHashMap<>();
        for (ModuleConfigBean module : modules) {
            if (!module.examples.isEmpty()) {
                // A repeated module name replaces the earlier examples but keeps the position
                // where that name was first added.
                examples.put(module.name, module.examples);
            }
        }
        return examples;
    }
}
