package net.elrenix.editor.ui.activity.uiselector

/** A UI template: its name, its preview image and its folder. */
class UITemplate {
	var name: String? = null
	var preViewImageResources = 0
	var dir: String? = null
}
