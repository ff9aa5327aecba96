package net.elrenix.ui.dialog;

import android.content.Context;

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
        builder.setView(list);
    }

    public AlertDialog show() {
        dialog = builder.show();
        return dialog;
    }
}
