/*
 * Shows the selectable UI templates as a two-column grid and returns the chosen template's
 * directory and position to the caller. loadTemplates builds the template list from three parallel
 * sources, matched by index: a fixed drawable list, a names string array and a dirs string array.
 * setupRecyclerView then wraps that same list in the adapter, so it must run after loadTemplates.
 * When the item callback h fires, the activity finishes with RESULT_OK and the template's "dir"
 * and "t_index" extras.
 */
package net.elrenix.editor.ui.activity.uiselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.f.d_2;
import com.nex3z.flowlayout.R;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.BaseActivity;
import net.elrenix.data.DataUtil;

public class UISelectorActivity extends BaseActivity implements d_2
{

    /**
     * The index is stored under "index_key"; onCreate reads it back with a default of 0.
     */
    public static Intent createIntent(Activity context,int index){
        Intent intent = new Intent();
        intent.putExtra("index_key",index);
        intent.setClass(context,UISelectorActivity.class);
        return intent;
    }

    private UITemplateAdapter adapter;
    private List<UITemplate> templates = new ArrayList<>();

    /**
     * The names array drives the loop, so it must not have more entries than resId (six) or dirs.
     * The drawable order is deliberate: the first name gets ic_template_1 and dirs[0], the second
     * gets ic_template_4 and dirs[1].
     */
    private void loadTemplates(){
        int[] resId = {
                R.drawable.ic_template_1,
                R.drawable.ic_template_4,
                R.drawable.ic_template_2,
                R.drawable.ic_template_3,
                R.drawable.ic_template_0,
                R.drawable.ic_template_5
        };
        int i=0;
        String[] names = super.getResources().getStringArray(R.array.abc_search_view);
        String[] dirs = super.getResources().getStringArray(R.array.abc_select_dialog_material);
        for (String s:names){
            UITemplate t = new UITemplate();
            t.setName(s);
            t.setPreViewImageResources(resId[i]);
            t.setDir(dirs[i]);
            templates.add(t);
            i++;
        }
    }

    private void setupRecyclerView(){
        RecyclerView recyclerView = findViewById(R.id.append);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        // The adapter is built over the templates list, so the list must be filled before this
        // runs.
        adapter = new UITemplateAdapter(templates);
        adapter.Y(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.V(this);
    }

    @Override
    public void h(@NonNull b_2<?, ?> adapter, @NonNull View view, int position) {
        // The position is used as an index into templates, which assumes the adapter's positions
        // match that list.
        UITemplate t = templates.get(position);
        Intent intent = new Intent();
        intent.putExtra("dir",t.getDir());
        intent.putExtra("t_index", position);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(net.elrenix.core.R.layout.design_navigation_item_separator);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Templates are loaded before the adapter is created, and the adapter must exist before
        // setData below is called.
        loadTemplates();
        setupRecyclerView();
        int index = getIntent().getIntExtra("index_key",0);
        // Only an index below the template count is applied. For example, with six templates an
        // index of 6 leaves the adapter showing the plain template list.
        if (templates.size()>index){
            adapter.setData(DataUtil.getTemplateData(templates.get(index)));
        }
    }
}
