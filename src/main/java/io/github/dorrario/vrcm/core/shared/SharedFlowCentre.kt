package io.github.dorrario.vrcm.core.shared

import io.github.dorrario.vrcm.presentation.compoments.ToastText
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * App-wide events: toasts to show, a sign-out, and a request to scroll the current page to its top.
 * Emitters use tryEmit; the buffers keep an event until a collector takes it.
 */
object SharedFlowCentre {
    val toastText = MutableSharedFlow<ToastText>(extraBufferCapacity = 8)
    val logout = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val toPagerTop = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}

/**
 * Toasts [error]'s message, or the error itself when it has none.
 */
fun SharedFlowCentre.toastError(error: Throwable) {
    toastText.tryEmit(ToastText.Error(error.message ?: error.toString()))
}
