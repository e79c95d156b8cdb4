package io.github.dorrario.vrcm.presentation.extensions

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState

/**
 * Animates scrolling back to the first item, estimating the distance from the size of the last visible item
 */
suspend fun LazyListState.animateScrollToFirst(animationSpec: AnimationSpec<Float> = tween(2000)) {
    // An empty list also has index 0 and offset 0, so this returns before last() can throw.
    if (firstVisibleItemIndex == 0 && firstVisibleItemScrollOffset == 0) return
    // Assumes every item matches the last visible one. Items of 100px with 8px spacing, index 3
    // and offset 20 give 344px.
    val offset = (layoutInfo.visibleItemsInfo.last().size.toFloat() + layoutInfo.mainAxisItemSpacing) *
            firstVisibleItemIndex + firstVisibleItemScrollOffset
    animateScrollBy(-offset, animationSpec)
}
