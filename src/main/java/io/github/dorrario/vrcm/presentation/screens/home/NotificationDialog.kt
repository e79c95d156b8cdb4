/*
 * Dialog content that loads notifications when first shown and then shows a spinner, an empty
 * message or one row per notification. Requests go straight through a NotificationApi injected by
 * Koin, so the results live only in the dialog's remembered state. Accepting a friend request
 * shows a success toast, reloads the list and then calls onChanged.
 */
package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.notification.NotificationApi
import io.github.dorrario.vrcm.network.api.notification.data.NotificationData
import io.github.dorrario.vrcm.presentation.compoments.Loading
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.compoments.ToastText
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * Lists the signed-in user's notifications; a friend request can be accepted. [onChanged] runs
 * after one was accepted.
 */
class NotificationDialog(private val onChanged: () -> Unit) : SharedDialog {
    @Composable
    override fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit) {
        val notificationApi = koinInject<NotificationApi>()
        val scope = rememberCoroutineScope()
        // Strings are read once during composition, so handlers launched later use these same
        // texts.
        val texts = strings
        // null until the first answer
        var notifications by remember { mutableStateOf<List<NotificationData>?>(null) }
        val toastError: (Throwable) -> Unit = SharedFlowCentre::toastError
        // A failed fetch shows a toast and stores an empty list, so the dialog shows the empty
        // message; null only ever means the first load is still running.
        suspend fun reload() {
            notifications = runCatching { notificationApi.fetchNotifications() }.onFailure(toastError).getOrDefault(emptyList())
        }
        // Runs once while the dialog stays composed.
        LaunchedEffect(Unit) { reload() }
        DialogCard(onDismiss) {
            val list = notifications
            when {
                list == null -> Loading()
                list.isEmpty() -> Text(texts.notificationEmpty)
                else -> list.forEach { notification ->
                    val isFriendRequest = notification.type == "friendRequest"
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // Other notifications show their raw type string after the sender's name.
                        Text(
                            "${notification.senderUsername} ${if (isFriendRequest) texts.notificationFriendRequest else notification.type}",
                            Modifier.weight(1f)
                        )
                        // Only friend requests get an action button.
                        if (isFriendRequest) TextButton(onClick = {
                            scope.launch {
                                // reload and onChanged run only when the accept call did not
                                // throw, and reload finishes before onChanged runs.
                                runCatching { notificationApi.acceptFriendRequest(notification.id) }.onSuccess {
                                    SharedFlowCentre.toastText.tryEmit(ToastText.Success(texts.profileFriendRequestAccepted))
                                    reload()
                                    onChanged()
                                }.onFailure(toastError)
                            }
                        }) { Text(texts.profileAcceptFriendRequest) }
                    }
                }
            }
        }
    }
}
