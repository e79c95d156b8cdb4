/*
 * Serializable holder of a username and a password, both non-null strings.
 */
package io.github.dorrario.vrcm.storage.data

import kotlinx.serialization.Serializable

@Serializable
data class AccountData (
    val username: String,
    val password: String
)
