package ai.ixsabex.pipeline.type

import kotlin.reflect.KClass
import reactor.core.publisher.Mono

/**
 * A value to come, with its type.
 */
data class TypedValue<T>(val type: KClass<*>, val value: Mono<T>)

/**
 * A value to come, with its name.
 */
data class NamedValue<T>(val name: String, val value: Mono<T>)
