package ai.ixsabex.memory

/**
 * What is remembered of a user, as typed data per scope.
 */
abstract class Memory {

    abstract fun <D> data(type: Class<D>, scope: MemoryScope): D

    inline fun <reified D> data(scope: MemoryScope = MemoryScope.Default): D = data(D::class.java, scope)
}

enum class MemoryScope {
    Default
}

/**
 * Memory that holds nothing: every read gives a new instance of the type made by its no-argument
 * constructor.
 */
val blankMemory: Memory = object : Memory() {
    // Throws if the type has no no-argument constructor. A Kotlin data class has one only when
    // every parameter has a default, as PersonalProfile does.
    override fun <D> data(type: Class<D>, scope: MemoryScope): D = type.getDeclaredConstructor().newInstance()
}
