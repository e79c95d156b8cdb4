/*
 * One earlier display name and when it changed, read from JSON and Java-serializable for Voyager.
 */
package io.github.dorrario.vrcm.network.api.auth.data

import cafe.adriel.voyager.core.lifecycle.JavaSerializable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The updated_at timestamp stays a raw, unparsed string.
 */
@Serializable
data class PastDisplayName(
    val displayName: String,
    @SerialName("updated_at")
    val updatedAt: String
): JavaSerializable
