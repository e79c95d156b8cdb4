/*
 * A group's id, name and member count; a missing count becomes zero.
 */
package io.github.dorrario.vrcm.network.api.groups.data

import kotlinx.serialization.Serializable

@Serializable
data class GroupData(
    val id: String,
    val name: String = "",
    val memberCount: Int = 0,
)
