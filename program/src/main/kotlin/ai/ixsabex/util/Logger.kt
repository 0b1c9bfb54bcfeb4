package ai.ixsabex.util

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.slf4j.LoggerFactory

/**
 * Logging as the program's classes do it; SessionLogger also keeps what is logged for a session.
 */
interface Logger {
    fun debug(msg: String)
    fun info(msg: String)
    fun warn(msg: String)
    fun error(msg: String)
    fun error(msg: String, t: Throwable)
}

/**
 * `val logger by LoggerDelegate()` gives a logger named after the class that holds the property.
 */
class LoggerDelegate : ReadOnlyProperty<Any?, Logger> {

    private var logger: Logger? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): Logger =
        logger ?: Slf4jLogger(LoggerFactory.getLogger(thisRef?.javaClass ?: LoggerDelegate::class.java)).also { logger = it }

    private class Slf4jLogger(private val logger: org.slf4j.Logger) : Logger {
        override fun debug(msg: String) = logger.debug(msg)
        override fun info(msg: String) = logger.info(msg)
        override fun warn(msg: String) = logger.warn(msg)
        override fun error(msg: String) = logger.error(msg)
        override fun error(msg: String, t: Throwable) = logger.error(msg, t)
    }
}
