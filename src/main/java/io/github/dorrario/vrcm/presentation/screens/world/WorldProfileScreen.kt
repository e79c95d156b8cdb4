package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import io.github.dorrario.vrcm.presentation.screens.world.data.WorldProfileVo

class WorldProfileScreen(
    private val vo: WorldProfileVo,
    private val sharedSuffixKey: String,
) : Screen {
    override val key: ScreenKey = "WorldProfile:${vo.worldId}$sharedSuffixKey"

    @Composable
    override fun Content() {
        // issue 11
    }
}
