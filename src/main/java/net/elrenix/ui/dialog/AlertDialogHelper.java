/*
 * Wraps a material dialog builder: callers set the title, icon, content and buttons first, then
 * call show. The setters only feed the builder. show builds the dialog, shows it and keeps it, and
 * the accessors after it read from that kept dialog, so they need show to have run first.
 */
package net.elrenix.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Builds and shows a material dialog. */
public class AlertDialogHelper {

    private final Context context;
    private final MaterialAlertDialogBuilder builder;
    private AlertDialog dialog;

    public AlertDialogHelper(Context context) {
        this.context = context;
        this.builder = new MaterialAlertDialogBuilder(context);
    }

    public void setTitle(int title) {
        builder.setTitle(title);
    }

    /** The dialog's content: a list over the adapter. */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // setAdapter and setContentLayout both set the builder's one content view, so whichever is
        // called later wins.
        builder.setView(list);
    }

    public void setHeaderIcon(int icon) {
        builder.setIcon(icon);
    }

    public void setContentLayout(int layout) {
        builder.setView(layout);
    }

    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }

    public AlertDialog show() {
        // Each call builds a new dialog from the builder and replaces the one kept before.
        dialog = builder.show();
        return dialog;
    }

    public Button getPositiveButton() {
        // Needs show to have been called; until then dialog is null.
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    public View findViewById(int id) {
        return dialog.findViewById(id);
    }

    public Window getWindow() {
        return dialog.getWindow();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
