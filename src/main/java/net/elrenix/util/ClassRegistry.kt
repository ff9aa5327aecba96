package net.elrenix.util

import java.net.JarURLConnection
import java.util.function.Predicate

/** Finds the classes of the app's class path by name, and lists those of the packages scripts import from. */
class ClassRegistry private constructor() {
	private val loader = ClassRegistry::class.java.classLoader!!

	/** The classes of the packages, listed from the jars that hold them. */
	private val classes: List<Class<*>> by lazy {
		PACKAGES.flatMap { pkg ->
			val path = pkg.replace('.', '/') + "/"
			loader.getResources(path).toList().flatMap { url ->
				val jar = (url.openConnection() as? JarURLConnection)?.jarFile
				jar?.entries()?.toList().orEmpty().map { it.name }
					.filter { it.startsWith(path) && it.endsWith(".class") && '$' !in it && it.indexOf('/', path.length) < 0 }
					.mapNotNull { runCatching { findClass(it.removeSuffix(".class").replace('/', '.')) }.getOrNull() }
			}
		}
	}

	/** Loads a class by its binary name, array names ("[Ljava.lang.String;") included; throws for an unknown one. */
	fun findClass(name: String): Class<*> = Class.forName(name, false, loader)

	/** The full names of the classes of that simple name in the packages scripts import from. */
	fun findClasses(simpleName: String): List<String> =
		PACKAGES.map { "$it.$simpleName" }.filter { runCatching { findClass(it) }.isSuccess }

	fun filterClasses(predicate: Predicate<Class<*>>): List<Class<*>> = classes.filter { predicate.test(it) }

	companion object {
		private val PACKAGES = listOf(
			"android.widget", "android.view", "android.app", "android.content", "android.graphics", "android.os",
			"android.text", "android.net", "java.lang", "java.util", "java.io"
		)

		@JvmStatic
		val instance = ClassRegistry()
	}
}
