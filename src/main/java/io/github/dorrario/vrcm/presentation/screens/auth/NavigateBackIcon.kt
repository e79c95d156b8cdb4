/*
 * Draws the back arrow used in top bars; it mirrors for right-to-left layouts and handles no
 * clicks itself.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun NavigateBackIcon() {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}
