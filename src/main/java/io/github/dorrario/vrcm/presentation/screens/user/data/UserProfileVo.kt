package io.github.dorrario.vrcm.presentation.screens.user.data

import io.github.dorrario.vrcm.network.api.attributes.IUser

/**
 * What a profile shows before the full user is loaded.
 */
data class UserProfileVo(
    val userId: String,
    val displayName: String,
    val iconUrl: String?,
    val status: String?,
    val statusDescription: String?,
) {
    constructor(user: IUser) : this(user.id, user.displayName, user.icon, user.status, user.statusDescription)
}
