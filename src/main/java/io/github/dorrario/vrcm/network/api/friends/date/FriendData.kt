/*
 * A friend-list entry exposed as an IUser. userIcon fills icon, and a missing location becomes the
 * string offline.
 */
package io.github.dorrario.vrcm.network.api.friends.date

import io.github.dorrario.vrcm.network.api.attributes.IUser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FriendData(
    override val id: String,
    override val displayName: String = "",
    @SerialName("userIcon")
    override val icon: String? = null,
    override val status: String? = null,
    override val statusDescription: String? = null,
    val location: String = "offline",
) : IUser
