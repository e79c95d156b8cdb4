/*
 * Suspends until the given bottom sheet has finished hiding.
 */
package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.material3.SheetState

internal suspend fun hideSheet(sheetState: SheetState) {
    // 点击时关闭BottomSheet
    sheetState.hide()
}
