/*
 * Loads a Lua script file into a LuaEditorFragmentEditor created with debug options, and its menu
 * action saves the text and runs it through FusionActivity. The file path only arrives through an
 * ACTION_EDIT intent, and the activity finishes if no path is given. The script file is deleted
 * when the activity is destroyed for good.
 */
package net.elrenix.ui.fragment.manual;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.io.File;

import net.elrenix.BaseActivity;
import net.elrenix.core.FusionActivity;
import net.elrenix.core.R;
import net.elrenix.core.util.FileUtil;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.util.ToastUtil;

public class LuaDebugActivity extends BaseActivity {

    public static Intent createIntent(Context context, File file) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.putExtra("file_path", file.getAbsolutePath());
        i.setClass(context, LuaDebugActivity.class);
        return i;
    }

    private File file;

    private LuaEditorFragmentEditor editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_bottom_navigation_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set before the intent is checked, so it appears even when no file is
        // loaded.
        toolbar.setTitle(R.string.tryRun);
        file = null;
        Intent intent = getIntent();
        // Without an action, onCreate returns here: no file is set and no fragment is attached.
        if (intent.getAction() == null) {
            return;
        } else {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_EDIT)) {
                String filePath = intent.getStringExtra("file_path");
                if (filePath != null)
                    file = new File(filePath);
            }
        }
        if (file == null) {
            finish();
            return;
        }
        editorFragment = LuaEditorFragmentEditor.newInstanceWithDebug(file.getAbsolutePath(), true, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.parentRelative, editorFragment).commit();
        // openFile is deferred by posting to the toolbar instead of being called right after
        // commit(), which only schedules the transaction.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                editorFragment.openFile(file);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Unlike the text editor, the run action is added on every launch, not only when started
        // for a result.
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_menu_24dp);
        if (icon != null) {
            icon.setTint(ContextCompat.getColor(this, R.color.g_blue));
        }
        menu.add(0, R.id.aligned, 0, R.string.go_normal).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The debug script is a temporary file, kept while the activity is recreated
        if (!isChangingConfigurations()&&file!=null&&file.exists()){
            file.delete();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.aligned) {
            try {
                // The editor text is saved before launching, so the run uses the current edits.
                // The activity stays open, which keeps the file in place until onDestroy.
                FileUtil.write(file, editorFragment.getEditor().getText().toString());
                startActivity(FusionActivity.getLuaIntent(this, file));
            } catch (Exception e) {
                // On a failed write or launch, the error is shown and the user stays in the
                // editor.
                hideProgress();
                ToastUtil.show(this, e.toString());
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
