/*
 * Orders reflection members and classes by name with String.compareTo, so uppercase letters sort
 * before lowercase.
 */
package net.elrenix.devutil.apireader

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method

class FieldComparator : Comparator<Field> {
	override fun compare(a: Field, b: Field) = a.name.compareTo(b.name)
}

class InterfaceComparator : Comparator<Class<*>> {
	override fun compare(a: Class<*>, b: Class<*>) = a.name.compareTo(b.name)
}

class MethodComparator : Comparator<Method> {
	override fun compare(a: Method, b: Method) = a.name.compareTo(b.name)
}

class ConstructorComparator : Comparator<Constructor<*>> {
	/**
	 * All constructors of a class share its name, so this comparator treats them as equal.
	 */
	override fun compare(a: Constructor<*>, b: Constructor<*>) = a.name.compareTo(b.name)
}

/** The class and its superclasses, up to Object. */
object ClassHierarchy {
	/**
	 * Stops when superclass is null: String gives [String, Object], and an interface gives only
	 * itself.
	 */
	fun build(clazz: Class<*>): List<Class<*>> = generateSequence(clazz) { it.superclass }.toList()
}
