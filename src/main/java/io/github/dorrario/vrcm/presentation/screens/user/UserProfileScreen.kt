package io.github.dorrario.vrcm.presentation.screens.user

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo

class UserProfileScreen(
    private val vo: UserProfileVo,
    private val sharedSuffixKey: String,
) : Screen {
    override val key: ScreenKey = "UserProfile:${vo.userId}$sharedSuffixKey"

    @Composable
    override fun Content() {
        // issue 10
    }
}
