package net.elrenix.devutil.apireader

import net.elrenix.core.R

/** One row of a section: a title, a detail line and a coloured label. */
class DetailItem {
	var title: CharSequence = ""
	var detail: CharSequence? = null
	var labelColor = ItemColor.NORMAL
	var label = 0

	fun setLabelRes(res: Int) {
		label = res
	}
}

/** The colour of an item's label. */
enum class ItemColor(val color: Int) {
	DARK(R.color.colorPrimary), YELLOW(R.color.g_yellow_dark), RED(R.color.g_red), NORMAL(R.color.g_blue)
}

/** A label and a value in the member dialog. */
class DetailRow(val title: String, val value: CharSequence)
