/*
 * Robolectric tests of the class details screen, a ViewPager of five RecyclerView tabs for a class
 * loaded by name. open starts the activity and waits up to five seconds for the tabs. row lays out
 * one list so that a row's view holder exists, and dialogTexts reads the detail dialog. The tests
 * then click rows and name spans and check the started class, the clipboard, the toasts and the
 * search box.
 */
package net.elrenix.devutil.apireader

import android.content.ClipboardManager
import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import net.elrenix.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class ClassDetailsActivityTest {
	private lateinit var activity: ClassDetailsActivity
	private val pager get() = activity.findViewById<ViewPager>(R.id.pager)

	private fun open(name: String, tabs: Int = 0) {
		val context = RuntimeEnvironment.getApplication()
		activity = Robolectric.buildActivity(ClassDetailsActivity::class.java, ClassDetailsActivity.createIntent(context, name)).setup().get()
		// Keeps all five pages attached so that pager.getChildAt(page) finds each list; with the
		// default limit only neighbouring pages are created.
		pager.offscreenPageLimit = 5
		val end = System.currentTimeMillis() + 5000
		// Idles the main looper until the adapter holds the expected tab count or five seconds
		// pass. With the default count of 0 the loop is skipped and only the single idle after it
		// runs.
		while ((pager.adapter?.count ?: 0) < tabs && System.currentTimeMillis() < end) ShadowLooper.idleMainLooper()
		ShadowLooper.idleMainLooper()
	}

	/**
	 * Collects the text of every TextView under v in depth-first order; the tests pick cells by
	 * index in this list.
	 */
	private fun texts(v: View): List<String> = when (v) {
		is TextView -> listOf(v.text.toString())
		is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
		else -> emptyList()
	}

	/**
	 * A fixed 480 by 800 measure and layout makes a RecyclerView bind its rows and gives dialog
	 * views sizes without a real screen.
	 */
	private fun layout(v: View) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
		v.layout(0, 0, 480, 800)
	}

	/**
	 * Scrolls first so the row at position is bound. findViewHolderForAdapterPosition returns null
	 * for rows that aren't laid out, and the !! turns that into a failure.
	 */
	private fun row(page: Int, position: Int): View {
		val list = pager.getChildAt(page) as RecyclerView
		list.scrollToPosition(position)
		layout(list)
		return list.findViewHolderForAdapterPosition(position)!!.itemView
	}

	private fun dialogTexts() = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)
		.getChildAt(0).also(::layout).let(::texts)

	/**
	 * Each call consumes the next started intent and reads the class path it carries.
	 */
	private fun startedClass() = shadowOf(activity).nextStartedActivity.getStringExtra("arg_class_path")

	@Test
	fun readsTextViewAndFollowsItsLinks() {
		open("android.widget.TextView", 5)
		assertEquals("TextView", activity.toolbar.title)
		assertEquals("android.widget", activity.toolbar.subtitle)
		assertEquals(activity.resources.getStringArray(R.array.class_detail_items).toList(), (0 until 5).map { pager.adapter!!.getPageTitle(it) })

		val constructors = TextView::class.java.declaredConstructors.size
		// The first page lists constructors before methods, so the row at index constructors is
		// the first method in MethodComparator's order.
		val method = TextView::class.java.declaredMethods.sortedWith(MethodComparator())[0]
		row(0, constructors).performClick()
		val dialog = dialogTexts().joinToString("|")
		assertTrue(dialog, dialog.contains("Name\n${method.name}") && dialog.contains("Return type\n${method.returnType.name}") && dialog.contains("Parameters\n("))

		// Picks the first constructor whose second text mentions Context, then clicks the
		// ClassNameSpan in that row's parameter text.
		val withParameters = (0 until constructors).map { (texts(row(0, it))[1]) to it }.first { it.first.contains("Context") }.second
		val text = ((row(0, withParameters) as ViewGroup).getChildAt(1) as ViewGroup).getChildAt(0) as TextView
		(text.text as Spanned).getSpans(0, text.text.length, ClassNameSpan::class.java)[0].onClick(text)
		assertEquals("android.content.Context", startedClass())

		row(2, 0).performClick()
		assertEquals(TextView::class.java.interfaces.sortedWith(InterfaceComparator())[0].name, startedClass())
		row(1, 0).performLongClick()
		val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
		assertEquals(TextView::class.java.declaredFields.sortedWith(FieldComparator())[0].name, clipboard.primaryClip!!.getItemAt(0).text)
		assertEquals(activity.getString(R.string.copied_clipboard), ShadowToast.getTextOfLatestToast())

		SearchQueryListener(activity, shadowOf(activity).optionsMenu.findItem(R.id.mySearchView)).onQueryTextSubmit("java.util.ArrayList")
		assertEquals("java.util.ArrayList", startedClass())
	}

	@Test
	fun fieldsShowStaticValuesAndModifierLabels() {
		open("android.view.View")
		val fields = View::class.java.declaredFields.sortedWith(FieldComparator())
		fun rowOf(pick: (Int) -> Boolean) = texts(row(1, fields.indexOfFirst { pick(it.modifiers) }))
		// VISIBLE is static with the value 0, so its row reads the modifier, the name, and the
		// type with the value in parentheses.
		assertEquals(listOf("static", "VISIBLE", "int  ( = 0)"), texts(row(1, fields.indexOfFirst { it.name == "VISIBLE" })))
		assertEquals("private", rowOf { Modifier.isPrivate(it) }[0])
		assertEquals("protected", rowOf { Modifier.isProtected(it) }[0])
		// Package-private fields have an empty modifier string and are expected to be labelled
		// protected as well.
		assertEquals("protected", rowOf { Modifier.toString(it).isEmpty() }[0])
		assertEquals("public", rowOf { Modifier.isPublic(it) && !Modifier.isStatic(it) }[0])
	}

	@Test
	fun arrayNameShowsItsComponentAndUnknownNameShowsTheError() {
		// An array's binary name is shown by its component's simple name. An unknown name toasts
		// the ClassNotFoundException and leaves the pager with no tabs.
		open("[Ljava.lang.String;")
		assertEquals("String", activity.toolbar.title)
		open("no.such.Cls")
		assertTrue(ShadowToast.getTextOfLatestToast().contains("ClassNotFoundException"))
		assertEquals(0, pager.adapter!!.count)
	}
}
