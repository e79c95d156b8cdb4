package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import io.github.dorrario.vrcm.presentation.supports.Pager

/**
 * One entry a location, each with its friends; pull to refresh.
 */
@Composable
fun FriendLocationPager(
    pager: Pager,
    friendLocationMap: Map<String, FriendLocation>,
    isRefreshing: Boolean,
    lazyListState: LazyListState,
    onRefresh: () -> Unit,
) {
    // issue 7
}
