/*
 * Models one gallery as a serializable record of its name, description, members-only flag, ID and
 * timestamps.
 */
package io.github.dorrario.vrcm.network.api.groups.data

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding input that lacks any field throws an exception.
 */
@Serializable
data class Gallery(
    val createdAt: String,
    val description: String,
    val id: String,
    val membersOnly: Boolean,
    val name: String,
    val updatedAt: String
)
