/*
 * Starts the intent's activity from whatever context is passed in.
 */
package net.elrenix.common.util;

import android.content.Context;
import android.content.Intent;

public class ActivityUtil {

    public static void start(Intent intent, Context context) {
        context.startActivity(intent);
    }
}
