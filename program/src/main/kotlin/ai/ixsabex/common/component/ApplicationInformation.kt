/*
 * Gathers startup details about the running service and builds a listing of its configuration
 * properties. printBasicInformation prints getBanner's text to standard output, followed by the
 * indexer settings, the database URI with its password masked, the working directory, the OIDC
 * issuer and the active profiles. It then lists the task executor beans. configurationInformation
 * walks the environment's property sources and keeps only the map-backed ones whose names mark
 * them as network, file or classpath sources. It flattens them into one masked property per entry,
 * sorted by key. The injected values fall back to defaults when unset, such as port 0 and database
 * URI "-".
 */
package ai.ixsabex.common.component

import ai.ixsabex.common.configuration.IndexerProperties
import ai.ixsabex.common.dto.ConfigurationInfo
import ai.ixsabex.common.dto.ConfigurationInfo.SourceType
import ai.ixsabex.text.maskSecret
import ai.ixsabex.text.maskUriPassword
import org.springframework.beans.factory.annotation.Value
import org.springframework.boot.autoconfigure.security.oauth2.resource.OAuth2ResourceServerProperties
import org.springframework.context.ApplicationContext
import org.springframework.core.env.ConfigurableEnvironment
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor
import org.springframework.stereotype.Component

@Component
class ApplicationInformation(
    @Value("\${spring.application.name:unknown}") private val name: String,
    @Value("\${version:?.?.?}") private val version: String,
    @Value("\${server.port:0}") private val port: Int,
    @Value("\${spring.data.mongodb.uri:-}") private val databaseUri: String,
    private val oAuth2ResourceServerProperties: OAuth2ResourceServerProperties,
    private val indexerProperties: IndexerProperties,
    private val applicationContext: ApplicationContext
) {

    /**
     * Uses the second dash-separated segment, so "ixsabex-core-x" gives "core"; a name with no
     * dash has no second segment and falls back to the whole name.
     */
    private val nameWithoutIxsabexPrefix = try {
        name.split("-")[1]
    } catch (e: IndexOutOfBoundsException) {
        name
    }

    /**
     * trimIndent strips the indentation common to all lines, so the banner starts at the left
     * margin with version, name and port filled in.
     */
    fun getBanner(): String {
        return """

                            /@@@@@@@@@@@@@@
                        @@@@@@@          @@@@@@.
                     %@@@@                   &@@@@
                   .@@@@                        @@@@
                  @@@@                           @@@@
                  @@@                             @@@
                 @@@@                             @@@
                 @@@@          @@@@@@@@@@@@@@@@@@@@@/
                  @@@       @@@@@&          @@@@@@
                  @@@@    *@@@#
                   @@@@  %@@@
                     @@@@@@@
                       @@@@@

            -----------------------------------------------
            P R O M E T H I S T    P L A T F O R M    $version 

            Service: $name
            Port: $port
        """.trimIndent()
    }

    /**
     * Used only to describe executor beans when printing; executors of other types get an empty
     * description.
     */
    private fun ThreadPoolTaskExecutor.asString() = "(corePoolSize=$corePoolSize, maxPoolSize=$maxPoolSize, queueCapacity=$queueCapacity)"

    fun printBasicInformation() {
        // The indexer settings are printed through their toString only when indexing is enabled.
        val indexer = if (indexerProperties.enabled) "$indexerProperties" else "DISABLED"
        val directory = System.getProperty("user.dir")
        // issuerUri is null when no JWT issuer is configured, which prints "not defined".
        val oauthProvider = oAuth2ResourceServerProperties.jwt.issuerUri ?: "not defined"
        val activeProfiles = applicationContext.environment.activeProfiles

        (getBanner() + """

            Indexer: $indexer
            Database: ${maskUriPassword(databaseUri)}
            Directory: $directory    
            OIDC Provider: $oauthProvider
            Active Profiles: ${activeProfiles.joinToString()}
            Task Executors:         
        """.trimIndent()).let(::println)

        // Only beans whose names end in "-exec" are listed, each fetched by name from the context
        // and printed as one "- name description" line.
        applicationContext.beanDefinitionNames
            .filter { it.endsWith("-exec") }
            .associateWith { applicationContext.getBean(it) }
            .forEach { (beanName, bean) ->
                val description = when (bean) {
                    is ThreadPoolTaskExecutor -> bean.asString()
                    else -> ""
                }
                println("- $beanName $description")
            }
    }

    /**
     * Takes the text between the first "[" and the next "]", so "Config resource 'file [a.yml]'"
     * gives "a.yml". A name without "[" throws IndexOutOfBoundsException.
     */
    private fun extractSourceName(text: String) = text.split("[")[1].split("]")[0]

    @Suppress("UNCHECKED_CAST")
    fun configurationInformation(): ConfigurationInfo {
        val propertySources = (applicationContext.environment as ConfigurableEnvironment).propertySources
        val properties = propertySources.mapNotNull { propertySource ->
            val map = propertySource.source as? Map<Any?, Any?> ?: return@mapNotNull null
            val sourceName = propertySource.name
            when {
                // Network sources are checked first, matched by the short service name plus a
                // dash; for "ixsabex-core-x" that prefix is "core-".
                sourceName.startsWith("$nameWithoutIxsabexPrefix-") -> Triple(SourceType.Network, sourceName, map)
                sourceName.startsWith("Config resource 'file") -> Triple(SourceType.File, extractSourceName(sourceName), map)
                sourceName.startsWith("Config resource 'class path") -> Triple(SourceType.Classpath, extractSourceName(sourceName), map)
                else -> null
            }
        }.flatMap { (type, sourceName, entries) ->
            entries.map { (property, value) ->
                val key = property.toString()
                // Masking gets the key so it can depend on the property name; a null value becomes
                // the text "null".
                ConfigurationInfo.ConfigurationProperty(
                    key,
                    maskSecret(key, value.toString()),
                    type,
                    sourceName
                )
            }
        }

        // Keys repeated across sources are all kept, and the stable sort leaves them next to each
        // other in source order.
        return ConfigurationInfo(properties.sortedBy { it.key })
    }
}
