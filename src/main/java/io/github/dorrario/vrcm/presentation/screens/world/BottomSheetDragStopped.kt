/*
 * Adapts a plain velocity callback to the suspend drag-stopped signature by forwarding only the
 * velocity and ignoring the scope.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import kotlinx.coroutines.CoroutineScope

internal class BottomSheetDragStopped(
    private val onDragStopped: (Float) -> Unit
) : suspend (CoroutineScope, Float) -> Unit {

    override suspend fun invoke(scope: CoroutineScope, velocity: Float) {
        onDragStopped(velocity)
    }
}
