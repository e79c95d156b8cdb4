package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.ui.graphics.Color

/**
 * The colour that stands for a user's status; unknown or no status is grey.
 */
fun statusColor(status: String?): Color = when (status) {
    "active" -> Color(0xFF2E9E4F)
    "join me" -> Color(0xFF1E88E5)
    "ask me" -> Color(0xFFEF8F00)
    "busy" -> Color(0xFFD32F2F)
    else -> Color(0xFF9E9E9E)
}
