/*
 * Looks up string resources and runs tasks off the calling thread.
 */
package net.elrenix.common.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceUtil {

    /**
     * A cached pool reuses idle threads and creates new ones, with no limit on their number.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

    public static String getString(int id, Context context) {
        return context.getString(id);
    }

    public static void runInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }
}
