package ai.ixsabex.common.configuration

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.data.mongodb.core.convert.MongoCustomConversions

/**
 * Registers the MongoConverter beans (such as ChatMessageReader) with the Mongo mapping.
 */
@Configuration
open class MongoConfiguration {

    /**
     * Spring collects every MongoConverter bean into this list by type.
     */
    @Bean
    open fun mongoCustomConversions(converters: List<MongoConverter<*, *>>) = MongoCustomConversions(converters)
}
