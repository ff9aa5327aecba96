/*
 * Reads the theme's accent colour; with references resolved, data holds the colour, or 0 when the
 * attribute is not found.
 */
package net.elrenix.common.util;

import android.content.Context;
import android.util.TypedValue;

import net.elrenix.core.R;

public class ThemeUtil {

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }
}
