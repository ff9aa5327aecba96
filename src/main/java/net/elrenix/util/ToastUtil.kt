/*
 * Shows toasts from a string resource id or from text. Every entry point ends in Toast.makeText
 * with LENGTH_SHORT, except showLongText. @JvmStatic lets Java callers use these as static methods
 * of the object.
 */
package net.elrenix.util

import android.content.Context
import android.widget.Toast

object ToastUtil {
	@JvmStatic
	fun showToast(context: Context, res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()

	@JvmStatic
	fun showMessage(text: CharSequence, context: Context) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

	@JvmStatic
	fun showMessage(context: Context, res: Int) = showToast(context, res)

	@JvmStatic
	fun showRes(context: Context, res: Int) = showToast(context, res)

	@JvmStatic
	fun showWarning(context: Context, res: Int) = showToast(context, res)

	@JvmStatic
	fun showText(context: Context, text: CharSequence) = showMessage(text, context)

	@JvmStatic
	fun show(context: Context, text: CharSequence) = showMessage(text, context)

	@JvmStatic
	fun showLongText(context: Context, text: CharSequence) = Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}
