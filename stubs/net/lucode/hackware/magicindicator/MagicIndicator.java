/*
 * Stand-in for the tab indicator view of an outside indicator library that no registry serves:
 * a horizontal strip whose child views are the tabs; the selected page's tab is selected.
 */
package net.lucode.hackware.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MagicIndicator extends LinearLayout {

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
