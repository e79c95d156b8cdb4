/*
 * Finds layout info for one list index among the currently visible items. It reads the state's
 * current value on every call and returns null when that item is not visible.
 */
package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.State

private class VisibleItemInfoFinder(
    private val layoutInfo: State<LazyListLayoutInfo>,
    private val index: Int
) : () -> LazyListItemInfo? {

    override fun invoke(): LazyListItemInfo? =
        layoutInfo.value.visibleItemsInfo.firstOrNull {
            it.index == index
        }
}
