/*
 * Builds remembered one-axis nested scroll connections on top of NestedScrollConnection1D.
 */
package io.github.dorrario.vrcm.presentation.supports

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

/**
 * While reachThreshold() is true, every delta goes to consumer and is fully consumed, which blocks
 * the child. Otherwise nothing is consumed. Because remember has no keys, the lambdas from the
 * first composition are kept.
 */
@Composable
fun thresholdNestedScrollConnection(
    reachThreshold: () -> Boolean,
    orientation: Orientation = Orientation.Vertical,
    consumer: (delta: Float) -> Unit
): NestedScrollConnection {
    return remember {
        NestedScrollConnection1D(orientation) {
            if (reachThreshold()) {
                consumer(it)
                it
            } else 0f
        }
    }
}

/**
 * Reports every delta to consumer but consumes nothing, so the child still scrolls normally.
 */
@Composable
fun commonNestedScrollConnection(
    orientation: Orientation = Orientation.Vertical,
    consumer: (delta: Float) -> Unit
): NestedScrollConnection {
    return remember {
        NestedScrollConnection1D(orientation) {
            consumer(it)
            0f
        }
    }
}
