package net.elrenix.editor.bean;

import java.util.ArrayList;
import java.util.List;

/** A module of a project's config: its name and its code examples. */
public class ModuleConfigBean {
    public String name;
    public List<ExampleListBean> examples = new ArrayList<>();

    public static class ExampleListBean {
        public String name;
        public String content;
    }
}
