/*
 * Robolectric tests of the template picker opened with an index. Its grid lists one item per entry
 * of a string array. Tapping an item returns the matching folder and index as the result, and only
 * the item at the requested index is marked selected.
 */
package net.elrenix.editor.ui.activity.uiselector

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import net.elrenix.core.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class UISelectorActivityTest {
	private val caller = Robolectric.setupActivity(AppCompatActivity::class.java)

	private fun open(index: Int): UISelectorActivity {
		val activity = Robolectric.buildActivity(UISelectorActivity::class.java, UISelectorActivity.createIntent(caller, index)).setup().get()
		// Lets the grid bind its view holders before the tests look them up by position.
		ShadowLooper.idleMainLooper()
		return activity
	}

	private fun UISelectorActivity.grid() = findViewById<RecyclerView>(R.id.append)

	/**
	 * Lists the positions whose item views are selected.
	 */
	private fun UISelectorActivity.marked() = (0 until grid().adapter!!.itemCount).filter {
		grid().findViewHolderForAdapterPosition(it)!!.itemView.isSelected
	}

	@Test
	fun tappingATemplateReturnsItsFolderAndIndex() {
		val activity = open(1)
		val names = activity.resources.getStringArray(R.array.abc_search_view)
		assertEquals(names.size, activity.grid().adapter!!.itemCount)
		val third = activity.grid().findViewHolderForAdapterPosition(2)!!.itemView
		assertEquals(names[2], third.findViewById<android.widget.TextView>(R.id.title).text.toString())
		third.performClick()
		assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
		val result = shadowOf(activity).resultIntent
		// The folder is the entry at the same position of a second string array, here position 2.
		assertEquals(activity.resources.getStringArray(R.array.abc_select_dialog_material)[2], result.getStringExtra("dir"))
		assertEquals(2, result.getIntExtra("t_index", -1))
	}

	@Test
	fun onlyTheTemplateAtTheIndexIsMarked() {
		assertEquals(listOf(4), open(4).marked())
		// An index past the end of the list marks nothing and doesn't fail.
		assertEquals(emptyList<Int>(), open(99).marked())
	}
}
