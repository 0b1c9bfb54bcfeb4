/*
 * Builds the application's Kodein container with singleton bindings for the HTTP client, channel,
 * settings, config and auth storage, each made by its creator function on first request. The
 * AuthClient is built from two bound instances resolved by their types.
 */
package ai.ixsabex.client

import ai.ixsabex.client.auth.AuthClient
import ai.ixsabex.client.auth.AuthStorage
import ai.ixsabex.client.auth.GenericAuthClientImpl
import com.russhwolf.settings.Settings
import io.ktor.client.HttpClient
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

val di = DI {
    bindSingleton<HttpClient> {
        httpClientCreator()
    }
    bindSingleton<ClientChannelV2> {
        channelCreator()
    }

    bindSingleton<Settings> {
        settingsCreator()
    }
    bindSingleton<AppConfig> {
        appConfigCreator()
    }

    bindSingleton<AuthStorage> {
        authStorageCreator()
    }
    bindSingleton<AuthClient> {
        // Both arguments are resolved from this container by the constructor's parameter types.
        GenericAuthClientImpl(instance(), instance())
    }
}
