/*
 * An instance record. A reply without a location takes the instance id as its location, because
 * the default reads id.
 */
package io.github.dorrario.vrcm.network.api.instances.data

import kotlinx.serialization.Serializable

@Serializable
data class InstanceData(
    val id: String,
    val location: String = id,
    val worldId: String = "",
    val name: String = "",
    val type: String = "",
    val region: String = "",
    val ownerId: String? = null,
    val userCount: Int = 0,
    val capacity: Int = 0,
    val queueEnabled: Boolean = false,
)
