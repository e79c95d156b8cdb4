package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.service.AuthService
import io.github.dorrario.vrcm.service.FavoriteService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle

/**
 * Holds the values captured by the bottom sheet and forwards the chosen
 * string, together with them, to [onFavoriteGroupSelected].
 */
class FavoriteGroupSelectionHandler(
    val coroutineScope: CoroutineScope,
    val isChanging: MutableState<*>,
    val authService: AuthService,
    val favoriteService: FavoriteService,
    val currentGroupName: String,
    val strings: LocaleStrings,
    val favoriteId: String,
    val favoriteType: FavoriteType,
    val onConfirm: Function1<*, *>,
    val sheetState: SheetState,
    val onDismiss: Function0<*>,
) : (String) -> DisposableHandle {

    override fun invoke(selection: String): DisposableHandle {
        // Arguments go in the order of onFavoriteGroupSelected's parameters with the chosen string
        // last; swapping same-typed values such as currentGroupName and favoriteId would still
        // compile but mix them up. Whatever that function returns is handed back unchanged.
        return onFavoriteGroupSelected(coroutineScope, isChanging, authService, favoriteService, currentGroupName, strings, favoriteId, favoriteType, onConfirm, sheetState, onDismiss, selection)
    }
}
