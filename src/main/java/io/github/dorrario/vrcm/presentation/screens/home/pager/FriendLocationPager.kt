/*
 * Supplies the home pager tab labelled "Location" with an explore icon. Its content gets a Koin
 * screen model, starts one friend-location refresh on entry, and listens on a shared flow to
 * scroll the list to its first item. Drawing is handed to a same-named function with the model's
 * location map, refreshing flag, list state and refresh callback.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.vector.rememberVectorPainter

import cafe.adriel.voyager.koin.koinScreenModel

import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.presentation.extensions.animateScrollToFirst
import io.github.dorrario.vrcm.presentation.supports.AppIcons
import io.github.dorrario.vrcm.presentation.supports.Pager

object FriendLocationPager: Pager{

    override val index: Int
        get() = 0

    override val title
        @Composable
        get() = "Location"

    override val icon
        @Composable
        get() = rememberVectorPainter(AppIcons.explore)

    @Composable
    override fun Content(){
        val screenModel: FriendLocationPagerModel = koinScreenModel()
        val pagerListState = rememberLazyListState()
        // Keyed on Unit, so the initial refresh runs once when Content enters composition, not on
        // each recomposition.
        LaunchedEffect( Unit ){
            screenModel.doRefreshFriendLocation(true)
        }
        // Scroll the list back to the top on request
        LaunchedEffect(Unit){
            // collect suspends for the effect's whole lifetime and stops only when Content leaves
            // composition.
            SharedFlowCentre.toPagerTop.collect{
                // runCatching discards any failure from a scroll, so later scroll requests are
                // still collected.
                runCatching { pagerListState.animateScrollToFirst() }
            }
        }
        FriendLocationPager(
            this,
            screenModel.friendLocationMap,
            screenModel.isRefreshing,
            pagerListState,
            screenModel::refreshFriendLocation
        )
    }

}
