/*
 * Lets the signed-in user pick one of four statuses, edit the status text, and send both through
 * AuthService.updateStatus. UserStatusDialog keeps the choices in remembered state seeded from the
 * current user. DialogCard draws the scrim and the card around them, and a tap on the scrim
 * dismisses without saving. While the dialog is in composition it holds the caller's statusVisible
 * at false and sets it back to true when it leaves. Each option's dot comes from statusColor, so
 * it matches the colour shown for that status elsewhere.
 */
package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData
import io.github.dorrario.vrcm.presentation.compoments.LoadingButton
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.service.AuthService
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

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
        // The service is resolved from Koin on each composition. The coroutine scope is tied to
        // this dialog's place in the composition.
        val authService = koinInject<AuthService>()
        val scope = rememberCoroutineScope()
        // Falls back to "active" when there is no user or the user has no status. The empty-string
        // default for the text keeps the text field non-null.
        var status by remember { mutableStateOf(user?.status ?: "active") }
        var description by remember { mutableStateOf(user?.statusDescription.orEmpty()) }
        var isLoading by remember { mutableStateOf(false) }
        // The Unit key makes the effect run once on entry and dispose once on exit. Without
        // onDispose, the top bar's icon would stay hidden after the dialog closes.
        DisposableEffect(Unit) {
            statusVisible.value = false
            onDispose { statusVisible.value = true }
        }
        // Everything below is laid out in DialogCard's column, spaced 8dp apart.
        DialogCard(onDismiss) {
            Text(strings.statusEdit, style = MaterialTheme.typography.titleMedium)
            // These are the same keys statusColor recognises. If the user's stored status is some
            // other value, no radio is selected, and pressing update sends that value unchanged.
            listOf("active", "join me", "ask me", "busy").forEach { option ->
                Row(
                    Modifier.fillMaxWidth().selectable(status == option) { status = option },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The radio has no click handler of its own, so the whole row's selectable
                    // modifier is the single touch target.
                    RadioButton(selected = status == option, onClick = null)
                    // The 12dp dot uses the option's colour, not the current selection's.
                    Box(Modifier.padding(horizontal = 8.dp).size(12.dp).background(statusColor(option), CircleShape))
                    Text(option)
                }
            }
            // This is a single-line field; each edit replaces the remembered description.
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), singleLine = true)
            // isLoading is set before launching so the button shows its loading state at once.
            LoadingButton(strings.statusUpdate, Modifier.fillMaxWidth(), isLoading = isLoading) {
                isLoading = true
                // On success the dialog is dismissed. On failure the error goes to the shared
                // toast and the dialog stays open for another try.
                scope.launch {
                    authService.updateStatus(status, description)
                        .onSuccess { onDismiss() }
                        .onFailure(SharedFlowCentre::toastError)
                    // This runs after either outcome, so the button leaves the loading state even
                    // when the update fails.
                    isLoading = false
                }
            }
        }
    }
}

/**
 * A card centred over a scrim; a tap on the scrim calls [onDismiss].
 */
@Composable
internal fun DialogCard(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The scrim is the scrim colour at 40% alpha. clickable(null, null) gives no ripple, so a tap
    // on the scrim just dismisses.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f))
            .clickable(null, null, onClick = onDismiss),
        contentAlignment = Alignment.Center
    ) {
        // Taps on the card must not reach the scrim.
        Card(Modifier.padding(32.dp).fillMaxWidth().clickable(null, null) {}) {
            // The content lambda runs in this ColumnScope, which sets 16dp padding and 8dp spacing
            // for every dialog that uses DialogCard.
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
        }
    }
}
