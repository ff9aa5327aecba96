/*
 * Builds the file tab strip by hand: the constructor clears the MagicIndicator and adds one
 * TextView per name. Each tab remembers its index and reads the listener field at tap time, so a
 * listener set after the tabs are built still gets their taps. The page change listener passes the
 * pager's selections on to the indicator.
 */
package net.elrenix.core.ui.indicator;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import net.elrenix.core.R;
import net.lucode.hackware.magicindicator.MagicIndicator;

/** The file tabs over a MagicIndicator strip: a tab per name, taps reported with the tab's position. */
public class IndicatorController {

    public interface OnClickListener {
        void onClick(View v, int pos);

        boolean onLongClick(View v, int pos);
    }

    public final MagicIndicator magicIndicator;
    private OnClickListener listener;

    public IndicatorController(MagicIndicator magicIndicator, String[] tabNames) {
        this.magicIndicator = magicIndicator;
        magicIndicator.removeAllViews();
        for (String name : tabNames) {
            addTab(name);
        }
    }

    public void addTab(String name) {
        TextView tab = new TextView(magicIndicator.getContext());
        // Read before addView, so tabs are numbered 0, 1, 2 in the order they are added.
        int position = magicIndicator.getChildCount();
        tab.setText(name);
        tab.setPadding(24, 16, 24, 16);
        // The first matching state set wins: a selected tab gets the accent colour and every other
        // tab the dark primary colour.
        tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{
                ContextCompat.getColor(tab.getContext(), R.color.colorAccent), ContextCompat.getColor(tab.getContext(), R.color.colorPrimaryDark)}));
        tab.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v, position);
        });
        // With no listener the long press returns false and is not consumed.
        tab.setOnLongClickListener(v -> listener != null && listener.onLongClick(v, position));
        magicIndicator.addView(tab);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        };
    }
}
