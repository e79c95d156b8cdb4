/*
 * The signed-in user's record, exposed as an IUser. The JSON key userIcon fills icon, and only id
 * has to be present.
 */
package io.github.dorrario.vrcm.network.api.auth.data

import io.github.dorrario.vrcm.network.api.attributes.IUser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CurrentUserData(
    override val id: String,
    override val displayName: String = "",
    @SerialName("userIcon")
    override val icon: String? = null,
    override val status: String? = null,
    override val statusDescription: String? = null,
) : IUser
