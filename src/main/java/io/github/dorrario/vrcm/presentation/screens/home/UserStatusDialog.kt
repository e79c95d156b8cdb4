package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog

/**
 * Edits the signed-in user's status and status text. [statusVisible] hides the top bar's status
 * icon while the dialog is open.
 */
class UserStatusDialog(
    private val user: CurrentUserData?,
    private val statusVisible: MutableState<Boolean> = mutableStateOf(true),
) : SharedDialog {
    @Composable
    override fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit) {
        // issue 5
    }
}
