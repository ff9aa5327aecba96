/*
 * Shows a class, found by its path, through reflection as pager tabs for its constructors and
 * methods, fields, interfaces and superclass chain, and hands annotations to a background task.
 * onCreate sets up the section pager and reads the tab titles, then passes the intent's class path
 * to showClassByPath, which runs each show step in a fixed order. Each of the four page builders
 * adds a tab title to sectionTitles and a page to the shared adapter together, and only when it
 * has rows, so titles and pages stay aligned. Click handlers receive this activity along with the
 * sorted member lists. Parameter lists appear only on API 26 and up, where
 * Executable.getParameters exists.
 */
package net.elrenix.devutil.apireader

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Constructor
import java.lang.reflect.Executable
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import net.elrenix.common.util.ActivityUtil
import net.elrenix.common.util.ResourceUtil
import net.elrenix.common.util.StringUtil
import net.elrenix.common.util.ThemeUtil
import net.elrenix.core.R
import net.elrenix.core.util.AppUtil
import net.elrenix.util.ClassRegistry
import net.elrenix.util.ToastUtil
import net.elrenix.ui.adapter.SectionPagerAdapter
import net.elrenix.ui.dialog.AlertDialogHelper

class ClassDetailsActivity : PagedToolbarActivity() {
	/**
	 * Filled by the show steps in the same order as pages are added, then passed to
	 * setSectionTitles once all of them have run.
	 */
	private val sectionTitles = ArrayList<String>()
	private lateinit var adapter: SectionPagerAdapter
	/**
	 * Tab titles from R.array.class_detail_items, read by index: 0 methods, 1 fields, 2
	 * interfaces, 3 superclasses.
	 */
	private lateinit var detailItems: Array<String>

	/**
	 * Each member dialog builder returns a list of label/value rows that showMemberDialog places
	 * in an alert dialog.
	 */
	private fun buildConstructorAdapter(constructor: Constructor<*>): RecyclerView.Adapter<*> {
		val adapter = DetailListAdapter(R.layout.text_view_with_theme_line_height)
		// Modifier.toString gives an empty string for package-private members, so the
		// default_modifier text is given to orDefault as the alternative.
		val modifiers = StringUtil.orDefault(
			Modifier.toString(constructor.modifiers),
			getString(R.string.default_modifier)
		)
		// Constructor.getName is fully qualified, so only the part after the last dot is kept,
		// e.g. "java.util.ArrayList" becomes "ArrayList".
		val rows = arrayListOf(
			DetailRow(getString(R.string.title_name), constructor.name.split(".").run { this[size - 1] }),
			DetailRow(getString(R.string.title_modifier), modifiers.toString())
		)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			rows += DetailRow(getString(R.string.title_parms), describeParameters(constructor))
		adapter.setRows(rows)
		return adapter
	}

	private fun buildFieldAdapter(field: Field): RecyclerView.Adapter<*> {
		val adapter = DetailListAdapter(R.layout.text_view_with_theme_line_height)
		val modifiers = StringUtil.orDefault(
			Modifier.toString(field.modifiers),
			getString(R.string.default_modifier)
		)
		val rows = arrayListOf(
			DetailRow(getString(R.string.title_name), field.name),
			DetailRow(getString(R.string.title_modifier), modifiers.toString()),
			DetailRow(getString(R.string.title_type), field.type.name),
		)
		// get(null) only works for static fields; instance or unreadable fields throw, and any
		// throwable leaves value null so no value row is added.
		val value = try { field.get(null) } catch (ignored: Throwable) { null }
		if (value != null) {
			applyTheme()
			val valueTitle = ResourceUtil.getString(R.string.title_value, this)
			rows += DetailRow(valueTitle, value.toString())
		}
		adapter.setRows(rows)
		return adapter
	}

	private fun showFields(clazz: Class<*>) {
		// The sorted list is also given to the click handlers, so list positions must match the
		// order in which rows are added below.
		val fields = clazz.declaredFields.sortedWith(FieldComparator())
		val items = ArrayList<DetailItem>()
		for (field in fields) {
			if (field == null) continue
			val item = DetailItem()
			item.title = field.name
			try {
				item.detail = field.type.name
				applyModifierStyle(item, field.modifiers)
				// Lets private static fields be read; for instance fields get(null) throws, and
				// the catch keeps the row with only its title, type and label.
				field.isAccessible = true
				val obj = field.get(null)
				if (obj != null) {
					var prefix = ""
					// An Int is tried as a string resource first, then as a string array; e.g. an
					// array of "a" and "b" gives "a,b," with a trailing comma.
					if (obj is Int) {
						applyTheme()
						// An int constant may be a string or string-array resource id.
						runCatching { getString(obj) }
							.onSuccess { prefix = it }
							.onFailure {
								resources.runCatching { getStringArray(obj) }
									.onSuccess { array ->
										for (s in array) {
											if (s != null) prefix = prefix + s + ","
										}
									}
							}
					}
					// When no resource text was found, the raw value is shown, e.g. 5 becomes "  (
					// = 5)".
					prefix = if (prefix.isBlank()) "  ( = $obj)" else "  ( = $prefix)"
					val sb = SpannableStringBuilder(prefix)
					applyTheme()
					sb.setSpan(ForegroundColorSpan(ThemeUtil.getAccentColor(this)), 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
					// The accent-colored suffix follows the plain type name, and concat keeps its
					// span.
					item.detail = TextUtils.concat(item.detail.toString(), sb)
				}
			} catch (ignored: Exception) { }
			items.add(item)
		}
		// Fields are the second tab, so index 1 of the tab titles is used.
		if (items.size > 0) {
			sectionTitles.add(detailItems[1])
			createItemAdapter(items).apply {
				onItemClickListener = FieldClick(this@ClassDetailsActivity, fields, clazz)
				onItemLongClickListener = FieldLongClick(this@ClassDetailsActivity, fields, clazz)
			}.let { adapter.addPage(wrapItemAdapter(it)) }
		}
	}

	@SuppressLint("RestrictedApi")
	private fun showInterfaces(clazz: Class<*>) {
		val items = ArrayList<DetailItem>()
		// Each interface row counts its public methods and fields, including those it inherits.
		val interfaces = clazz.interfaces.sortedWith(InterfaceComparator())
		interfaces.forEach {
			val item = DetailItem()
			item.title = it.simpleName
			item.detail = getString(
				R.string.interface_details,
				it.methods.size,
				it.fields.size
			)
			applyModifierStyle(item, it.modifiers)
			items.add(item)
		}
		if (items.size > 0) {
			sectionTitles.add(detailItems[2])
			createItemAdapter(items).apply {
				onItemLongClickListener = InterfaceLongClick(this@ClassDetailsActivity, interfaces)
				onItemClickListener = InterfaceClick(this@ClassDetailsActivity, interfaces)
			}.let { adapter.addPage(wrapItemAdapter(it)) }
		}
	}

	private fun buildMethodAdapter(method: Method): RecyclerView.Adapter<*> {
		val adapter = DetailListAdapter(R.layout.text_view_with_theme_line_height)
		val mod = StringUtil.orDefault(
			Modifier.toString(method.modifiers),
			getString(R.string.default_modifier)
		)
		val rows = arrayListOf(
			DetailRow(getString(R.string.title_name), method.name),
			DetailRow(getString(R.string.title_modifier), mod.toString()),
			DetailRow(getString(R.string.title_return_type), method.returnType.name),
		)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			rows += DetailRow(getString(R.string.title_parms), describeParameters(method))
		adapter.setRows(rows)
		return adapter
	}

	/**
	 * Constructors are added to the list before methods, which is why the click handlers get both
	 * lists and the item list to map a position back to a member.
	 */
	private fun showMethods(clazz: Class<*>) {
		val sdk = Build.VERSION.SDK_INT
		val methods = clazz.declaredMethods.sortedWith(MethodComparator())
		val items = ArrayList<DetailItem>()
		val constructors = clazz.declaredConstructors.sortedWith(ConstructorComparator())
		for (c in constructors) {
			val item = DetailItem()
			item.title = clazz.simpleName
			// Below API 26 every constructor shows "()", whatever parameters it takes.
			val args = if (sdk >= Build.VERSION_CODES.O) describeParameters(c) else "()"
			// The class name is bold, and the span is applied before the parameter list is
			// appended to it.
			item.title = TextUtils.concat(SpannableString(item.title).apply {
				setSpan(StyleSpan(Typeface.BOLD), 0, item.title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			}, args)
			item.setLabelRes(R.string.title_constructor)
			item.labelColor = ItemColor.DARK
			items.add(item)
		}
		for (m in methods) {
			if (m == null) continue
			val item = DetailItem()
			item.title = m.name
			try {
				item.title = TextUtils.concat(item.title, "", when {
					sdk >= Build.VERSION_CODES.O -> describeParameters(m)
					else -> "()"
				})
				item.detail = m.returnType.name
			} catch (ignored: Exception) {}
			applyModifierStyle(item, m.modifiers)
			items.add(item)
		}
		if (items.size > 0) {
			sectionTitles.add(detailItems[0])
			createItemAdapter(items).apply {
				onItemClickListener = MethodClick(this@ClassDetailsActivity, constructors, items, methods, clazz)
				onItemLongClickListener = MethodLongClick(this@ClassDetailsActivity, constructors, items, methods, clazz)
			}.let { adapter.addPage(wrapItemAdapter(it)) }
		}
	}

	/**
	 * No page or tab title is added here; the row list and the class go to ClassLinkTask, which
	 * runs in the background.
	 */
	private fun showAnnotations(clazz: Class<*>) {
		val items = ArrayList<DetailItem>()
		ResourceUtil.runInBackground(
			ClassLinkTask(
				this,
				clazz.name,
				clazz,
				items
			)
		)
	}


	/** show superclass*/
	private fun showSuperclasses(clazz: Class<*>) {
		val superclasses = ClassHierarchy.build(clazz)
		val items = ArrayList<DetailItem>()
		superclasses.forEach {
			val item = DetailItem()
			item.title = it.simpleName
			// Object, interfaces and primitives have no superclass, so they show "Top Class".
			item.detail = it.superclass?.name ?: "Top Class"
			items.add(item)
		}
		// The adapter is built even when there are no rows, but it is only paged in when there is
		// at least one.
		val adp = createItemAdapter(items).apply {
			onItemLongClickListener = SuperclassLongClick(this@ClassDetailsActivity, superclasses, clazz)
			showDividers = true
		}
		if (items.size > 0) {
			sectionTitles.add(detailItems[3])
			adapter.addPage(wrapItemAdapter(adp))
		}
	}

	fun copyToClipboard(s: String) {
		applyTheme()
		AppUtil.copyText(this, s)
		applyTheme()
		ToastUtil.showToast(this, R.string.copied_clipboard)
	}


	/**
	 * Each parameter type becomes a clickable span; e.g. (int, String) gives "(int,String)". Below
	 * API 26 the result stays empty.
	 */
	private fun describeParameters(executable: Executable): CharSequence {
		var result: CharSequence = ""
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val types = executable.parameters
			result = StringUtil.concat("", "(")
			for (parameter in types) {
				// Separate parameters, but not right after the opening bracket.
				if (!result.endsWith("("))
					result = StringUtil.concat(result, ",")
				result = StringUtil.concat(result, describeClass(parameter.type, true))
			}
			result = StringUtil.concat(result, ")")
		}
		return result
	}

	/**
	 * Three spans cover the same range: underline, accent color, and ClassNameSpan holding the
	 * class, so the name looks like a link. Array types use names such as "String[]".
	 */
	private fun describeClass(clazz: Class<*>, simpleName: Boolean): CharSequence {
		val name = if (simpleName) clazz.simpleName else clazz.name
		val span = SpannableStringBuilder(name).apply {
			setSpan(UnderlineSpan(), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			applyTheme()
			setSpan(ForegroundColorSpan(ThemeUtil.getAccentColor(this@ClassDetailsActivity)), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			setSpan(ClassNameSpan(this@ClassDetailsActivity, clazz), 0, name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
		return span
	}

	private fun createItemAdapter(items: ArrayList<DetailItem>): ItemAdapter {
		return ItemAdapter().apply {
			setItems(items)
		}
	}

	private fun wrapItemAdapter(adapter: ItemAdapter): AdapterWrapper {
		return AdapterWrapper().apply {
			this.setSource(adapter)
		}
	}

	/**
	 * Uses the same intent as createIntent, so the new screen loads the class at this path.
	 */
	fun openClass(path: String) {
		applyTheme()
		val intent = createIntent(this, path)
		ActivityUtil.start(intent, this)
	}

	/**
	 * Order matters: protected or package-private (empty modifier string) wins first. With
	 * modifiers equal to only Modifier.STATIC (8), the string is "static", not empty, so no branch
	 * matches and the label stays unchanged.
	 */
	private fun applyModifierStyle(item: DetailItem, modifiers: Int) {
		if (Modifier.isProtected(modifiers) || TextUtils.isEmpty(Modifier.toString(modifiers))) {
			item.setLabelRes(R.string.modifier_protected)
			item.labelColor = ItemColor.YELLOW
		} else if (Modifier.isPrivate(modifiers)) {
			item.setLabelRes(R.string.modifier_private)
			item.labelColor = ItemColor.RED
		} else if (Modifier.isPublic(modifiers)) {
			// Public static members get the static label, and other public members get the public
			// label.
			item.setLabelRes(
				if (Modifier.isStatic(modifiers))
					R.string.modifier_static
				else
					R.string.modifier_public
			)
			item.labelColor = ItemColor.NORMAL
		}
	}

	/**
	 * Array paths are unwrapped by one level, so String[] shows String and int[][] shows int[]. An
	 * exception in any step becomes a toast, and pages already added stay in place.
	 */
	private fun showClassByPath(classPath: String) {
		try {
			var clazz = ClassRegistry.instance.findClass(classPath)
			if (clazz?.isArray == true && clazz.componentType != null)
				clazz = clazz.componentType
			toolbar.title = clazz?.simpleName
			toolbar.subtitle = clazz?.let { it.`package`?.name }
			if (clazz != null) {
				showMethods(clazz)
				showFields(clazz)
				showInterfaces(clazz)
				showSuperclasses(clazz)
				showAnnotations(clazz)
			}
		} catch (e: Exception) {
			applyTheme()
			ToastUtil.showMessage(e.toString(), this)
		}
	}

	/**
	 * The dialog's title and row list depend on which kind of member was given.
	 */
	fun showMemberDialog(member: AccessibleObject) {
		applyTheme()
		AlertDialogHelper(this).apply {
			if (member is Field) {
				setTitle(R.string.title_field)
				setAdapter(buildFieldAdapter(member))
			} else if (member is Method) {
				setTitle(R.string.title_method)
				setAdapter(buildMethodAdapter(member))
			} else if (member is Constructor<*>) {
				setTitle(R.string.title_constructor)
				setAdapter(buildConstructorAdapter(member))
			}
		}.show()
	}

	/**
	 * The adapter and tab titles must exist before showClassByPath, because the show steps add
	 * pages and read titles by index. Without a class path the pager stays empty and the titles
	 * are never set.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		adapter = SectionPagerAdapter(
			this,
			ArrayList()
		)
		viewPager.adapter = adapter
		detailItems = resources.getStringArray(R.array.class_detail_items)
		if (intent == null) return
		val cPath = intent.getStringExtra("arg_class_path") ?: return
		showClassByPath(cPath)
		setSectionTitles(sectionTitles)
	}

	@Suppress("RestrictedApi")
	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.search_container, menu)
		val item = menu?.findItem(R.id.mySearchView)
		// The search menu item's action view is expected to be a SearchView.
		val v = item?.actionView as SearchView
		val et = v.findViewById<TextView>(R.id.search_src_text)
		et.keyListener = SearchKeyListener()
		v.setOnQueryTextListener(SearchQueryListener(this, item))
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return super.onOptionsItemSelected(item)
	}

	companion object {
		/**
		 * The extra key must match the one onCreate reads.
		 */
		fun createIntent(context: Context, classPath: String): Intent {
			return Intent(context, ClassDetailsActivity::class.java).putExtra("arg_class_path", classPath)
		}
	}
}
