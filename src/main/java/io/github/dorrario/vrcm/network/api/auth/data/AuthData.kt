/*
 * Login reply: the second-factor kinds still required, and an ok flag. Both default to null when
 * absent.
 */
package io.github.dorrario.vrcm.network.api.auth.data

import kotlinx.serialization.Serializable

@Serializable
data class AuthData(
    val requiresTwoFactorAuth: List<String>? = null,
    val ok: Boolean? = null,
)
