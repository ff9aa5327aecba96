/*
 * Hosts the Lua editor fragment for one file within its project. onCreate starts a Lua runtime and
 * loads the project config found for the file into the shared EditorViewModel. It then adds the
 * editor fragment, ties the tab strip to the view model's tab names and opens the file. The
 * fragment calls back through the host methods to show or enable the tabs, read settings and run a
 * script in FusionActivity.
 */
package net.elrenix.editor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import java.io.File;

import net.elrenix.BaseActivity;
import net.elrenix.code.lua.LuaSupportProvider;
import net.elrenix.code.viewmodel.EditorViewModel;
import net.elrenix.core.FusionActivity;
import net.elrenix.core.LuaRunner;
import net.elrenix.core.R;
import net.elrenix.core.ui.indicator.IndicatorController;
import net.elrenix.editor.ui.fragment.EditorBaseFragment;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.editor.ui.fragment.settings.config.ConfigPathResolver;
import net.elrenix.project.ProjectInfo;
import net.elrenix.util.ToastUtil;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** Opens a file as part of its project (the nearest project.json above it) in the full editor. */
public class ProjectEditorActivity extends BaseActivity implements EditorBaseFragment.EditorHost, LuaSupportProvider {

    private LuaRunner luaRunner;
    private MagicIndicator tabs;
    private LuaEditorFragmentEditor editor;

    public static Intent createIntent(Context context, File file) {
        return new Intent(context, ProjectEditorActivity.class).putExtra("file_path", file.getAbsolutePath());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_bottom_navigation_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabs = findViewById(R.id.magic_indicator);
        luaRunner = new LuaRunner(this);
        luaRunner.initialize();
        // Needs the file_path extra that createIntent sets.
        File file = new File(getIntent().getStringExtra("file_path"));
        EditorViewModel viewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        File config = ConfigPathResolver.findConfig(file.getPath());
        try {
            // When no config is found, the project stays unset; a load failure is shown as a toast
            // and the editor still opens.
            if (config != null) viewModel.getProject().setValue(ProjectInfo.load(config));
        } catch (Exception e) {
            ToastUtil.show(this, e.toString());
        }
        editor = LuaEditorFragmentEditor.newInstance(file.getAbsolutePath(), true);
        getSupportFragmentManager().beginTransaction().replace(R.id.parentRelative, editor).commit();
        // the tabs follow the editor's open files
        viewModel.getTabNames().observe(this, names -> editor.bindIndicator(new IndicatorController(tabs, names), names));
        // Gives the editor an empty tab controller at once, before any tab names arrive.
        editor.bindIndicator(new IndicatorController(tabs, new String[0]), new String[0]);
        // after the fragment has its view
        toolbar.post(() -> editor.openFile(file));
    }

    @Override
    public void setTabsVisible(boolean visible) {
        tabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTabsEnabled(boolean enabled) {
        // Disabled tab views stop receiving taps, so their click listeners do not fire.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public SharedPreferences getEditorSettings() {
        // The editor's settings are the app's default shared preferences.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void runFile(String path) {
        // The script runs in a new screen with its own Lua runtime, not in this activity's
        // runtime.
        startActivity(FusionActivity.getLuaIntent(this, new File(path)));
    }

    @Override
    public LuaRunner getLuaSupport() {
        return luaRunner;
    }
}
