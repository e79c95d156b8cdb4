/*
 * A full user profile: the IUser fields, with userIcon read into icon, plus bio, bio links,
 * picture override, location and friend flag. Only id is required. location and profilePicOverride
 * stay null when absent, and isFriend becomes false.
 */
package io.github.dorrario.vrcm.network.api.users.data

import io.github.dorrario.vrcm.network.api.attributes.IUser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserData(
    override val id: String,
    override val displayName: String = "",
    @SerialName("userIcon")
    override val icon: String? = null,
    override val status: String? = null,
    override val statusDescription: String? = null,
    val bio: String = "",
    val bioLinks: List<String> = emptyList(),
    val profilePicOverride: String? = null,
    val location: String? = null,
    val isFriend: Boolean = false,
) : IUser
