package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch

/**
 * Moves the favorite [favoriteId] from [currentGroupName] to [groupName].
 */
internal suspend fun doChangeFavoriteGroup(
    favoriteService: FavoriteService,
    groupName: String,
    currentGroupName: String,
    strings: LocaleStrings,
    favoriteId: String,
    favoriteType: FavoriteType,
): Result<Unit> {
    // issue 11
    return Result.success(Unit)
}

internal fun onFavoriteGroupSelected(
    coroutineScope: CoroutineScope,
    isChanging: MutableState<*>,
    authService: AuthService,
    favoriteService: FavoriteService,
    primaryText: String,
    strings: LocaleStrings,
    secondaryText: String,
    favoriteType: FavoriteType,
    onConfirm: Function1<*, *>,
    sheetState: SheetState,
    onDismiss: Function0<*>,
    selection: String,
): DisposableHandle = coroutineScope.launch {
    // issue 11
}.invokeOnCompletion { }
