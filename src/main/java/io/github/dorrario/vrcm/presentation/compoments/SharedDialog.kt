package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.SharedTransitionScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

/**
 * A dialog shown above every screen by the app's dialog host while it is the value of
 * [LocationDialogContent]. [onDismiss] clears that value.
 */
interface SharedDialog {
    @Composable
    fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit)
}

/**
 * The dialog shown now, or null. Setting it opens a dialog; setting null closes it.
 */
val LocationDialogContent: ProvidableCompositionLocal<MutableState<SharedDialog?>> =
    compositionLocalOf { mutableStateOf(null) }

/**
 * Suffix that keeps the keys of screens pushed from different places apart.
 */
val LocalSharedSuffixKey: ProvidableCompositionLocal<String> = compositionLocalOf { "" }

/**
 * The shared transition scope around the screens and the dialog host.
 */
val LocalSharedTransitionDialogScope: ProvidableCompositionLocal<SharedTransitionScope?> =
    compositionLocalOf { null }

/**
 * Shares the bounds of this element with the element of the same [key] on the other side of a
 * transition; without a scope it changes nothing.
 */
@Composable
fun Modifier.sharedBoundsBy(
    key: Any,
    sharedTransitionScope: SharedTransitionScope?,
    animatedVisibilityScope: AnimatedVisibilityScope,
): Modifier = sharedTransitionScope?.run {
    this@sharedBoundsBy.sharedBounds(rememberSharedContentState(key), animatedVisibilityScope)
} ?: this
