/*
 * Shows each template as a grid row with its preview image and name, and marks one row as
 * selected. The adapter keeps a single string, current, and convert selects a row when that string
 * equals the template's dir. setData replaces the string and redraws every row, so the selection
 * always follows the last value given.
 */
package net.elrenix.editor.ui.activity.uiselector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.b_2;

import java.util.List;

import net.elrenix.core.R;

/** The template grid: each template's preview and name, the current one marked. */
public class UITemplateAdapter extends b_2<UITemplate, UITemplateAdapter.Holder> {

    /**
     * Compared with each template's dir on every bind. It stays null until setData is called, so
     * no row is marked before then.
     */
    private String current;

    public UITemplateAdapter(List<UITemplate> templates) {
        super(R.layout.item_ui_template, templates);
    }

    /** Marks the template whose data (DataUtil.getTemplateData) this is. */
    public void setData(String templateData) {
        current = templateData;
        notifyDataSetChanged();
    }

    @Override
    protected Holder createHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    protected void convert(Holder holder, UITemplate item) {
        holder.preview.setImageResource(item.getPreViewImageResources());
        holder.name.setText(item.getName());
        holder.itemView.setSelected(item.getDir().equals(current));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.title);
        }
    }
}
