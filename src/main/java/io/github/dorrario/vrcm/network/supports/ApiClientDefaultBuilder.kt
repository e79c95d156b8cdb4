/*
 * Configures a Ktor client so that requests resolve against apiBaseUrl and time out after 15
 * seconds. Its websockets exchange JSON and ping every 5 seconds, and a default User-Agent is
 * sent.
 */
package io.github.dorrario.vrcm.network.supports

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.UserAgent
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import kotlinx.serialization.json.Json
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The API's base address: the system property vrcm.api.url when set, else the service's own.
 */
val apiBaseUrl: String
    get() = System.getProperty("vrcm.api.url") ?: "https://api.vrchat.cloud/api/1/"

val ApiClientDefaultBuilder: HttpClientConfig<*>.() -> Unit = {
    defaultRequest {
        // apiBaseUrl is a getter, so the system property is read each time this block runs.
        url.takeFrom(apiBaseUrl)
    }
    install(HttpTimeout) {
        requestTimeoutMillis = 15000
        connectTimeoutMillis = 15000
        socketTimeoutMillis  = 15000
    }
    install(WebSockets){
        contentConverter = KotlinxWebsocketSerializationConverter(Json)
        // 5 seconds gives 5000 milliseconds.
        pingIntervalMillis = 5.toDuration(DurationUnit.SECONDS).inWholeMilliseconds
    }
    install(UserAgent)
}
