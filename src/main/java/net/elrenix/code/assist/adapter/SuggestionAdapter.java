/*
 * Turns a list of suggestion strings into rows, one row per string, with the layout and the list
 * handed to the superclass.
 */
package net.elrenix.code.assist.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.b_2;

import java.util.List;

/** The suggestion bar: one text row per suggestion. */
public class SuggestionAdapter extends b_2<String, RecyclerView.ViewHolder> {

    public SuggestionAdapter(int layout, List<String> suggestions) {
        super(layout, suggestions);
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View itemView) {
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    /**
     * Casts the row view to TextView, so the layout given to the constructor must have a TextView
     * as its root.
     */
    @Override
    protected void convert(RecyclerView.ViewHolder holder, String item) {
        ((TextView) holder.itemView).setText(item);
    }
}
