/*
 * Opens a file in an embedded LuaEditorFragmentEditor and, when the activity was started for a
 * result, offers a confirm action that writes the editor text back to the file. Extras are only
 * read when the intent's action is ACTION_EDIT, and the activity finishes at once if no file path
 * arrives. The editable extra only chooses the toolbar title here.
 */
package net.elrenix.editor.ui.fragment.viewedit.webco;

import android.app.Activity;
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
import net.elrenix.core.R;
import net.elrenix.core.util.FileUtil;
import net.elrenix.editor.ui.fragment.LuaEditorFragmentEditor;
import net.elrenix.util.ToastUtil;

public class TextEditorActivity extends BaseActivity {

    /**
     * Shorthand for createEditIntent with editable set to true.
     */
    public static Intent createIntent(Context context, File file) {
        return createEditIntent(context, file, true);
    }

    public static Intent createEditIntent(Context context, File file, boolean editable) {
        // ACTION_EDIT is required, because onCreate ignores the extras under any other action.
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.putExtra("file_path", file.getAbsolutePath());
        i.putExtra("editable_key", editable);
        i.setClass(context, TextEditorActivity.class);
        return i;
    }

    private File file;
    /**
     * Defaults to true and is overwritten in onCreate, where a missing "editable_key" extra also
     * gives true.
     */
    boolean editable = true;

    private LuaEditorFragmentEditor editorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_bottom_navigation_item);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        file = null;
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_EDIT)) {
                String filePath = intent.getStringExtra("file_path");
                if (filePath != null)
                    file = new File(filePath);
                editable = intent.getBooleanExtra("editable_key", true);
            }
        }
        // Covers a null action, a different action and a missing "file_path" extra alike.
        if (file == null) {
            finish();
            return;
        }
        editorFragment = LuaEditorFragmentEditor.newInstance(file.getAbsolutePath(), false);
        getSupportFragmentManager().beginTransaction().replace(R.id.parentRelative, editorFragment).commit();
        // The title update is posted to run after onCreate returns, rather than being set during
        // setup.
        toolbar.post(() -> updateTitle(toolbar));
    }

    private void updateTitle(Toolbar toolbar){
        toolbar.setTitle(editable?R.string.tempText:R.string.read);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // getCallingActivity is non-null only when the activity was started for a result, so a
        // plain launch gets no save action.
        if (super.getCallingActivity()!=null){
            Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_success_48dp);
            // ContextCompat.getDrawable may return null, so the tint is applied only to a real
            // drawable.
            if (icon != null) {
                icon.setTint(ContextCompat.getColor(this, R.color.g_blue));
            }
            menu.add(0, R.id.aligned, 0, R.string.go_normal).setIcon(icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.aligned) {
            try {
                // The whole editor text replaces the file contents.
                FileUtil.write(file, editorFragment.getEditor().getText().toString());
                setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                // On a write failure the result is not set and the activity stays open, so the
                // user can retry after reading the toast.
                hideProgress();
                ToastUtil.show(this, e.toString());
                e.printStackTrace();
            }
        }
        // Every item, including the save action, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }


}
