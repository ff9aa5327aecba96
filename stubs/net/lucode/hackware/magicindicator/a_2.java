/*
 * Stand-in for the helper of an outside indicator library that no registry serves, under the
 * name the app calls: it drives an indicator's selection (h, i) without a ViewPager.
 */
package net.lucode.hackware.magicindicator;

public class a_2 {

    private final MagicIndicator indicator;

    public a_2(MagicIndicator indicator) {
        this.indicator = indicator;
    }

    /** Selects the page's tab. */
    public void h(int index) {
        indicator.onPageSelected(index);
    }

    /** Selects the page's tab; this indicator does not animate. */
    public void i(int index, boolean smooth) {
        indicator.onPageSelected(index);
    }
}
