package io.github.dorrario.vrcm.network.api.attributes

/**
 * Outcome of a login: signed in, a second factor to enter, or refused with the server's message.
 */
sealed class AuthState {
    data object Authed : AuthState()
    data object NeedEmailCode : AuthState()
    data object NeedTTFA : AuthState()
    data object NeedTFA : AuthState()
    data class Unauthorized(val message: String) : AuthState()
}
