package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog

/**
 * Lists the signed-in user's notifications; a friend request can be accepted. [onChanged] runs
 * after one was accepted.
 */
class NotificationDialog(private val onChanged: () -> Unit) : SharedDialog {
    @Composable
    override fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit) {
        // issue 5
    }
}
