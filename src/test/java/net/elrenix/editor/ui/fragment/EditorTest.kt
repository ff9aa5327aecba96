/*
 * Robolectric tests of the editor screens: the plain text editor, the Lua debug editor, and the
 * project editor with its file tabs, tools and checks. Each test writes files into a temporary
 * folder and starts an activity through start, which clears the error log and can give the
 * activity a caller. The tests drive menu items with click and dialogs with answer, idling the
 * main looper after each step. They then check the editor text, the files, the toasts and the
 * started intents.
 */
package net.elrenix.editor.ui.fragment

import android.app.Activity
import android.content.*
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import androidx.preference.PreferenceManager
import net.elrenix.common.storage.WorkspaceDirs
import net.elrenix.core.*
import net.elrenix.editor.ui.activity.ProjectEditorActivity
import net.elrenix.ui.GeneralActivity
import net.elrenix.ui.dialog.EditorDialog
import net.elrenix.editor.ui.fragment.viewedit.webco.TextEditorActivity
import net.elrenix.ui.fragment.manual.LuaDebugActivity
import net.elrenix.ui.view.luaeditor.LuaEditor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class EditorTest {
	private val app = RuntimeEnvironment.getApplication()
	/**
	 * JUnit makes a new instance for each test, so each test gets its own folder.
	 */
	private val dir = Files.createTempDirectory("editor").toFile()

	private fun file(name: String, text: String) = File(dir, name).apply { writeText(text) }

	private fun <T : Activity> start(type: Class<T>, intent: Intent, forResult: Boolean = false): ActivityController<T> {
		ErrorLogManager.instance.clear()
		val controller = Robolectric.buildActivity(type, intent)
		// The caller is set before setup so that the result the activity sets is recorded for
		// resultCode.
		if (forResult) shadowOf(controller.get()).setCallingActivity(ComponentName(app, "Caller"))
		// The idle after setup runs work the activity posted during creation before the test
		// inspects it.
		return controller.setup().also { ShadowLooper.idleMainLooper() }
	}

	/**
	 * Every screen under test holds its editor view under this id.
	 */
	private fun editor(activity: Activity) = activity.findViewById<LuaEditor>(R.id.mtrl_calendar_year_selector_frame)

	private fun click(activity: Activity, item: Int) {
		shadowOf(activity).clickMenuItem(item)
		ShadowLooper.idleMainLooper()
	}

	/**
	 * Types into the single EditText of the latest dialog's custom view and presses its positive
	 * button.
	 */
	private fun answer(text: String) {
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!.let { (it.getChildAt(0) as EditText).setText(text) }
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		ShadowLooper.idleMainLooper()
	}

	@Test
	fun textEditorSavesForItsCallerAndShowsAFailedWrite() {
		val file = file("a.txt", "hello")
		val activity = start(TextEditorActivity::class.java, TextEditorActivity.createIntent(app, file), true).get()
		assertEquals("hello", editor(activity).text.toString())
		assertEquals(activity.getString(R.string.tempText), activity.findViewById<Toolbar>(R.id.toolbar).title)
		editor(activity).setText("changed")
		// R.id.aligned saves: the file then holds the new text and the caller gets RESULT_OK.
		click(activity, R.id.aligned)
		assertEquals("changed", file.readText())
		assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

		val broken = file("b.txt", "x")
		// Opened through createEditIntent with false, the toolbar shows the read title instead.
		val second = start(TextEditorActivity::class.java, TextEditorActivity.createEditIntent(app, broken, false), true).get()
		assertEquals(activity.getString(R.string.read), second.findViewById<Toolbar>(R.id.toolbar).title)
		// Replacing the file with a folder makes the save fail with FileNotFoundException. The
		// exception is toasted and the screen stays open.
		broken.delete()
		broken.mkdir()
		click(second, R.id.aligned)
		assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"))
		assertFalse(second.isFinishing)
		// Without a file in the intent the editor finishes at once.
		assertTrue(start(TextEditorActivity::class.java, Intent(app, TextEditorActivity::class.java)).get().isFinishing)
	}

	@Test
	fun luaDebugRunsTheSavedScriptAndDeletesItAtTheEnd() {
		val script = file("t.lua", "local x = 1")
		// The same menu item here saves the script and starts FusionActivity with its path.
		val controller = start(LuaDebugActivity::class.java, LuaDebugActivity.createIntent(app, script))
		val editor = editor(controller.get())
		assertEquals("local x = 1", editor.text.toString())
		// Highlighting puts at least one colour span on the first five characters, "local".
		assertTrue(editor.text!!.getSpans(0, 5, ForegroundColorSpan::class.java).isNotEmpty())
		editor.setText("print(2)")
		click(controller.get(), R.id.aligned)
		val run = shadowOf(controller.get()).nextStartedActivity
		assertEquals(FusionActivity::class.java.name, run.component!!.className)
		assertEquals(script.path, run.getStringExtra("lua_path"))
		assertEquals("print(2)", script.readText())
		// Destroying the activity deletes the script file.
		controller.pause().stop().destroy()
		assertFalse(script.exists())
		// An ACTION_EDIT intent with no script finishes at once.
		assertTrue(start(LuaDebugActivity::class.java, Intent(Intent.ACTION_EDIT).setClass(app, LuaDebugActivity::class.java)).get().isFinishing)
	}

	@Test
	fun editorToolsWorkInTheReducedMode() {
		val activity = start(LuaDebugActivity::class.java, LuaDebugActivity.createIntent(app, file("t.lua", "b = 1"))).get()
		val editor = editor(activity)
		editor.text!!.insert(0, "a")
		// The first item removes the inserted "a" and the second puts it back.
		click(activity, R.id.mtrl_calendar_text_input_frame)
		assertEquals("b = 1", editor.text.toString())
		click(activity, R.id.mtrl_calendar_main_pane)
		assertEquals("ab = 1", editor.text.toString())

		editor.setText("if x then\nprint(1)\nend\nx = 1")
		click(activity, R.id.month_navigation_fragment_toggle)
		// Formatting indents the body of the if block by two spaces and leaves top-level lines
		// alone.
		assertEquals("if x then\n  print(1)\nend\nx = 1", editor.text.toString())
		// Searching for "end" selects its first match. "if x then\n" is 10 characters and "
		// print(1)\n" is 11, so it spans 21 to 24.
		click(activity, R.id.mtrl_calendar_months)
		answer("end")
		assertEquals(21, editor.selectionStart)
		assertEquals(24, editor.selectionEnd)
		click(activity, R.id.mtrl_calendar_day_selector_frame)
		answer("4")
		assertEquals(25, editor.selectionStart)

		// The replace dialog first compiles the pattern. "[" fails and its PatternSyntaxException
		// shows as the field's error, then "\d" turns every digit into N.
		click(activity, R.id.beginning)
		val replace = ShadowDialog.getLatestDialog() as AlertDialog
		val pattern = replace.findViewById<EditText>(R.id.mtrl_picker_text_input_date)!!
		pattern.setText("[")
		replace.findViewById<EditText>(R.id.mtrl_calendar_selection_frame)!!.setText("N")
		replace.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		assertTrue((pattern.parent.parent as TextInputLayout).error.toString().contains("PatternSyntaxException"))
		pattern.setText("\\d")
		replace.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		assertEquals("if x then\n  print(N)\nend\nx = N", editor.text.toString())

		editor.setText("local t = TextView")
		// Selecting "TextView", offsets 10 to 18, makes the bar offer its full class name.
		editor.setSelection(10, 18)
		val bar = activity.findViewById<RecyclerView>(R.id.suggestion_bar)
		// The bar is measured and laid out by hand so that its children exist.
		bar.measure(0, 0)
		bar.layout(0, 0, 2000, 100)
		assertEquals("android.widget.TextView", (bar.getChildAt(0) as TextView).text)
		bar.getChildAt(0).performClick()
		val items = (shadowOf(app).latestPopupWindow.contentView as ListView).adapter
		val copy = items.getItem(0) as MenuItemImpl
		assertEquals(activity.getString(R.string.copy_bind_code), copy.title)
		// The first popup item copies a luajava.bindClass line, and the second opens class details
		// with arg_class_path.
		copy.invoke()
		val clipboard = activity.getSystemService(ClipboardManager::class.java)
		assertEquals("local TextView = luajava.bindClass \"android.widget.TextView\"", clipboard.primaryClip!!.getItemAt(0).text)
		(items.getItem(1) as MenuItemImpl).invoke()
		assertEquals("android.widget.TextView", shadowOf(activity).nextStartedActivity.getStringExtra("arg_class_path"))
		// With nothing selected, the first bar item inserts its text at the cursor, here "(" at 0.
		editor.setSelection(0)
		bar.measure(0, 0)
		bar.layout(0, 0, 2000, 100)
		bar.getChildAt(0).performClick()
		assertEquals("(local t = TextView", editor.text.toString())
	}

	private fun project(): ActivityController<ProjectEditorActivity> {
		// A project with one example module, a second script, and main.lua with functions a and b
		// as the opened file.
		file("project.json", """{"modules": [{"name": "ui", "examples": [{"name": "Hello", "content": "print('hi')"}]}]}""")
		file("util.lua", "x = 1")
		return start(ProjectEditorActivity::class.java, ProjectEditorActivity.createIntent(app, file("main.lua", "function a()\nend\nfunction b()\nend")))
	}

	private fun dialogRow(position: Int): View {
		// Finds the first RecyclerView in the dialog's view tree, searching depth first.
		fun list(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
		val rows = list(ShadowDialog.getLatestDialog().window!!.decorView)!!
		rows.measure(0, 0)
		rows.layout(0, 0, 1000, 1000)
		return rows.findViewHolderForAdapterPosition(position)!!.itemView
	}

	private fun tabs(activity: Activity) = activity.findViewById<ViewGroup>(R.id.magic_indicator).let { t -> (0 until t.childCount).map { (t.getChildAt(it) as TextView).text.toString() } }

	/**
	 * Long-presses the row with that name in the file list and picks menu entry action; the tests
	 * use 0 to open, 1 to rename and 2 to delete.
	 */
	private fun chooseFile(activity: ProjectEditorActivity, name: String, action: Int) {
		click(activity, R.id.textStart)
		val list = activity.supportFragmentManager.findFragmentByTag("filelist")!!.requireView() as RecyclerView
		list.measure(0, 0)
		list.layout(0, 0, 1000, 1000)
		(0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == name }.performLongClick()
		(ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, action, 0)
		ShadowLooper.idleMainLooper()
	}

	@Test
	fun projectEditorKeepsTabsOfTheFilesItOpens() {
		val activity = project().get()
		val editor = editor(activity)
		assertEquals(listOf("main.lua"), tabs(activity))
		// Each opened file gets a tab; renaming a file retitles its tab, and deleting it removes
		// the tab.
		chooseFile(activity, "util.lua", 0)
		assertEquals("x = 1", editor.text.toString())
		assertEquals(listOf("main.lua", "util.lua"), tabs(activity))
		activity.findViewById<ViewGroup>(R.id.magic_indicator).getChildAt(0).performClick()
		assertEquals("function a()\nend\nfunction b()\nend", editor.text.toString())
		chooseFile(activity, "util.lua", 1)
		answer("tools.lua")
		assertEquals(listOf("main.lua", "tools.lua"), tabs(activity))
		chooseFile(activity, "tools.lua", 2)
		assertEquals(listOf("main.lua"), tabs(activity))
		// Opening project.json adds a tab, and long-pressing that tab and confirming closes it
		// again.
		chooseFile(activity, "project.json", 0)
		activity.findViewById<ViewGroup>(R.id.magic_indicator).getChildAt(1).performLongClick()
		(ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
		ShadowLooper.idleMainLooper()
		assertEquals(listOf("main.lua"), tabs(activity))

		val bar = activity.findViewById<RecyclerView>(R.id.suggestion_bar)
		bar.measure(0, 0)
		bar.layout(0, 0, 2000, 100)
		assertEquals(activity.getString(R.string.examples), (bar.getChildAt(0) as TextView).text)
	}

	@Test
	fun projectEditorRunsChecksAndOpensItsPages() {
		// Turned on before the project opens; the history page checked later is expected to hold
		// the text kept across the pause and resume.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("code_auto_cache", true).commit()
		val controller = project()
		val activity = controller.get()
		val editor = editor(activity)
		click(activity, R.id.month_navigation_next)
		// The second structure row is function b, which starts at offset 17 because "function
		// a()\nend\n" is 17 characters.
		dialogRow(1).performClick()
		assertEquals(17, editor.selectionStart)
		// Wraps fiximport so that it records whether it ran on the main looper's thread; the false
		// read back below shows the import check runs off that thread.
		activity.luaSupport.evalString("local f = fiximport fiximport = function(...) main = java.import('android.os.Looper'):getMainLooper():isCurrentThread() return f(...) end", arrayOf())
		click(activity, R.id.motion_base)
		val end = System.currentTimeMillis() + 20000
		// Idles for up to 20 seconds until the background check toasts.
		while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper()
		assertEquals(activity.getString(R.string.no_missing_imports), ShadowToast.getTextOfLatestToast())
		assertEquals(false, activity.luaSupport.evalString("return main", arrayOf()))
		click(activity, R.id.blocking)
		assertEquals(File(dir, "main.lua").path, shadowOf(activity).nextStartedActivity.getStringExtra("lua_path"))
		editor.setText("x = = 1")
		// The syntax check toasts the parser's message for broken code and no_syntax_error for
		// valid code.
		click(activity, R.id.month_navigation_previous)
		assertTrue(ShadowToast.getTextOfLatestToast().contains("unexpected symbol near '='"))
		editor.setText("x = 1")
		click(activity, R.id.month_navigation_previous)
		assertEquals(activity.getString(R.string.no_syntax_error), ShadowToast.getTextOfLatestToast())

		controller.pause().resume()
		click(activity, R.id.activity_chooser_view_content)
		// The history, examples and settings pages each open in GeneralActivity from their own
		// menu item.
		val history = start(GeneralActivity::class.java, shadowOf(activity).nextStartedActivity).get()
		assertTrue(((history.findViewById<ViewGroup>(R.id.parentRelative).getChildAt(0) as ListView).adapter.getItem(0) as String).endsWith("\nx = 1"))
		click(activity, R.id.smallLabel)
		assertTrue(editor(start(GeneralActivity::class.java, shadowOf(activity).nextStartedActivity).get()).text!!.contains("examples"))
		click(activity, R.id.all)
		val settings = start(GeneralActivity::class.java, shadowOf(activity).nextStartedActivity).get()
		assertTrue(settings.supportFragmentManager.fragments.single() is GeneralActivity.SettingsFragment)

		// The logcat tool item starts tools/logcat.lua, so that file has to exist first.
		File(WorkspaceDirs.getRootDir(activity), "tools").mkdirs()
		File(WorkspaceDirs.getRootDir(activity), "tools/logcat.lua").writeText("")
		click(activity, R.id.spline)
		assertEquals(File(WorkspaceDirs.getRootDir(activity), "tools/logcat.lua").path, shadowOf(activity).nextStartedActivity.getStringExtra("lua_path"))

		// A logged nil-global error for TextView makes the next resume offer the missing import.
		// Insert appends it after the code.
		ErrorLogManager.instance.addError(1, "main.lua:2: attempt to index a nil value (global 'TextView')")
		controller.pause().resume()
		dialogRow(0).performClick()
		assertEquals(listOf("android.widget.TextView"), (ShadowDialog.getLatestDialog() as EditorDialog).listAdapter.checkedItems)
		val insert = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, activity.getString(R.string.insert), View.FIND_VIEWS_WITH_TEXT) }
		insert.single().performClick()
		assertEquals("x = 1\nimport \"android.widget.TextView\"", editor.text.toString())
	}
}
