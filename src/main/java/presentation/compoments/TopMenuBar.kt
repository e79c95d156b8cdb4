/*
 * Lays out a back and a menu button at the two ends of one row and passes taps to the callbacks;
 * where the row sits and how opaque its background is come wholly from the caller.
 */
package presentation.compoments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The profile's top bar: back and menu buttons, kept at the top while the page scrolls by
 * [offset]; its background shows as [ratio] falls to 0.
 */
@Composable
fun TopMenuBar(
    topBarHeight: Dp,
    sysTopPadding: Dp,
    offset: Dp,
    ratio: Float,
    onReturn: () -> Unit,
    onMenu: () -> Unit,
) {
    // Order matters: offset moves the painted background too, background comes before padding so
    // it also fills the system top inset, and height after padding sizes only the inner area, so
    // 24 dp of inset and a 56 dp bar give an 80 dp row; ratio 1 leaves it clear, 0.25 gives alpha
    // 0.75.
    Row(
        modifier = Modifier
            .offset(y = offset)
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceContainer.copy(alpha = 1f - ratio))
            .padding(top = sysTopPadding, start = 4.dp, end = 4.dp)
            .height(topBarHeight),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onReturn) {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }
        IconButton(onClick = onMenu) {
            Icon(imageVector = Icons.Filled.MoreVert, contentDescription = "Menu")
        }
    }
}
