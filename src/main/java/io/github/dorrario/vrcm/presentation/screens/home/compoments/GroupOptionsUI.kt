package io.github.dorrario.vrcm.presentation.screens.home.compoments

import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData

/**
 * Chooses "all" ([tabValue]) or one favorite group; shows [total].
 */
@Composable
fun <T> GroupOptionsUI(
    options: T,
    favoriteType: FavoriteType,
    favoriteGroups: List<FavoriteGroupData>,
    total: Int,
    tabValue: String,
    onOptionsChange: (T) -> Unit,
    getBaseGroupsGetter: (T) -> FavoriteGroupData?,
    setBaseGroupsSetter: (T, FavoriteGroupData?) -> T,
) {
    // issue 9
}
