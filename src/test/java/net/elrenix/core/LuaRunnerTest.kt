/*
 * Robolectric tests of the Lua runtime. They cover running a script file in FusionActivity and
 * logging its error, the structure-list and missing-import functions that runFunction calls by
 * name, and ToolLauncher's lookup of a tool script in the workspace. One LuaRunner, initialized
 * per test instance on a plain AppCompatActivity, serves the function calls, and each script run
 * starts its own FusionActivity.
 */
package net.elrenix.core

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import net.elrenix.common.storage.WorkspaceDirs
import net.elrenix.project.ToolLauncher
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LuaRunnerTest {
	private val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
	private val runner = LuaRunner(activity).apply { initialize() }

	private fun script(text: String) = File.createTempFile("script", ".lua").apply { writeText(text) }

	private fun run(file: File) = Robolectric.buildActivity(FusionActivity::class.java, FusionActivity.getLuaIntent(activity, file)).setup().get()

	@Test
	fun fusionActivityRunsAScriptAndShowsItsError() {
		// The launch passes no argument, so ... is nil in the script and the label reads "built by
		// no one".
		val shown = run(script("""
			import "android.widget.TextView"
			activity:setTitle("From Lua")
			local text = TextView(activity)
			text:setText("built by " .. (... or "no one"))
			activity:setContentView(text)
		""".trimIndent()))
		assertEquals("From Lua", shown.title)
		assertEquals("built by no one", (shown.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)

		// Cleared first so that single() sees only the error of the failing script below.
		ErrorLogManager.instance.clear()
		// Toast is never imported, so indexing the global fails. The error text replaces the
		// content view and is logged with type 1.
		val failed = run(script("Toast:makeText(activity, \"hi\", 0):show()"))
		val message = "attempt to index a nil value (global 'Toast')"
		assertTrue((failed.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.contains(message))
		val entry = ErrorLogManager.instance.getErrors().single()
		assertEquals(1, entry.type)
		assertTrue(entry.message.contains(message))
	}

	@Test
	fun structureListGivesFunctionNamesAndOffsets() {
		val src = "function a()\nend\nlocal function b_2(x) end\nfunction t.c() end"
		// The result holds two lists: the names of global, local and dotted functions, and their
		// character offsets, which arrive from Lua as Long values; "a" starts at 0.
		val result = runner.runFunction("getStructureList", arrayOf(src)) as ArrayList<*>
		assertEquals(listOf("a", "b_2", "t.c"), result[0])
		assertEquals(listOf(0L, src.indexOf("function b_2").toLong(), src.indexOf("function t.c").toLong()), result[1])
	}

	@Test
	fun fixImportOffersOnlyUsedClassesNotYetImported() {
		// View is already imported and Button is never used, so of the three candidate classes
		// only TextView comes back.
		val file = script("import \"android.view.View\"\nlocal t = TextView(activity)\nlocal v = View(activity)")
		val classes = arrayListOf(TextView::class.java, android.widget.Button::class.java, android.view.View::class.java)
		assertArrayEquals(arrayOf("android.widget.TextView"), runner.runFunction("fiximport", arrayOf(file.path, classes)) as Array<*>)
	}

	@Test
	fun toolLauncherRunsTheWorkspaceToolWithTheFolder() {
		// Before tools/luadoc.lua exists the launcher only toasts tool_missing. Afterwards it
		// starts FusionActivity with the tool's path, and the folder "/p" reaches the script as
		// its argument and becomes the title.
		ToolLauncher.launch(activity, "/p", "luadoc")
		assertEquals(activity.getString(net.elrenix.core.R.string.tool_missing, "luadoc"), ShadowToast.getTextOfLatestToast())
		val tool = File(WorkspaceDirs.getRootDir(activity), "tools/luadoc.lua").apply { parentFile!!.mkdirs(); writeText("activity:setTitle(...)") }
		ToolLauncher.launch(activity, "/p", "luadoc")
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(tool.path, intent.getStringExtra("lua_path"))
		assertEquals("/p", Robolectric.buildActivity(FusionActivity::class.java, intent).setup().get().title)
	}
}
