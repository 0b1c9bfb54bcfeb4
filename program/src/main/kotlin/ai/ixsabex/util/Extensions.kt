/*
 * Helpers to take the first element of a given type and to list class names grouped by package.
 */
package ai.ixsabex.util

/**
 * Throws NoSuchElementException when no element has type T.
 */
inline operator fun <reified T> Iterable<*>.invoke(): T = filterIsInstance<T>().first()

/**
 * For example "a.b.C" is grouped under "a.b" as "C"; objects whose class has no qualified name
 * throw on !!.
 */
fun List<Any>.classNamesByPackage() =
    map {
        when (it) {
            is Class<*> -> it.name
            else -> it::class.qualifiedName!!
        }
    }.groupBy {
        it.substringBeforeLast(".")
    }.mapValues { it.value.map { it.substringAfterLast(".")}}

fun List<Any>.printClassNamesByPackages() =
    classNamesByPackage().map {
        println("- ${it.key}(${it.value.size}): ${it.value.joinToString()}")
    }
