/*
 * Small stateless Compose helpers shared across screens for labels, images, loading indicators,
 * pull-to-refresh and collapsible sections. None of them keeps state of its own. Callers own the
 * loading, refreshing and visibility flags, pass them in with callbacks, and these helpers only
 * draw from them.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

/**
 * Draws a pill of text on a coloured surface with the theme's small shape; the caller picks the
 * background colour.
 */
@Composable
fun TextLabel(text: String, color: Color, modifier: Modifier = Modifier) {
    Surface(modifier = modifier, color = color, shape = MaterialTheme.shapes.small) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}

/**
 * A user's round icon.
 */
@Composable
fun UserStateIcon(modifier: Modifier = Modifier, userIconUrl: String?) {
    // The clip comes before the background, so the surface-variant colour is drawn as a circle
    // wherever no image covers it.
    AsyncImage(
        model = userIconUrl,
        contentDescription = "UserIcon",
        contentScale = ContentScale.Crop,
        modifier = modifier.clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)
    )
}

/**
 * A cropped async image with no clip or background of its own; model goes to Coil as it is.
 */
@Composable
fun AImage(modifier: Modifier, model: Any?, contentDescription: String? = null) {
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        contentScale = ContentScale.Crop,
        modifier = modifier
    )
}

/**
 * A button that shows a spinner instead of its text while [isLoading], and takes no clicks then.
 */
@Composable
fun LoadingButton(
    text: String,
    modifier: Modifier = Modifier,
    enable: Boolean = true,
    isLoading: Boolean = false,
    onClick: () -> Unit,
) {
    // Disabling the button while loading stops repeat clicks during a request; enable false
    // disables it either way.
    Button(onClick = onClick, modifier = modifier, enabled = enable && !isLoading) {
        // The spinner replaces the label instead of sitting beside it.
        if (isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Text(text)
    }
}

/**
 * A 24dp spinner centred across the full width.
 */
@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}

@Composable
fun RefreshBox(
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // Passes everything straight to Material 3 PullToRefreshBox. The indicator shows for as long
    // as the caller keeps isRefreshing true.
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = modifier, content = content)
}

/**
 * A titled row that shows or hides [content] below it when tapped.
 */
@Composable
fun AdvancedOptionsPanel(
    title: String,
    isVisible: Boolean,
    onToggle: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // The whole header row is the tap target, not only the arrow.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(title, style = MaterialTheme.typography.titleSmall, color = MaterialTheme.colorScheme.primary)
            // The arrow points up while the panel is open and down while it is closed.
            Text(if (isVisible) "▲" else "▼", color = MaterialTheme.colorScheme.primary)
        }
        // Content expands and collapses with an animation and leaves composition after it hides,
        // so any state kept inside content is lost on each collapse unless it is hoisted.
        AnimatedVisibility(isVisible) { content() }
    }
}
