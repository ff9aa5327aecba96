/*
 * Holds a row whose single CompoundButton acts as both the check view and the Checkable for
 * BaseChoiceViewHolder.
 */
package net.elrenix.ui.adapter.viewholder;

import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import net.elrenix.core.R;
import net.elrenix.ui.adapter.BaseChoiceViewHolder;

public class GeneralCheckViewHolder extends BaseChoiceViewHolder {

    public CompoundButton checkBox;

    public GeneralCheckViewHolder(View itemView) {
        super(itemView);
        this.checkBox = itemView.findViewById(R.id.easeIn);
    }

    @Override
    public View getCheckView() {
        return checkBox;
    }

    @Override
    public Checkable getCheckable() {
        return checkBox;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only top and bottom padding change to p; the existing start and end padding are kept.
     */
    public void setVerticalPadding(int p){
        itemView.setPadding(itemView.getPaddingStart(),p,itemView.getPaddingEnd(),p);
    }
}
