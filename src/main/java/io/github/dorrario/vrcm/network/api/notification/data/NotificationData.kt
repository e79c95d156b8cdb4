/*
 * A notification record. id and type are required, and the sender fields default to empty strings.
 */
package io.github.dorrario.vrcm.network.api.notification.data

import kotlinx.serialization.Serializable

@Serializable
data class NotificationData(
    val id: String,
    val type: String,
    val senderUserId: String = "",
    val senderUsername: String = "",
)
