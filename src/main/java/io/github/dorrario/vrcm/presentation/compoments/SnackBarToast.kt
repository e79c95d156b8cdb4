/*
 * Shows snackbar toasts whose colours depend on the kind of toast. SnackBarToastBox holds the
 * current ToastText in state, exposes it to its content through LocalSnackBarToastText and fills
 * it from SharedFlowCentre.toastText. It passes that toast's text to SnackBarToast, which shows it
 * once and then calls onEffect. onEffect resets the state to ToastText.Normal.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre

/**
 * Reading this outside a SnackBarToastBox throws, because the default factory raises an error.
 */
val LocalSnackBarToastText: ProvidableCompositionLocal<MutableState<ToastText>> = compositionLocalOf<MutableState<ToastText>> {
    error("No text provided")
}


@Composable
 fun SnackBarToast(
    text: String,
    modifier: Modifier = Modifier,
    onEffect: () -> Unit,
    containerColor: Color = MaterialTheme.colorScheme.onPrimary,
    contentColor: Color = MaterialTheme.colorScheme.onSurface,
    content: @Composable (SnackbarData) -> Unit = {}
){
    val snackBarHostState = remember { SnackbarHostState() }
    // Keyed on the text, so a new string restarts the effect; the running one is cancelled and its
    // onEffect is skipped.
    LaunchedEffect(text) {
        if (text.isNotBlank()) {
            // showSnackbar suspends until the snackbar is dismissed or times out, so onEffect runs
            // only after the toast has left the screen.
            snackBarHostState.showSnackbar(text)
            onEffect()
        }
    }
    SnackbarHost(
        snackBarHostState,
        modifier
    ) { snackbarData: SnackbarData ->
        Snackbar(
            actionOnNewLine = true,
            shape = MaterialTheme.shapes.medium,
            containerColor = containerColor,
            contentColor = contentColor
        ) {
            // The body comes only from content; the message string is reachable there as
            // snackbarData.visuals.message.
            content(snackbarData)
        }
    }
}

@Composable
fun SnackBarToastBox(
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.TopCenter,
    toastContent: @Composable (SnackbarData) -> Unit = {},
    content: @Composable () -> Unit
){
    Box {
        val text = remember { mutableStateOf<ToastText>(ToastText.Normal) }
        CompositionLocalProvider(LocalSnackBarToastText provides text) {
            content()
            val toastState = LocalSnackBarToastText.current

            // Push every toast emitted through the shared flow into the local state
            LaunchedEffect(Unit) {
                // Collects for as long as the box stays in composition, and each emitted toast
                // replaces the current one.
                SharedFlowCentre.toastText.collect { toastState.value = it }
            }

            val text = toastState.value
            // Error toasts use the error container colours; Info, Success and Normal all use
            // SnackBarToast's default pair.
            val (containerColor: Color, contentColor: Color) = when (text) {
                is ToastText.Info -> MaterialTheme.colorScheme.onPrimary to MaterialTheme.colorScheme.onSurface
                is ToastText.Success -> MaterialTheme.colorScheme.onPrimary to MaterialTheme.colorScheme.onSurface
                is ToastText.Error -> MaterialTheme.colorScheme.errorContainer to MaterialTheme.colorScheme.onErrorContainer
                ToastText.Normal -> MaterialTheme.colorScheme.onPrimary to MaterialTheme.colorScheme.onSurface
            }
            SnackBarToast(
                text = text.text,
                modifier = modifier.align(alignment),
                onEffect = remember(toastState) { { toastState.value = ToastText.Normal } },
                containerColor = containerColor,
                contentColor = contentColor,
                content = toastContent
            )
        }
    }
}
