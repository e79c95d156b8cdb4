/*
 * Holds named pairs of Material 3 light and dark color schemes and picks the one that matches the
 * current settings during composition. The colorScheme getter reads isDarkTheme from
 * localSettingsState, so it has to run inside a composition where that local is provided.
 * asAnimateColorScheme wraps the chosen scheme so that a switch of theme or dark mode fades each
 * color role over the animation spec instead of jumping. The companion holds three preset
 * instances, and the class is open so other themes can extend it.
 */
package io.github.dorrario.vrcm.presentation.settings.theme

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.github.dorrario.vrcm.presentation.settings.localSettingsState

/**
 * darkColorScheme defaults to the light one, so a theme built from a single scheme looks the same
 * in light and dark mode.
 */
open class ThemeColor(
    val name: String,
    private val lightColorScheme: ColorScheme,
    private val darkColorScheme: ColorScheme = lightColorScheme,
) {

    // Follows the user's theme setting, falling back to the system theme when unset
    val colorScheme: ColorScheme
        @Composable
        get() {
            // Reading the composition local subscribes the caller, so a change to the dark theme
            // setting recomposes it and the getter returns the other scheme.
            val isDarkTheme = localSettingsState.current.value.isDarkTheme
            return when (isDarkTheme) {
                // isSystemInDarkTheme is itself composable, which is why the getter carries
                // @Composable.
                null -> if (isSystemInDarkTheme()) darkColorScheme else lightColorScheme
                true -> darkColorScheme
                false -> lightColorScheme
            }
        }

    /**
     * Each role gets its own animateColorAsState call, so the number and order of calls must stay
     * fixed across recompositions. Making a role conditional would misalign the remembered
     * animation state. When the target scheme changes, for example from light to dark, every color
     * animates from its current value to the new one over 600 ms by default. The returned
     * ColorScheme is rebuilt on each frame with the in-between values.
     */
    @Composable
    fun asAnimateColorScheme(spec: AnimationSpec<Color> = tween(durationMillis = 600)): ColorScheme {
        // Most roles read this local copy. The entries written as this.colorScheme call the getter
        // again, and that call resolves to the same scheme within one composition.
        val colorScheme = colorScheme
        return ColorScheme(
            primary = animateColorAsState(this.colorScheme.primary, animationSpec = spec).value,
            onPrimary = animateColorAsState(colorScheme.onPrimary, animationSpec = spec).value,
            primaryContainer = animateColorAsState(colorScheme.primaryContainer, animationSpec = spec).value,
            onPrimaryContainer = animateColorAsState(colorScheme.onPrimaryContainer, animationSpec = spec).value,
            inversePrimary = animateColorAsState(colorScheme.inversePrimary, animationSpec = spec).value,
            secondary = animateColorAsState(colorScheme.secondary, animationSpec = spec).value,
            onSecondary = animateColorAsState(colorScheme.onSecondary, animationSpec = spec).value,
            secondaryContainer = animateColorAsState(colorScheme.secondaryContainer, animationSpec = spec).value,
            onSecondaryContainer = animateColorAsState(colorScheme.onSecondaryContainer, animationSpec = spec).value,
            tertiary = animateColorAsState(colorScheme.tertiary, animationSpec = spec).value,
            onTertiary = animateColorAsState(colorScheme.onTertiary, animationSpec = spec).value,
            tertiaryContainer = animateColorAsState(colorScheme.tertiaryContainer, animationSpec = spec).value,
            onTertiaryContainer = animateColorAsState(colorScheme.onTertiaryContainer, animationSpec = spec).value,
            background = animateColorAsState(colorScheme.background, animationSpec = spec).value,
            onBackground = animateColorAsState(colorScheme.onBackground, animationSpec = spec).value,
            surface = animateColorAsState(this.colorScheme.surface, animationSpec = spec).value,
            onSurface = animateColorAsState(colorScheme.onSurface, animationSpec = spec).value,
            surfaceVariant = animateColorAsState(colorScheme.surfaceVariant, animationSpec = spec).value,
            onSurfaceVariant = animateColorAsState(colorScheme.onSurfaceVariant, animationSpec = spec).value,
            surfaceTint = animateColorAsState(colorScheme.surfaceTint, animationSpec = spec).value,
            inverseSurface = animateColorAsState(colorScheme.inverseSurface, animationSpec = spec).value,
            inverseOnSurface = animateColorAsState(colorScheme.inverseOnSurface, animationSpec = spec).value,
            error = animateColorAsState(this.colorScheme.error, animationSpec = spec).value,
            onError = animateColorAsState(this.colorScheme.onError, animationSpec = spec).value,
            errorContainer = animateColorAsState(colorScheme.errorContainer, animationSpec = spec).value,
            onErrorContainer = animateColorAsState(colorScheme.onErrorContainer, animationSpec = spec).value,
            outline = animateColorAsState(this.colorScheme.outline, animationSpec = spec).value,
            outlineVariant = animateColorAsState(colorScheme.outlineVariant, animationSpec = spec).value,
            scrim = animateColorAsState(this.colorScheme.scrim, animationSpec = spec).value,
            surfaceBright = animateColorAsState(colorScheme.surfaceBright, animationSpec = spec).value,
            surfaceDim = animateColorAsState(colorScheme.surfaceDim, animationSpec = spec).value,
            surfaceContainer = animateColorAsState(colorScheme.surfaceContainer, animationSpec = spec).value,
            surfaceContainerHigh = animateColorAsState(colorScheme.surfaceContainerHigh, animationSpec = spec).value,
            surfaceContainerHighest = animateColorAsState(colorScheme.surfaceContainerHighest, animationSpec = spec).value,
            surfaceContainerLow = animateColorAsState(colorScheme.surfaceContainerLow, animationSpec = spec).value,
            surfaceContainerLowest = animateColorAsState(colorScheme.surfaceContainerLowest, animationSpec = spec).value
        )
    }

    companion object {
        /**
         * Uses the library's stock light and dark schemes with no overrides.
         */
        val Default = ThemeColor("Default", lightColorScheme(), darkColorScheme())

        /**
         * Only primary and primaryContainer are overridden. Every other role keeps the value from
         * the library's stock light or dark scheme.
         */
        val Green = ThemeColor(
            "Green",
            lightColorScheme(primary = Color(0xFF2E7D32), primaryContainer = Color(0xFFB9F6CA)),
            darkColorScheme(primary = Color(0xFF81C784), primaryContainer = Color(0xFF1B5E20)),
        )

        /**
         * Like Green, only two roles differ from the stock schemes, and they are set separately
         * for light and dark mode.
         */
        val Orange = ThemeColor(
            "Orange",
            lightColorScheme(primary = Color(0xFFE65100), primaryContainer = Color(0xFFFFE0B2)),
            darkColorScheme(primary = Color(0xFFFFB74D), primaryContainer = Color(0xFF8D3A00)),
        )
    }

}
