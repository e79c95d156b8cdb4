package io.github.dorrario.vrcm.presentation.screens.user

/**
 * Calls the given suspending hide action and returns once it completes.
 */
internal suspend fun hideSheetForGalleryItem(hideSheet: suspend () -> Unit) {
    hideSheet()
}
