/*
 * Turns a list of RecyclerView adapters into pager pages. Each page is a new RecyclerView, made on
 * demand over its adapter and removed again when the pager drops it. The object the pager keeps
 * for a page is that view itself, which is why isViewFromObject compares by identity.
 */
package net.elrenix.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

/** Pages of lists: each page a RecyclerView over one adapter, titled from titles. */
class SectionPagerAdapter(private val context: Context, private val pages: MutableList<RecyclerView.Adapter<*>>) : PagerAdapter() {
	var titles: List<CharSequence> = emptyList()

	fun addPage(adapter: RecyclerView.Adapter<*>) {
		pages += adapter
		notifyDataSetChanged()
	}

	override fun getCount() = pages.size

	/**
	 * Positions past the end of titles give null, so titles may be shorter than the page list.
	 */
	override fun getPageTitle(position: Int) = titles.getOrNull(position)

	override fun isViewFromObject(view: View, obj: Any) = view === obj

	override fun instantiateItem(container: ViewGroup, position: Int): Any = RecyclerView(context).apply {
		layoutManager = LinearLayoutManager(context)
		adapter = pages[position]
		container.addView(this)
	}

	override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
