/*
 * Draws the friends-by-location list that FriendLocationPagerModel builds, as one card for each
 * map entry under a pull-to-refresh box. The composable is stateless: the map, the refreshing
 * flag, the list state and the refresh callback all come from the caller. Each card shows a title
 * chosen from the location kind, the world image when there is one, and a row of friend icons.
 * Tapping an icon pushes that user's profile screen with the current shared suffix key.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.presentation.compoments.AImage
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedSuffixKey
import io.github.dorrario.vrcm.presentation.compoments.RefreshBox
import io.github.dorrario.vrcm.presentation.compoments.UserIconsRow
import io.github.dorrario.vrcm.presentation.compoments.homeBarsPadding
import io.github.dorrario.vrcm.presentation.extensions.getCurrentNavigator
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import io.github.dorrario.vrcm.presentation.screens.user.UserProfileScreen
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo
import io.github.dorrario.vrcm.presentation.settings.locale.strings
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
    // The navigator is captured in composition so the icon click callback can push onto it later.
    val navigator = getCurrentNavigator()
    // The suffix key goes into UserProfileScreen's screen key, so a profile opened from here gets
    // a key of its own.
    val sharedSuffixKey = LocalSharedSuffixKey.current
    // The top inset is applied to the refresh box and the bottom inset becomes list content
    // padding. That lets the last card scroll clear of the bottom bar instead of being cut off by
    // it.
    val bars = homeBarsPadding()
    RefreshBox(isRefreshing, onRefresh, Modifier.fillMaxSize().padding(top = bars.calculateTopPadding())) {
        LazyColumn(
            Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 12.dp, bottom = bars.calculateBottomPadding()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // toList keeps the map's iteration order, which is the order the model built. Each
            // location is unique because it is the map key, so every item key is unique.
            items(friendLocationMap.values.toList(), key = { "${pager.key}/${it.location}" }) { entry ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The three special locations get fixed labels, and "offline" reads as
                        // active on the web. Any other location is an instance, titled by its
                        // world name or by a generic label when the name is null.
                        Text(
                            when (entry.location) {
                                "private" -> strings.locationPrivateWorld
                                "traveling" -> strings.locationTraveling
                                "offline" -> strings.locationActiveOnWeb
                                else -> entry.worldName ?: strings.locationInInstance
                            },
                            style = MaterialTheme.typography.titleMedium,
                        )
                        // The image is only drawn when the model filled an image URL. The model
                        // does that only for "wrld_" locations, so the other cards have none.
                        entry.worldImageUrl?.let {
                            AImage(Modifier.fillMaxWidth().height(96.dp).clip(MaterialTheme.shapes.medium), it, entry.worldName)
                        }
                        // The location is passed along with the friends, and the tapped value is
                        // wrapped in UserProfileVo for the profile screen.
                        UserIconsRow(Modifier.fillMaxWidth(), entry.friends, entry.location) {
                            navigator.push(UserProfileScreen(UserProfileVo(it), sharedSuffixKey))
                        }
                    }
                }
            }
        }
    }
}
