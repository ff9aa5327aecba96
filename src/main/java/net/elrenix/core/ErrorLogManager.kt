package net.elrenix.core

/** The errors of the app's scripts, kept until a screen has dealt with them. */
class ErrorLogManager private constructor() {
	class ErrorLogEntry(@JvmField val type: Int, @JvmField val message: String)

	private val entries = ArrayList<ErrorLogEntry>()

	@Synchronized
	fun addError(type: Int, message: String) {
		entries += ErrorLogEntry(type, message)
	}

	@Synchronized
	fun getErrors() = ArrayList(entries)

	@Synchronized
	fun clear() = entries.clear()

	companion object {
		/** Type of an error raised by a Lua script. */
		const val TYPE_LUA = 1

		@JvmStatic
		val instance = ErrorLogManager()
	}
}
