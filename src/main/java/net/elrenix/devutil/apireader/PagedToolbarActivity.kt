package net.elrenix.devutil.apireader

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import net.elrenix.core.R
import net.elrenix.ui.adapter.SectionPagerAdapter

/** A screen of pages under a toolbar, with a tab for each page. */
open class PagedToolbarActivity : AppCompatActivity() {
	lateinit var toolbar: Toolbar
	lateinit var viewPager: ViewPager

	override fun onCreate(savedInstanceState: Bundle?) {
		applyTheme()
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_paged_toolbar)
		toolbar = findViewById(R.id.toolbar)
		setSupportActionBar(toolbar)
		viewPager = findViewById(R.id.pager)
		findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
	}

	/** The tabs take these titles, in the order of the pager's pages. */
	fun setSectionTitles(titles: List<CharSequence>) {
		(viewPager.adapter as? SectionPagerAdapter)?.let {
			it.titles = titles
			it.notifyDataSetChanged()
		}
	}

	fun applyTheme() = theme.applyStyle(R.style.AppTheme, false)
}
