/*
 * Wraps an HttpClient for the websocket and declares no methods.
 */
package io.github.dorrario.vrcm.network.websocket

import io.ktor.client.HttpClient

class WebSocketApi(private val client: HttpClient)
