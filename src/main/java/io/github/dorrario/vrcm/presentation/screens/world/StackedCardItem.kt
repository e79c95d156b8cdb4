/*
 * Renders one entry of a lazy list as an instance card that shrinks as it slides past the bottom
 * of the viewport. The item's position comes from the list's layout info, is turned into a target
 * scale, and is then animated onto a wrapping graphics layer.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.presentation.screens.world.components.InstanceCard
import io.github.dorrario.vrcm.presentation.screens.world.data.InstanceVo

class StackedCardItem(
    private val items: List<InstanceVo>,
    private val layoutInfo: State<LazyListLayoutInfo>,
    private val instances: List<InstanceVo>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Finds this index among the visible items; it is null when the item is not laid out on
        // screen.
        val itemInfo = remember {
            derivedStateOf { layoutInfo.value.visibleItemsInfo.firstOrNull { it.index == index } }
        }.value

        // Scale is 1 while the item ends inside the viewport and falls linearly to 0.7 as its
        // overflow reaches its full height; off-screen items also get 0.7.
        val targetScale = itemInfo?.let { info ->
            val viewportEnd = layoutInfo.value.viewportEndOffset
            val itemEnd = info.offset + info.size
            val distanceToEnd = viewportEnd - itemEnd

            when {
                // 元素在视口下方，完全不可见
                distanceToEnd < -info.size -> 0.7f
                // 元素在视口底部附近，开始缩放
                distanceToEnd < 0 -> {
                    // For example, a size of 200 and a distanceToEnd of -50 give a progress of
                    // 0.25, so the scale is 0.7 + 0.75 × 0.3 = 0.925.
                    val progress = -distanceToEnd / info.size.toFloat()
                    0.7f + (1f - progress) * 0.3f
                }
                // 元素完全在视口内，正常显示
                else -> 1f
            }
        } ?: 0.7f

        // Changes in the target scale are eased over 300 ms rather than jumping.
        val animatedScale by animateFloatAsState(targetScale, tween(300))

        Box(
            modifier = Modifier.graphicsLayer {
                scaleX = animatedScale
                scaleY = animatedScale
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The card's own offset, scale and alpha stay neutral because the Box layer applies
            // the scaling.
            InstanceCard(
                item,
                instances.size - index,
                index,
                offsetY = 0.dp,
                scale = 1f,
                alpha = 1f
            )
        }
    }
}
