package net.elrenix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.FileOutputStream

/**
 * The start: runs the activity named by -Dactivity under Robolectric, with the extras of -Dextras
 * ("key=value;key=int:1;key=bool:true") and the action of -Daction, lets it run for -Dwait ms,
 * prints the texts on its screen and writes a screenshot to -Dshot (target/screen.png).
 * Not a test: its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
	@Test
	fun launch() {
		val type = Class.forName(System.getProperty("activity")).asSubclass(Activity::class.java)
		val intent = Intent(RuntimeEnvironment.getApplication(), type).setAction(System.getProperty("action"))
		for (extra in System.getProperty("extras", "").split(";").filter { it.isNotEmpty() }) {
			val (key, value) = extra.split("=", limit = 2)
			when {
				value.startsWith("int:") -> intent.putExtra(key, value.substring(4).toInt())
				value.startsWith("bool:") -> intent.putExtra(key, value.substring(5).toBoolean())
				else -> intent.putExtra(key, value)
			}
		}
		val activity = Robolectric.buildActivity(type, intent).setup().get()
		val end = System.currentTimeMillis() + System.getProperty("wait", "1000").toLong()
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper()
			Thread.sleep(50)
		}
		val root = activity.window.decorView
		printTexts(root)
		val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
		root.draw(Canvas(bitmap))
		val shot = System.getProperty("shot", "target/screen.png")
		FileOutputStream(shot).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("screenshot: $shot")
	}

	private fun printTexts(view: View) {
		if (!view.isShown) return
		if (view is TextView && view.text.isNotEmpty()) println(view.text)
		if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
	}
}
