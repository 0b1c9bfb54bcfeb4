package ai.ixsabex.util

import ai.ixsabex.type.Ref

/**
 * Loader of an application built into the program itself: its classes come from the program's
 * class loader, and it is the application of the device it runs for.
 */
class EmbeddedLoader(private val deviceRef: Ref) : Loader {

    override val manifest = Manifest(deviceRef, null)

    override fun loadClass(name: String): Class<*> = javaClass.classLoader.loadClass(name)

    override fun toString() = "${this::class.simpleName}(deviceRef=$deviceRef)"
}
