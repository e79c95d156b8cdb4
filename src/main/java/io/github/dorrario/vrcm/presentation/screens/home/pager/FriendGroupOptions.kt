/*
 * Holds which favorite group, if any, narrows a pager tab's list.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData

data class FriendGroupOptions(
    val selectedGroup: FavoriteGroupData? = null
)
