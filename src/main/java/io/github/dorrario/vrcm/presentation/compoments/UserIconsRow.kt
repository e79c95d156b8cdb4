package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import io.github.dorrario.vrcm.network.api.friends.date.FriendData

/**
 * The friends at [location], icon and name each; a tap gives the friend to [onClick].
 */
@Composable
fun UserIconsRow(
    modifier: Modifier,
    friends: List<State<FriendData>>,
    location: String,
    onClick: (FriendData) -> Unit,
) {
    // issue 7
}
