package net.elrenix.ui.adapter;

import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that can be checked: the adapter toggles getCheckable() when the row is tapped.
 */
public abstract class BaseChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseChoiceViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract View getCheckView();

    public abstract Checkable getCheckable();
}
