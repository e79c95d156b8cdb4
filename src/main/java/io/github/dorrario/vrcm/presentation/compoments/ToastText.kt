package io.github.dorrario.vrcm.presentation.compoments

/**
 * A message for the toast box; the subtype picks its colours. Normal with empty text shows nothing.
 */
sealed class ToastText(val text: String) {
    data object Normal : ToastText("")
    class Info(text: String) : ToastText(text)
    class Success(text: String) : ToastText(text)
    class Error(text: String) : ToastText(text)
}
