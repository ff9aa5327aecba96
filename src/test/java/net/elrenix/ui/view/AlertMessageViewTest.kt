/*
 * Robolectric tests of AlertMessageView, built from attributes made in code and added to a
 * FrameLayout so that a card removing itself shows as a null parent. They cover per-type colours,
 * icon and default title, the action running its listener and removing the card, and a
 * never-show-again key that also hides later cards of that key.
 */
package net.elrenix.ui.view

import android.content.res.ColorStateList
import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import net.elrenix.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertMessageViewTest {
	private val activity = Robolectric.setupActivity(AppCompatActivity::class.java)
	private val parent = FrameLayout(activity)

	/**
	 * The message is always "Check the file" and the type goes in as decimal text; title and
	 * action are added only when given, so a null leaves the view to its own default, such as the
	 * per-type title.
	 */
	private fun inflate(type: Int, title: String? = null, action: String? = null): AlertMessageView {
		val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.alertMessage, "Check the file").addAttribute(R.attr.alertMessageType, "$type")
		title?.let { attrs.addAttribute(R.attr.alertTitle, it) }
		action?.let { attrs.addAttribute(R.attr.alertAction, it) }
		return AlertMessageView(activity, attrs.build()).also { parent.addView(it) }
	}

	private val AlertMessageView.title get() = findViewById<TextView>(R.id.action_bar_title)
	private val AlertMessageView.icon get() = findViewById<ImageView>(R.id.screen).drawable
	private fun color(res: Int) = ContextCompat.getColor(activity, res)

	@Test
	fun showsItsAttributesAndTheActionRunsTheListenerThenRemovesTheCard() {
		// With type 2 the given title wins, shows in dark yellow and comes with an icon.
		val view = inflate(2, "Careful", "Got it")
		assertEquals("Careful", view.title.text.toString())
		assertEquals("Check the file", view.messageView.text.toString())
		assertEquals("Got it", view.action.text.toString())
		assertEquals(View.VISIBLE, view.action.visibility)
		assertEquals(color(R.color.g_yellow_dark), view.title.currentTextColor)
		assertNotNull(view.icon)
		var clicked = false
		view.setActionClick { clicked = true }
		view.action.performClick()
		assertTrue(clicked)
		// The click ran the listener and then detached the card from the FrameLayout it was added
		// to.
		assertNull(view.parent)
	}

	@Test
	fun eachTypeGivesItsColoursAndADefaultTitleOnce() {
		val error = inflate(1)
		assertEquals(activity.getString(R.string.tip1), error.title.text.toString())
		assertEquals(color(R.color.g_red), error.title.currentTextColor)
		assertEquals(color(R.color.g_pink), error.messageView.currentTextColor)
		assertEquals(color(R.color.g_red), error.action.currentTextColor)
		assertEquals(ColorStateList.valueOf(color(R.color.g_yellow_dark)), error.cardBackgroundColor)

		// Type 0 shows no icon and gives the title no start padding.
		val tip = inflate(0)
		assertEquals(activity.getString(R.string.productive), tip.title.text.toString())
		assertEquals(color(R.color.g_pink), tip.title.currentTextColor)
		assertNull(tip.icon)
		assertEquals(0, tip.title.paddingStart)
		// A later type change recolours the title but keeps the default title set at inflation.
		tip.setMessageType(2)
		assertEquals(activity.getString(R.string.productive), tip.title.text.toString())
		assertEquals(color(R.color.g_yellow_dark), tip.title.currentTextColor)
	}

	@Test
	fun neverShowAgainHidesThisAndLaterCardsOfTheKey() {
		val view = inflate(0, "Hint")
		view.setNeverShowAgain("k")
		assertEquals(activity.getString(R.string.stop_remind_title), view.action.text.toString())
		view.action.performClick()
		assertEquals(View.GONE, view.visibility)
		assertNull(view.parent)
		// The hidden state outlives the clicked card: a new card is GONE as soon as the same key
		// is set, while another key leaves it visible.
		assertEquals(View.GONE, inflate(0, "Hint").apply { setNeverShowAgain("k") }.visibility)
		assertEquals(View.VISIBLE, inflate(0, "Hint").apply { setNeverShowAgain("other") }.visibility)
	}
}
