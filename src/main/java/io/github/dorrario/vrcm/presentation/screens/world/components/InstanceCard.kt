package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import io.github.dorrario.vrcm.presentation.screens.world.data.InstanceVo
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.presentation.supports.RegionIcons
import org.jetbrains.compose.resources.painterResource

/**
 * An instance's card: region, name, access type, owner and how full it is; [zIndex] orders the
 * stacked cards.
 */
@Composable
fun InstanceCard(
    instance: InstanceVo,
    zIndex: Int,
    index: Int,
    offsetY: Dp,
    scale: Float,
    alpha: Float,
) {
    Card(
        Modifier.fillMaxWidth().zIndex(zIndex.toFloat()).offset(y = offsetY).graphicsLayer {
            scaleX = scale
            scaleY = scale
            this.alpha = alpha
        }
    ) {
        Row(
            Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painterResource(RegionIcons.get(instance.region)), instance.region.name, Modifier.size(32.dp))
            Column(Modifier.weight(1f)) {
                Text("#${instance.name}  ${instance.type}", style = MaterialTheme.typography.titleMedium)
                Text(
                    "${strings.instanceOwner}: ${instance.ownerId ?: strings.worldProfileUnknown}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Text("${instance.userCount}/${instance.capacity}", style = MaterialTheme.typography.titleSmall)
        }
    }
}
