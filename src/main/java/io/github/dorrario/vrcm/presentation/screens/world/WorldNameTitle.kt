/*
 * Shows the world's name from WorldProfileVo as the screen title, bold, in the theme's secondary
 * color and titleLarge style.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import io.github.dorrario.vrcm.presentation.screens.world.data.WorldProfileVo

internal class WorldNameTitle(
    private val worldProfileVo: WorldProfileVo
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Long names stay on one line and end in an ellipsis instead of wrapping.
        Text(
            text = worldProfileVo.worldName,
            color = MaterialTheme.colorScheme.secondary,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge
        )
    }
}
