/*
 * Row click listeners for the class details pages. Each one turns a tapped position into a
 * constructor, method, field or class, then asks the activity to show that member's dialog, copy a
 * name or open the class.
 */
package net.elrenix.devutil.apireader

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

/** The methods page lists the constructors first, then the methods. */
private fun member(position: Int, constructors: List<Constructor<*>>, methods: List<Method>) =
	if (position < constructors.size) constructors[position] else methods[position - constructors.size]

class MethodClick(
	private val activity: ClassDetailsActivity, private val constructors: List<Constructor<*>>,
	private val items: List<DetailItem>, private val methods: List<Method>, private val clazz: Class<*>
) : ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) {
		// Positions outside items are ignored. A position counts through the constructors first,
		// then the methods: with 2 constructors, position 3 is methods[1].
		if (position in items.indices) activity.showMemberDialog(member(position, constructors, methods))
	}
}

class MethodLongClick(
	private val activity: ClassDetailsActivity, private val constructors: List<Constructor<*>>,
	private val items: List<DetailItem>, private val methods: List<Method>, private val clazz: Class<*>
) : ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) {
		if (position !in items.indices) return
		val member = member(position, constructors, methods)
		// A constructor's name is the binary class name, so the class's simple name is copied
		// instead.
		activity.copyToClipboard(if (member is Method) member.name else clazz.simpleName)
	}
}

class FieldClick(private val activity: ClassDetailsActivity, private val fields: List<Field>, private val clazz: Class<*>) :
	ItemAdapter.OnItemClickListener {
	/**
	 * The position is used directly as an index, so it must be valid for fields.
	 */
	override fun onItemClick(position: Int) = activity.showMemberDialog(fields[position])
}

class FieldLongClick(private val activity: ClassDetailsActivity, private val fields: List<Field>, private val clazz: Class<*>) :
	ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) = activity.copyToClipboard(fields[position].name)
}

class InterfaceClick(private val activity: ClassDetailsActivity, private val interfaces: List<Class<*>>) :
	ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) = activity.openClass(interfaces[position].name)
}

class InterfaceLongClick(private val activity: ClassDetailsActivity, private val interfaces: List<Class<*>>) :
	ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) = activity.copyToClipboard(interfaces[position].name)
}

class SuperclassLongClick(private val activity: ClassDetailsActivity, private val superclasses: List<Class<*>>, private val clazz: Class<*>) :
	ItemAdapter.OnItemClickListener {
	override fun onItemClick(position: Int) {
		// Tapping the row of the class being shown does nothing; any other row opens that
		// superclass.
		if (superclasses[position] != clazz) activity.openClass(superclasses[position].name)
	}
}

/** A class name in a text that opens that class when tapped. */
class ClassNameSpan(private val activity: ClassDetailsActivity, private val clazz: Class<*>) : ClickableSpan() {
	override fun onClick(widget: View) = activity.openClass(clazz.name)

	/**
	 * Left empty so the class name keeps the text's normal colour and gets no underline.
	 */
	override fun updateDrawState(ds: TextPaint) {}
}
