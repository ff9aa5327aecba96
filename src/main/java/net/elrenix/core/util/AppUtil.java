/*
 * Puts the text on the system clipboard as an unlabelled plain-text clip, replacing whatever was
 * there.
 */
package net.elrenix.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class AppUtil {

    public static void copyText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
