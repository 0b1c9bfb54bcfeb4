package ai.ixsabex.client.processor

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/**
 * CoroutineScope implementation for OutputItemProcessors.
 */
class ProcessorScope(override val coroutineContext: CoroutineContext) : CoroutineScope
