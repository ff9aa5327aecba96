/*
 * Reads a project's config file into a list of module beans, each holding its examples. load
 * parses the whole file as UTF-8 JSON in one pass and fills the Config of a new ProjectInfo.
 * getConfig then returns that same list object, and callers may change it.
 */
package net.elrenix.project;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.elrenix.editor.bean.ModuleConfigBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A project, read from its config file (project.json):
 * {"modules": [{"name": "...", "examples": [{"name": "...", "content": "..."}]}]}
 */
public class ProjectInfo {

    private final Config config = new Config();

    public static ProjectInfo load(File configFile) throws IOException, JSONException {
        ProjectInfo project = new ProjectInfo();
        // An IOException from reading or a JSONException from parsing goes to the caller, and no
        // partial project is returned.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        // A missing modules or examples array gives an empty list. A module or example without a
        // name, or an example without content, makes getString throw.
        JSONArray modules = json.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            ModuleConfigBean module = new ModuleConfigBean();
            module.name = modules.getJSONObject(i).getString("name");
            JSONArray examples = modules.getJSONObject(i).optJSONArray("examples");
            for (int j = 0; examples != null && j < examples.length(); j++) {
                ModuleConfigBean.ExampleListBean example = new ModuleConfigBean.ExampleListBean();
                example.name = examples.getJSONObject(j).getString("name");
                example.content = examples.getJSONObject(j).getString("content");
                module.examples.add(example);
            }
            project.config.modules.add(module);
        }
        return project;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {
        private final List<ModuleConfigBean> modules = new ArrayList<>();

        public List<ModuleConfigBean> getModules() {
            return modules;
        }
    }
}
