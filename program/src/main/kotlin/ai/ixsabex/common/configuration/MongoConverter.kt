package ai.ixsabex.common.configuration

import org.springframework.core.convert.converter.Converter

/**
 * Converts a value read from or written to MongoDB; every bean of this type joins the custom
 * conversions of MongoConfiguration.
 */
interface MongoConverter<S, T> : Converter<S, T>
