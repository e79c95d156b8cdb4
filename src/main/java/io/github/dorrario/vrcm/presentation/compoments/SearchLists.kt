package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.network.api.attributes.IUser
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData

/**
 * A search field, the tabs, the advanced options and the list of the selected tab; [loadMore]
 * runs when the end of the list is reached while [isLoading] is false.
 */
@Composable
fun GenericSearchList(
    key: String,
    searchText: String,
    updateSearchText: (String) -> Unit,
    tabs: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    isLoading: Boolean?,
    loadMore: (suspend () -> Unit)?,
    headerContent: @Composable () -> Unit,
    advancedOptionsContent: @Composable () -> Unit,
    onListContent: (LazyListScope, Int) -> Unit,
) {
    // issue 8
}

fun renderUserItems(scope: LazyListScope, users: List<IUser>, onClick: (IUser) -> Unit) {
    // issue 8
}

fun renderWorldItems(scope: LazyListScope, worlds: List<WorldData>, onClick: (WorldData) -> Unit) {
    // issue 8
}
