/*
 * Backs the home screen with the signed-in user, which is kept in AuthService, and with a list of
 * notifications held as Compose state.
 */
package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData
import io.github.dorrario.vrcm.network.api.notification.NotificationApi
import io.github.dorrario.vrcm.network.api.notification.data.NotificationData
import io.github.dorrario.vrcm.service.AuthService

class HomeScreenModel(
    private val authService: AuthService,
    private val notificationApi: NotificationApi,
) : ScreenModel {

    /**
     * The signed-in user, shared with every screen through [AuthService].
     */
    var currentUser: CurrentUserData?
        get() = authService.currentUser
        set(value) {
            // Writes go straight to the service, so every reader of authService.currentUser sees
            // the new value.
            authService.currentUser = value
        }

    /**
     * This is Compose state, so screens that read it recompose when refreshNotifications replaces
     * it.
     */
    var notifications: List<NotificationData> by mutableStateOf(emptyList())
        private set

    suspend fun init() {
        // Only a failure is handled here, by showing a toast.
        authService.refreshCurrentUser().onFailure(SharedFlowCentre::toastError)
    }

    suspend fun refreshNotifications() {
        // A failure is ignored: the old list stays and no toast is shown.
        runCatching { notificationApi.fetchNotifications() }.onSuccess { notifications = it }
    }
}
