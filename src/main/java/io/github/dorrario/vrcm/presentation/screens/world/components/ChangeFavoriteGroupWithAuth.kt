/*
 * Runs the favorite-group change inside authService.reTryAuth and turns a success into the target
 * group name. It then clears isChanging and passes the Result to onConfirm.
 */
package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.runtime.MutableState

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService

internal suspend fun changeFavoriteGroupWithAuth(
    authService: AuthService,
    favoriteService: FavoriteService,
    groupName: String,
    currentGroupName: String,
    strings: LocaleStrings,
    favoriteId: String,
    favoriteType: FavoriteType,
    onConfirm: (Result<String>) -> Unit,
    isChanging: MutableState<Boolean>
) {
    // On success, the call's own value is replaced by groupName; a failure passes through
    // unchanged.
    val newGroupNameResult = authService.reTryAuth {
        // change group
        doChangeFavoriteGroup(
            favoriteService,
            groupName,
            currentGroupName,
            strings,
            favoriteId,
            favoriteType
        )
    }.map { groupName }

    // This is cleared on success and failure alike, before onConfirm runs.
    isChanging.value = false
    return onConfirm(newGroupNameResult)
}
