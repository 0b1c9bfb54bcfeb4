/*
 * Wrap a creator's Mono into a value tagged by reified type or name.
 */
package ai.ixsabex.pipeline.type

import reactor.core.publisher.Mono

inline fun <reified T>value(creator: () -> Mono<T>) = TypedValue(T::class, creator())

inline fun <T: Any>value(name: String, creator: () -> Mono<T>) = NamedValue(name, creator())
