/*
 * Draws a horizontally scrolling row of friend tiles, each a 48dp round icon above a one-line
 * name, and hands the tapped friend to the caller. Each item reads its friend from a Compose
 * State, so a changed friend redraws only its own tile.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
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
    LazyRow(modifier, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Keys join location and friend id, so location "L" and id "7" give "L/7" and the same
        // friend listed under two locations gets two different keys. LazyRow needs keys to be
        // unique within one row, so a list must not hold the same id twice.
        items(friends, key = { "$location/${it.value.id}" }) { state ->
            val friend = state.value
            // The value is read once per item, so the click handler gets the friend exactly as
            // drawn.
            Column(
                Modifier.width(64.dp).clickable { onClick(friend) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                UserStateIcon(Modifier.size(48.dp), friend.icon)
                // Long names are cut to one line with an ellipsis, so every tile keeps the same
                // height.
                Text(
                    friend.displayName,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
