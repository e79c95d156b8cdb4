/*
 * Adapts a one-axis consumer to Compose nested scrolling, handling only the pre-scroll phase on
 * one chosen axis.
 */
package io.github.dorrario.vrcm.presentation.supports

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class NestedScrollConnection1D(
    private val orientation: Orientation,
    private val consumer: (delta: Float) -> Float
) : NestedScrollConnection {
    /**
     * The parent takes the delta before the child does. For example, with a vertical orientation
     * and available (5,-12), a consumer that returns -12 yields Offset(0,-12), so the child gets
     * none of the vertical scroll.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        // Only the axis of the given orientation is passed on and consumed
        val consume = consumer(if (orientation == Orientation.Vertical) available.y else available.x)
        return when {
            consume == 0f -> Offset.Zero
            orientation == Orientation.Vertical -> Offset(0f, consume)
            else -> Offset(consume, 0f)
        }
    }
}
