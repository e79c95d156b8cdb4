/*
 * Body for creating an instance. The nullable fields have no defaults, so each must be passed,
 * even when it is null.
 */
package io.github.dorrario.vrcm.network.api.instances.data

import kotlinx.serialization.Serializable

@Serializable
data class CreateInstanceRequest(
    val worldId: String,
    val type: String,
    val region: String,
    val queueEnabled: Boolean?,
    val canRequestInvite: Boolean?,
    val ownerId: String?,
    val groupAccessType: String?,
    val roleIds: List<String>?,
)
