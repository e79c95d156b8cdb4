/*
 * Relation to one user. Any field missing from the reply reads as false.
 */
package io.github.dorrario.vrcm.network.api.friends.data

import kotlinx.serialization.Serializable

@Serializable
data class FriendStatusData(
    val isFriend: Boolean = false,
    val outgoingRequest: Boolean = false,
    val incomingRequest: Boolean = false,
)
