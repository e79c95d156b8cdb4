package io.github.dorrario.vrcm.presentation.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow

val currentNavigator:Navigator
    @Composable get() {
        // Throws when no Navigator is provided higher in the composition.
        return LocalNavigator.currentOrThrow
    }

/**
 * System bar inset picked by [direction], falling back to [minPadding] when the inset is zero,
 * and never smaller than [minPadding].
 */
@Composable
inline fun getInsetPadding(minPadding: Int, direction: WindowInsets.(density: Density) -> Int): Dp =
    with(LocalDensity.current) {
        val inset = WindowInsets.systemBars.direction(this)
        // The inset is in pixels, so a 48px bar at density 2 becomes 24dp. A zero inset, such as a
        // hidden bar, uses minPadding instead.
        val dp = (if (inset != 0) inset else minPadding).toDp()
        // With minPadding 16 and a 24dp inset, the result is 24dp.
        if (minPadding.dp > dp) minPadding.dp else dp
    }

/**
 * With a zero floor, the inset alone decides the result unless it is zero.
 */
@Composable
fun getInsetPadding(direction: WindowInsets.(density: Density) -> Int): Dp =
    getInsetPadding(0, direction)

// A JVM name of its own: the getter of currentNavigator already has this one.
@JvmName("currentNavigatorOf")
@Composable
fun getCurrentNavigator(): Navigator = currentNavigator

/**
 * Clickable without ripple or focus indication.
 */
fun Modifier.simpleClickable(onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, onClick = onClick)
