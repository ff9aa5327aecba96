package net.elrenix.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, int res) {
        Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(CharSequence text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, CharSequence text) {
        showMessage(text, context);
    }

    public static void showRes(Context context, int res) {
        showToast(context, res);
    }

    public static void show(Context context, CharSequence text) {
        showMessage(text, context);
    }

    public static void showMessage(Context context, int res) {
        showToast(context, res);
    }

    public static void showWarning(Context context, int res) {
        showToast(context, res);
    }

    public static void showLongText(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
