/*
 * Builds the Kodein container from which the client's companion reads AppConfig and OAuth2Client.
 * Every binding is a lazy singleton, and some bindings draw on others through instance().
 */
package ai.ixsabex.client

import ai.ixsabex.Platform
import ai.ixsabex.client.auth.AuthStorage
import ai.ixsabex.client.auth.OAuth2Client
import ai.ixsabex.client.auth.SecureAuthStorage
import ai.ixsabex.client.auth.oauth2.GenericOAuth2Client
import ai.ixsabex.client.channel.ClientChannel
import ai.ixsabex.client.channel.WebSocketClientChannel
import ai.ixsabex.client.common.AppConfig
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

val di: DI = DI {
    // Android clients log fully, while other platforms log bodies only.
    bindSingleton<HttpClient> { 
        HttpClientFactory.create(
            if (Platform.isAndroid) HttpClientFactory.LoggingConfig.ENABLED
            else HttpClientFactory.LoggingConfig.BODY_ONLY
        ) 
    }
    bindSingleton<ClientChannel> { 
        WebSocketClientChannel() 
    }
    bindSingleton<Settings> { settingsCreator() }
    // AppConfig is built from the Settings singleton.
    bindSingleton { AppConfig(instance()) }
    bindSingleton<AuthStorage> { SecureAuthStorage() }
    
    // The OAuth2 client shares the container's AppConfig, AuthStorage and HttpClient singletons.
    bindSingleton<OAuth2Client> {
        GenericOAuth2Client(
            appConfig = instance(),
            authStorage = instance(),
            httpClient = instance()
        )
    }
}
