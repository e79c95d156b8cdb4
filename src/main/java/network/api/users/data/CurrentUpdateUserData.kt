/*
 * Decodes a user's id, status and tags; absent JSON fields get defaults.
 */
package network.api.users.data

import kotlinx.serialization.Serializable

@Serializable
data class CurrentUpdateUserData(
    val id: String,
    val status: String? = null,
    val statusDescription: String? = null,
    val tags: List<String> = emptyList(),
)
