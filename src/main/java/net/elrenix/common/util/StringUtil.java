package net.elrenix.common.util;

import android.text.TextUtils;

public class StringUtil {

    /** The value, or the fallback when the value is empty. */
    public static CharSequence orDefault(CharSequence value, CharSequence fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /** Joins the two, keeping their spans. */
    public static CharSequence concat(CharSequence a, CharSequence b) {
        return TextUtils.concat(a, b);
    }
}
