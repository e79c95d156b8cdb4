/*
 * Registers the network layer in Koin: each API class as a singleton, plus one shared HttpClient
 * and one Json configuration. The client pulls the Json and a CookiesStorage from the container,
 * so both must resolve when it is built.
 */
package io.github.dorrario.vrcm.di.modules

import io.github.dorrario.vrcm.network.api.auth.AuthApi
import io.github.dorrario.vrcm.network.api.favorite.FavoriteApi
import io.github.dorrario.vrcm.network.api.files.FileApi
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.github.GitHubApi
import io.github.dorrario.vrcm.network.api.groups.GroupsApi
import io.github.dorrario.vrcm.network.api.instances.InstancesApi
import io.github.dorrario.vrcm.network.api.invite.InviteApi
import io.github.dorrario.vrcm.network.api.notification.NotificationApi
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.supports.ApiClientDefaultBuilder
import io.github.dorrario.vrcm.network.websocket.WebSocketApi
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.module.dsl.singleOf
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * Passing true creates every definition here at start, so resolution failures show when Koin
 * starts rather than on first use.
 */
val networkModule = module(true) {
    // Constructor arguments are resolved from the container by type.
    singleOf(::AuthApi)
    singleOf(::FileApi)
    singleOf(::FriendsApi)
    singleOf(::InstancesApi)
    singleOf(::UsersApi)
    singleOf(::NotificationApi)
    singleOf(::InviteApi)
    singleOf(::WorldsApi)
    singleOf(::FavoriteApi)
    singleOf(::WebSocketApi)
    singleOf(::GitHubApi)
    singleOf(::GroupsApi)

    single<HttpClient> { apiClientDefinition(it) }
    single<Json> {
        Json {
            // Unknown response fields are skipped, defaults are written, null properties are left
            // out when encoding, and lenient parsing accepts loosely formatted JSON.
            ignoreUnknownKeys = true
            encodeDefaults = true
            explicitNulls = false
            prettyPrint = true
            isLenient = true
        }
    }

}

// Builds the shared API client with JSON content negotiation and the injected cookie storage
private val apiClientDefinition: Scope.(ParametersHolder) -> HttpClient = {
    HttpClient {
        ApiClientDefaultBuilder()
        install(ContentNegotiation) {
            // Reuses the Json singleton, so request and response bodies follow the settings above.
            json(get<Json>())
        }
        install(HttpCookies) {
            // Cookies the client receives are kept in, and sent from, the injected storage.
            storage = get<CookiesStorage>()
        }
    }
}
