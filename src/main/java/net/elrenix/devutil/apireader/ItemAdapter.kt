/*
 * Section lists for the class details screen. ItemAdapter builds each row in code and reports taps
 * by position to its two listeners. AdapterWrapper passes every call on to the adapter given to
 * setSource and refreshes when that adapter does. DetailListAdapter shows title-and-value pairs,
 * one TextView per row.
 */
package net.elrenix.devutil.apireader

import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** The rows of one section: label, title (its class links are tappable) and detail. */
class ItemAdapter : RecyclerView.Adapter<ItemAdapter.Holder>() {
	fun interface OnItemClickListener { fun onItemClick(position: Int) }

	var onItemClickListener: OnItemClickListener? = null
	var onItemLongClickListener: OnItemClickListener? = null
	var showDividers = false
	private var rows: List<DetailItem> = emptyList()

	fun setItems(items: List<DetailItem>) {
		rows = items
		notifyDataSetChanged()
	}

	class Holder(root: View, val label: TextView, val title: TextView, val detail: TextView) : RecyclerView.ViewHolder(root)

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
		val c = parent.context
		val label = TextView(c).apply { setPadding(0, 0, 24, 0) }
		/**
		 * LinkMovementMethod lets clickable spans in the title, such as ClassNameSpan, respond to
		 * taps.
		 */
		val title = TextView(c).apply { textSize = 15f; movementMethod = LinkMovementMethod.getInstance() }
		val detail = TextView(c).apply { textSize = 12f }
		val texts = LinearLayout(c).apply { orientation = LinearLayout.VERTICAL; addView(title); addView(detail) }
		val root = LinearLayout(c).apply {
			setPadding(32, 20, 32, 20)
			layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
			addView(label)
			// A zero width with weight 1 gives the texts all the width the label leaves free.
			addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
		}
		return Holder(root, label, title, detail)
	}

	override fun onBindViewHolder(holder: Holder, position: Int) {
		val item = rows[position]
		val context = holder.itemView.context
		holder.title.text = item.title
		holder.detail.text = item.detail
		// A null or empty detail hides the line, so the row keeps no blank gap.
		holder.detail.visibility = if (item.detail.isNullOrEmpty()) View.GONE else View.VISIBLE
		// A label of 0 means no string resource and is shown as empty text.
		holder.label.text = if (item.label != 0) context.getString(item.label) else ""
		holder.label.setTextColor(ContextCompat.getColor(context, item.labelColor.color))
		// adapterPosition is read at tap time, so it reflects any moves since binding; it is -1
		// once the row has left the adapter.
		holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.adapterPosition) }
		holder.itemView.setOnLongClickListener {
			onItemLongClickListener?.onItemClick(holder.adapterPosition)
			// The long press is consumed only when a listener is set.
			onItemLongClickListener != null
		}
	}

	override fun getItemCount() = rows.size

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		// Read when the list attaches, so showDividers must be set before the adapter is attached.
		if (showDividers) recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
	}
}

/** Shows the rows of the adapter it wraps, following its changes. */
class AdapterWrapper : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	/**
	 * Set by setSource, which must run before the RecyclerView asks for counts or holders.
	 */
	private lateinit var inner: RecyclerView.Adapter<RecyclerView.ViewHolder>

	@Suppress("UNCHECKED_CAST")
	fun setSource(adapter: RecyclerView.Adapter<*>) {
		inner = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
		// Only onChanged is passed on; ItemAdapter refreshes through notifyDataSetChanged, which
		// reaches it.
		adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
			override fun onChanged() = notifyDataSetChanged()
		})
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = inner.onCreateViewHolder(parent, viewType)
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = inner.onBindViewHolder(holder, position)
	override fun getItemCount() = inner.itemCount
	override fun getItemViewType(position: Int) = inner.getItemViewType(position)
	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) = inner.onAttachedToRecyclerView(recyclerView)
}

/** The member dialog's list: one text row per DetailRow, its title in bold. */
class DetailListAdapter(private val layout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
	private var rows: List<DetailRow> = emptyList()

	fun setRows(rows: List<DetailRow>) {
		this.rows = rows
		notifyDataSetChanged()
	}

	/**
	 * The layout's root must be a TextView, because binding casts the row view to one.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
		object : RecyclerView.ViewHolder(android.view.LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val row = rows[position]
		val text = android.text.SpannableStringBuilder(row.title).append("\n").append(row.value)
		// The bold span covers only the title's characters, from 0 to its length; the value after
		// the line break stays plain.
		text.setSpan(android.text.style.StyleSpan(android.graphics.Typeface.BOLD), 0, row.title.length, 0)
		(holder.itemView as TextView).apply { this.text = text; movementMethod = LinkMovementMethod.getInstance() }
	}

	override fun getItemCount() = rows.size
}
