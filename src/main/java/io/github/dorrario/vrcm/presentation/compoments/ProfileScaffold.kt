/*
 * Builds a collapsing profile screen: a header image above a card of caller content, all inside
 * one vertical scroll, with a top menu bar and a round icon stacked over them. The outer scroll
 * offset drives every derived value. As it grows, the image shrinks its visible band and blurs,
 * the corner radii flatten, and the card reserves room for the bar. The icon grows and fades in
 * once the remaining image height falls under the bar height. Nested scrolls from the card's
 * column feed back into the outer scroll through a threshold connection, and tapping the icon
 * springs the scroll back to the top.
 */
package io.github.dorrario.vrcm.presentation.compoments

import android.content.Context

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.request.ImageRequest
import coil3.request.crossfade

import io.github.dorrario.vrcm.presentation.supports.thresholdNestedScrollConnection

import kotlin.math.roundToInt

import kotlinx.coroutines.launch

import org.koin.compose.koinInject

import presentation.compoments.TopMenuBar

/**
 * Corner radius in dp at full expansion; the image's bottom corners and the card's top corners
 * scale it by the eased ratio, so they go from 36.dp to square.
 */
private const val ContactPointShape = 36
@Composable
fun ProfileScaffold(
    imageModifier: Modifier = Modifier,
    profileImageUrl: String?,
    iconUrl: String?,
    onReturn: () -> Unit,
    onMenu: () -> Unit,
    content: @Composable ColumnScope.(topBia: Float) -> Unit,
) {
    BoxWithConstraints {
        // image_height = screen_height / 2.5
        val scrollState = rememberScrollState()
        // remember has no key, so the height is fixed from the first measured maxHeight; for
        // example 800.dp gives 320.dp and stays that way on later size changes.
        val imageHeight = remember { maxHeight / 2.5f }
        val offsetDp = LocalDensity.current.run { scrollState.value.toDp() }
        val remainingHeight = imageHeight - offsetDp
        // ratio is 1 at rest and falls to 0 as the offset reaches the image height; with a 320.dp
        // image scrolled by 160.dp, the linear fraction 0.5 goes through FastOutSlowInEasing
        // before use.
        val ratio = FastOutSlowInEasing.transform((remainingHeight / imageHeight).coerceIn(0f, 1f))
        // Blur rises linearly with the scroll offset in pixels: an offset equal to the image
        // height's dp number gives 20 px, which is then converted to dp.
        val blurDp = LocalDensity.current.run { (scrollState.value / imageHeight.value * 20).toDp() }

        val topBarHeight = 64.dp
        // top system bar inset, never below 0.dp
        val sysTopPadding = LocalDensity.current.run {
            val topInset = (WindowInsets.systemBars.getTop(this).takeIf { it != 0 } ?: 0).toDp()
            0.dp.takeIf { it > topInset } ?: topInset
        }
        val fullTopBarHeight = topBarHeight + sysTopPadding

        // This is 0 while the remaining height is at least the bar plus its inset, and 1 once the
        // image is scrolled fully away. It drives the icon's size and alpha, so the icon only
        // appears during the last bar-height of the collapse.
        val topIconRatio = FastOutSlowInEasing.transform(
            1f - (remainingHeight / fullTopBarHeight).coerceIn(0f, 1f)
        )

        // Icon top padding is imageHeight when ratio is 0 and one bar height less (imageHeight -
        // 64.dp) at ratio 1.
        val lastIconPadding = imageHeight - topBarHeight * ratio

        val scope = rememberCoroutineScope()
        // True while more of the image is visible than the bar covers; passed on as isStatic, it
        // picks whether the caller's modifier goes to the image or to the icon.
        val isHidden = fullTopBarHeight < remainingHeight
        // The consumer gets a delta and moves the outer scroll by its negative, rounded to whole
        // pixels; reachThreshold reports whether the outer scroll still has room below maxValue.
        val nestedScrollConnection = thresholdNestedScrollConnection(
            reachThreshold = { scrollState.value < scrollState.maxValue },
            consumer = {
                scope.launch {
                    val scrollPx = (scrollState.value + -it).roundToInt()
                    scrollState.scrollTo(value = scrollPx)
                }
            }
        )

        // Content under the scroll is set to imageHeight + maxHeight tall, and the children stack
        // in call order, so the icon is drawn above the bar, the card and the image.
        Surface(
            contentColor = MaterialTheme.colorScheme.primary,
            modifier = Modifier
                .verticalScroll(scrollState)
                .height(imageHeight + maxHeight)
                .fillMaxWidth()
        ) {
            ProfileImage(
                imageModifier,
                imageHeight,
                isHidden,
                offsetDp,
                ratio,
                blurDp,
                profileImageUrl
            )
            BottomCard(
                imageHeight,
                ratio,
                topBarHeight,
                sysTopPadding,
                nestedScrollConnection,
                content
            )
            TopMenuBar(
                topBarHeight,
                sysTopPadding,
                offsetDp,
                ratio,
                onReturn = onReturn,
                onMenu = onMenu
            )
            ProfileIcon(
                imageModifier,
                isHidden,
                lastIconPadding,
                offsetDp,
                imageHeight,
                topIconRatio,
                iconUrl
            ) {
                // Animates the outer scroll back to 0 with a soft spring, expanding the header
                // again.
                scope.launch {
                    scrollState.animateScrollTo(0, spring(stiffness = 200f))
                }
            }
        }
    }

}

/**
 * Padding the image's top by the scroll offset cancels the scroll inside its fixed height, so the
 * image stays at the viewport top while its visible band shrinks; a 320.dp image scrolled by
 * 100.dp leaves a 220.dp band.
 */
@Composable
private fun ProfileImage(
    modifier: Modifier,
    topImageHeight: Dp,
    isStatic: Boolean,
    contactOffset: Dp,
    topImageBia: Float,
    blurValue: Dp,
    profileImageUrl: String?,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        AImage(
            Modifier.run {
                // The caller's modifier goes on the image only while isStatic, and ProfileIcon
                // applies it only while not, so exactly one of the two carries it.
                if (isStatic) then(modifier) else this
            }
                .height(topImageHeight)
                .fillMaxWidth()
                .padding(top = contactOffset)
                .clip(
                    RoundedCornerShape(
                        bottomStart = (ContactPointShape * topImageBia).dp,
                        bottomEnd = (ContactPointShape * topImageBia).dp
                    )
                )
                .blur(blurValue),
            profileImageUrl
        )
    }
}

/**
 * The card starts below the image through its top padding. Its top corners flatten with ratio, and
 * a spacer grows to the full bar height as the header collapses, keeping the content clear of the
 * bar.
 */
@Composable
private fun BottomCard(
    topImageHeight: Dp,
    ratio: Float,
    topBarHeight: Dp,
    sysTopPadding: Dp,
    nestedScrollConnection: NestedScrollConnection,
    content: @Composable (ColumnScope.(Float) -> Unit)
) {
    // inverseRatio: 1 or 0 -> 0 or 1
    val inverseRatio = 1 - ratio
    val scrollState = rememberScrollState()
    // Runs each time inverseRatio reaches 0, meaning the outer scroll is back at rest, and resets
    // this local scroll state to 0; the effect leaves composition once the header moves again.
    if (inverseRatio == 0f) LaunchedEffect(Unit) {
        scrollState.animateScrollTo(0)
    }
    Card(
        colors = CardDefaults.cardColors(
            contentColor = MaterialTheme.colorScheme.primary
        ),
        modifier = Modifier
            .fillMaxSize()
            .padding(top = topImageHeight),
        shape = RoundedCornerShape(
            topStart = (ContactPointShape * ratio).dp,
            topEnd = (ContactPointShape * ratio).dp
        )
    ) {
        Column(
            modifier = Modifier
                .nestedScroll(nestedScrollConnection)
                .padding(
                    start = 12.dp, end = 12.dp,
                    // bottom system bar inset, at least 12.dp
                    bottom = LocalDensity.current.run {
                        // A zero inset falls back to 12 pixels rather than dp, so the comparison
                        // below picks 12.dp; a 48 px inset at density 3 is 16.dp and wins.
                        val bottomInset = (WindowInsets.systemBars.getBottom(this).takeIf { it != 0 } ?: 12).toDp()
                        12.dp.takeIf { it > bottomInset } ?: bottomInset
                    }
                ),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spacer is zero at rest and equals the bar plus the status inset when fully
            // collapsed.
            Spacer(modifier = Modifier.height((topBarHeight + sysTopPadding) * inverseRatio))
            content(ratio)
        }
    }
}

@Composable
private fun ProfileIcon(
    modifier: Modifier,
    isStatic: Boolean,
    iconOffset: Dp,
    contactOffset: Dp,
    topImageHeight: Dp,
    topMenuBarBia: Float,
    iconUrl: String?,
    onClick: () -> Unit = {}
) {
    // While isStatic, topMenuBarBia is 0: the clamped fraction is 1, and 1 - 1 eases to 0. The
    // icon therefore has size 0 and alpha 0 and only reaches 60.dp once the header is collapsed.
    val iconSize = (60 * topMenuBarBia).dp
    Box {
        // While static, the box shifts up by imageHeight minus the scroll offset, a positive
        // amount then because the remaining height is above the bar height.
        Box(
            modifier = Modifier
                .systemBarsPadding()
                .fillMaxWidth()
                .run { if (isStatic) offset(y = contactOffset - topImageHeight) else this }
                .padding(
                    top = iconOffset
                )
                .alpha(topMenuBarBia)
        ) {
            // The Koin-provided Context builds the Coil request, which loads the icon at 70x70 px
            // with a 600 ms crossfade.
            val context = koinInject<Context>()
            AImage(
                Modifier
                    .align(Alignment.Center)
                    .size(iconSize)
                    .run { if (!isStatic) then(modifier) else this }
                    .clip(CircleShape)
                    .clickable(onClick = onClick),
                ImageRequest.Builder(context)
                    .data(iconUrl)
                    .crossfade(600)
                    .size(70, 70)
                    .build(),
                contentDescription = "UserIcon"
            )
        }
    }
}
