package net.elrenix.devutil.apireader

import android.text.InputType
import android.text.method.NumberKeyListener
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import net.elrenix.core.R
import net.elrenix.ui.adapter.SectionPagerAdapter

/** The search action: a typed class name opens that class, and the search closes. */
class SearchQueryListener(private val activity: ClassDetailsActivity, private val item: MenuItem) : SearchView.OnQueryTextListener {
	override fun onQueryTextSubmit(query: String): Boolean {
		item.collapseActionView()
		activity.openClass(query.trim())
		return true
	}

	override fun onQueryTextChange(newText: String) = false
}

/** The search field takes only the characters of a binary class name. */
class SearchKeyListener : NumberKeyListener() {
	override fun getAcceptedChars() =
		(('a'..'z') + ('A'..'Z') + ('0'..'9') + listOf('.', '$', '_', '[', ';')).toCharArray()

	override fun getInputType() = InputType.TYPE_CLASS_TEXT
}

/** Collects the class's annotations off the main thread, then adds their page and its title. */
class ClassLinkTask(
	private val activity: ClassDetailsActivity, private val name: String,
	private val clazz: Class<*>, private val items: ArrayList<DetailItem>
) : Runnable {
	override fun run() {
		for (annotation in clazz.annotations) {
			items += DetailItem().apply {
				title = annotation.annotationClass.java.simpleName
				detail = annotation.annotationClass.java.name
			}
		}
		activity.runOnUiThread {
			if (items.isEmpty() || activity.isDestroyed) return@runOnUiThread
			val pager = activity.viewPager.adapter as SectionPagerAdapter
			pager.addPage(AdapterWrapper().apply { setSource(ItemAdapter().apply { setItems(items) }) })
			// Index 4 of class_detail_items titles the annotations page.
			activity.setSectionTitles(pager.titles + activity.resources.getStringArray(R.array.class_detail_items)[4])
		}
	}
}
