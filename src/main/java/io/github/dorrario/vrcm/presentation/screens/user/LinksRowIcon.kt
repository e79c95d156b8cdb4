/*
 * Draws one padded Material icon for a link row, using the given vector when there is one and
 * otherwise the app's link icon, with a fixed content description string.
 */
package io.github.dorrario.vrcm.presentation.screens.user

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import io.github.dorrario.vrcm.presentation.supports.AppIcons

// Without a site-specific icon, the generic link icon is shown tilted.
@Composable
internal fun LinksRowIcon(webIconVector: ImageVector?) {
    Icon(
        modifier = Modifier
            .padding(6.dp)
            .then(
                if (webIconVector == null) {
                    // Negative degrees turn counterclockwise, so the fallback glyph leans 45
                    // degrees left.
                    Modifier.rotate(-45F)
                } else {
                    // An empty Modifier adds nothing, so a supplied icon stays upright.
                    Modifier
                }
            ),
        imageVector = webIconVector ?: AppIcons.link,
        contentDescription = "BioLinkIcon"
    )
}
