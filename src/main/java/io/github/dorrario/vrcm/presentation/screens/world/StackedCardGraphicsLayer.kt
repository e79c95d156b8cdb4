/*
 * Scales a graphics layer uniformly on both axes, reading the shared State's current value on each
 * call.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class StackedCardGraphicsLayer(
    private val scale: State<Float>
) : (GraphicsLayerScope) -> Unit {

    override fun invoke(layer: GraphicsLayerScope) {
        layer.scaleX = scale.value
        layer.scaleY = scale.value
    }
}
