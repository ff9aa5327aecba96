/*
 * Builds a dialog by hand in one vertical layout: the header, then any custom views, then a list,
 * then a row holding the negative and positive buttons. The header and both buttons stay hidden
 * until they are set. The list adapter keeps its strings and a list of checked positions.
 * setCheckedPosition turns on the check marks and installs a tap handler that toggles positions,
 * and getCheckedItems reads them back in list order. A button tap calls its listener and then
 * dismisses the dialog.
 */
package net.elrenix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.a.a.b_2;
import com.chad.library.a.a.f.d_2;

import java.util.ArrayList;
import java.util.List;

import net.elrenix.core.R;
import net.elrenix.ui.adapter.viewholder.GeneralCheckViewHolder;

/**
 * The editor's dialog: a header, a custom view, a list that is tappable or, after
 * setCheckedPosition, checkable, and two buttons. It can change while it is shown.
 */
public class EditorDialog extends AppCompatDialog {

    private final LinearLayout content;
    private final TextView header;
    private final RecyclerView list;
    private final Button positive;
    private final Button negative;
    private final ListAdapter adapter = new ListAdapter();

    public EditorDialog(Context context) {
        super(context);
        // The side padding is twice the top and bottom padding. For example, a padding of 8 px
        // gives 16 px left and right and 8 px above and below.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.editor_dialog_padding);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding * 2, padding, padding * 2, padding);
        header = new TextView(context);
        header.setVisibility(View.GONE);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        positive = new Button(context, null, 0, R.style.Widget_MaterialComponents_Button_TextButton);
        negative = new Button(context, null, 0, R.style.Widget_MaterialComponents_Button_TextButton);
        LinearLayout buttons = new LinearLayout(context);
        // The negative button is added first, so it sits to the left of the positive one.
        buttons.addView(negative);
        buttons.addView(positive);
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
        content.addView(header);
        content.addView(list);
        content.addView(buttons);
        setContentView(content);
    }

    /** Shows the view above the list; it gets LinearLayout params. */
    public void setView(View view) {
        // Each view is inserted at index 1, right after the header, so every later call goes in
        // front of the earlier ones: adding a and then b shows b above a.
        content.addView(view, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setHeaderText(int text) {
        header.setText(text);
        header.setVisibility(View.VISIBLE);
    }

    public void setItems(List<String> items) {
        adapter.setItems(items);
    }

    public void setOnItemClickListener(d_2 listener) {
        adapter.V(listener);
    }

    /** Makes the list checkable, the row at position checked (-1: none). */
    public void setCheckedPosition(int position) {
        adapter.checkable = true;
        // Clearing first leaves only the given position checked. -1, or any other negative value,
        // leaves none checked.
        adapter.checked.clear();
        if (position >= 0) {
            adapter.checked.add(position);
        }
        adapter.V((a, view, i) -> {
            // The cast to Integer makes remove drop the value i rather than the element at index
            // i. When i was not checked, remove returns false and i is added. Only the tapped row
            // is redrawn.
            if (!adapter.checked.remove((Integer) i)) {
                adapter.checked.add(i);
            }
            adapter.notifyItemChanged(i);
        });
        // Every row is redrawn so that the check views appear.
        adapter.notifyDataSetChanged();
    }

    public ListAdapter getListAdapter() {
        return adapter;
    }

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        bind(positive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        bind(negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private void bind(Button button, int text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before the dialog is dismissed, so it can still read the checked
        // items. It must not be null.
        button.setOnClickListener(v -> {
            listener.onClick(this, which);
            dismiss();
        });
    }

    /**
     * Hides both buttons but keeps their listeners. A later setPositiveButton or setNegativeButton
     * shows that button again.
     */
    public void hideButtons() {
        positive.setVisibility(View.GONE);
        negative.setVisibility(View.GONE);
    }

    public static class ListAdapter extends b_2<String, GeneralCheckViewHolder> {

        /**
         * Holds positions, not items, and setItems does not clear it, so after a new list is set
         * the same positions stay checked.
         */
        private final List<Integer> checked = new ArrayList<>();
        private boolean checkable;

        ListAdapter() {
            super(R.layout.item_editor_choice, new ArrayList<>());
        }

        void setItems(List<String> items) {
            data.clear();
            data.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Walks the data in order, so the result follows list order rather than tap order. Checked
         * positions past the end of the data are skipped.
         */
        public List<String> getCheckedItems() {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                if (checked.contains(i)) {
                    items.add(data.get(i));
                }
            }
            return items;
        }

        @Override
        protected GeneralCheckViewHolder createHolder(View itemView) {
            return new GeneralCheckViewHolder(itemView);
        }

        @Override
        protected void convert(GeneralCheckViewHolder holder, String item) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item);
            holder.getCheckView().setVisibility(checkable ? View.VISIBLE : View.GONE);
            // The check state is set on every bind, so a recycled row never keeps another row's
            // mark.
            holder.getCheckable().setChecked(checked.contains(holder.getLayoutPosition()));
        }
    }
}
