/*
 * Serializable holder of the auth and twoFactorAuth strings, both non-null.
 */
package io.github.dorrario.vrcm.storage.data

import kotlinx.serialization.Serializable

@Serializable
data class CookiesData (
    val auth: String,
    val twoFactorAuth: String,
)
