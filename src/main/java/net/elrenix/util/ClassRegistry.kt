package net.elrenix.util

/** Finds the classes of the app's class path by name. */
class ClassRegistry private constructor() {

	/** Loads a class by its binary name, array names ("[Ljava.lang.String;") included; throws for an unknown one. */
	fun findClass(name: String): Class<*> = Class.forName(name, false, ClassRegistry::class.java.classLoader)

	companion object {
		@JvmStatic
		val instance = ClassRegistry()
	}
}
