/*
 * Shows the given friend states as a full-width row of user icons for the location's location
 * value. Tapping an icon opens that user's profile, passing the shared suffix key through
 * unchanged.
 */
package io.github.dorrario.vrcm.presentation.screens.user

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import cafe.adriel.voyager.navigator.Navigator

import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.presentation.compoments.UserIconsRow
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo

@Composable
internal fun ProfileFriendsContent(
    loc: FriendLocation,
    navigator: Navigator,
    sharedSuffixKey: String,
    friends: List<State<FriendData>>,
) {
    UserIconsRow(
        Modifier.fillMaxWidth(),
        friends,
        loc.location
    ) {
        // Voyager's replace swaps the top screen rather than pushing one, so going back skips the
        // profile being left. The tapped entry is wrapped in UserProfileVo for the new screen.
        navigator.replace(UserProfileScreen(UserProfileVo(it), sharedSuffixKey))
    }
}
