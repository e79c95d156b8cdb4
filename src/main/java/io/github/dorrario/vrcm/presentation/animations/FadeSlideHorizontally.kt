package io.github.dorrario.vrcm.presentation.animations

import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

/**
 * The new content slides in from the end (direction 1) or the start (-1) while the old one
 * slides out the other way; both fade.
 */
fun fadeSlideHorizontally(durationMillis: Int, direction: Int = 1): ContentTransform =
    (slideInHorizontally(tween(durationMillis)) { it * direction } + fadeIn(tween(durationMillis))) togetherWith
        (slideOutHorizontally(tween(durationMillis)) { -it * direction } + fadeOut(tween(durationMillis)))
