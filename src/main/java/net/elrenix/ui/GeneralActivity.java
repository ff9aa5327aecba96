/*
 * Hosts one of several pages, chosen by the int extra general_type that start and
 * startWithArguments put into the intent along with any arguments. onCreate sets the toolbar title
 * for the chosen page. It then either builds a list itself or places a fragment into the
 * parentRelative container. Any other type leaves the page empty.
 */
package net.elrenix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.BaseActivity;
import net.elrenix.core.R;
import net.elrenix.data.CodeCacheStore;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.util.ToastUtil;

/** A page of its own: 7 a file's local history, 8 the project config in the editor, 9 the editor settings. */
public class GeneralActivity extends BaseActivity {

    public static void start(Activity activity, int type) {
        startWithArguments(activity, type, new Bundle());
    }

    public static void startWithArguments(Context context, int type, Bundle arguments) {
        // The arguments are copied into the extras before general_type is put, so a general_type
        // key inside the arguments is overwritten.
        context.startActivity(new Intent(context, GeneralActivity.class).putExtras(arguments).putExtra("general_type", type));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_bottom_navigation_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        int type = getIntent().getIntExtra("general_type", 0);
        if (type == 7) {
            toolbar.setTitle(R.string.local_history);
            CodeCacheStore store = new CodeCacheStore();
            List<String> rows = new ArrayList<>();
            // Each snapshot is read as [time in milliseconds, text]. The cast requires the first
            // item to be a Long, and the text is shown on the line below the formatted time.
            for (Object[] snapshot : store.list(getIntent().getStringExtra("local_history_name_key"))) {
                rows.add(DateFormat.format("yyyy-MM-dd HH:mm:ss", (Long) snapshot[0]) + "\n" + snapshot[1]);
            }
            // The store is closed as soon as the rows have been copied out, before the list is
            // built.
            store.close();
            ListView list = new ListView(this);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            this.<android.view.ViewGroup>findViewById(R.id.parentRelative).addView(list);
        } else if (type == 8) {
            String config = getIntent().getStringExtra("config_path");
            // There is no config path when ConfigPathResolver found no project.json. In that case
            // the page closes with a message instead of opening an editor.
            if (config == null) {
                ToastUtil.showMessage(this, R.string.config_missing);
                finish();
                return;
            }
            toolbar.setTitle(R.string.project_config);
            show(LuaEditorFragmentEditor.newInstance(config, false));
        } else if (type == 9) {
            toolbar.setTitle(R.string.editor_settings);
            show(new SettingsFragment());
        }
    }

    private void show(Fragment fragment) {
        // replace removes any fragment already in parentRelative, so the page holds one fragment
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.parentRelative, fragment).commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.editor_settings, rootKey);
        }
    }
}
