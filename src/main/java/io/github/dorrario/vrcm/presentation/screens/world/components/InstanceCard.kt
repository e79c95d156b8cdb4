package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import io.github.dorrario.vrcm.presentation.screens.world.data.InstanceVo

@Composable
fun InstanceCard(
    instance: InstanceVo,
    zIndex: Int,
    index: Int,
    offsetY: Dp,
    scale: Float,
    alpha: Float,
) {
    // issue 11
}
