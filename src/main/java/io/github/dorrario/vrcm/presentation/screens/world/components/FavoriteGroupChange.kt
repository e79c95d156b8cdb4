package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteData
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch

/**
 * Moves the favorite of [favoriteId], a user or world id, from [currentGroupName] to [groupName].
 */
internal suspend fun doChangeFavoriteGroup(
    favoriteService: FavoriteService,
    groupName: String,
    currentGroupName: String,
    strings: LocaleStrings,
    favoriteId: String,
    favoriteType: FavoriteType,
): Result<FavoriteData> = favoriteService.removeFavorite(favoriteType, favoriteId).mapCatching {
    // A failed add puts the favorite back into the group it came from.
    favoriteService.addFavorite(favoriteType, favoriteId, groupName).onFailure {
        favoriteService.addFavorite(favoriteType, favoriteId, currentGroupName)
    }.getOrThrow()
}

/**
 * Moves the favorite [favoriteId] from the group [currentGroupName] to [selection], then hides the
 * sheet and calls [onDismiss].
 */
@Suppress("UNCHECKED_CAST")
internal fun onFavoriteGroupSelected(
    coroutineScope: CoroutineScope,
    isChanging: MutableState<*>,
    authService: AuthService,
    favoriteService: FavoriteService,
    currentGroupName: String,
    strings: LocaleStrings,
    favoriteId: String,
    favoriteType: FavoriteType,
    onConfirm: Function1<*, *>,
    sheetState: SheetState,
    onDismiss: Function0<*>,
    selection: String,
): DisposableHandle = coroutineScope.launch {
    val changing = isChanging as MutableState<Boolean>
    changing.value = true
    changeFavoriteGroupWithAuth(
        authService, favoriteService, selection, currentGroupName, strings, favoriteId, favoriteType,
        onConfirm as (Result<String>) -> Unit, changing
    )
    hideSheet(sheetState)
}.invokeOnCompletion { onDismiss() }
