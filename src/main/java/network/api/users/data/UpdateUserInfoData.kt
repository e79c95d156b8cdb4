package network.api.users.data

import kotlinx.serialization.Serializable

/**
 * Null fields are left out of the request, so the server keeps their current values.
 */
@Serializable
data class UpdateUserInfoData(
    val status: String? = null,
    val statusDescription: String? = null,
)
