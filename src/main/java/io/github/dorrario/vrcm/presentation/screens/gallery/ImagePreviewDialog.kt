/*
 * Shows a full-screen dimmed preview of one image that can be pinched, panned, double-tapped
 * through zoom steps and dragged away to close. Gesture handlers only write targetScale and
 * targetOffset, and spring animations turn these into the animated values that graphicsLayer
 * applies. Pan bounds and the choice between panning and drag-to-dismiss read these shared values,
 * while doubleTapState records which zoom step the next double tap moves to. ImagePreviewDialog
 * hosts ZoomableImage over a backdrop whose click calls onDismiss, and LoadingUi and ErrorUi are
 * full-size spinner and failure-icon placeholders.
 */
package io.github.dorrario.vrcm.presentation.screens.gallery

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntSize
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage
import io.github.dorrario.vrcm.network.api.files.FileApi
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedTransitionDialogScope
import io.github.dorrario.vrcm.presentation.compoments.sharedBoundsBy
import io.github.dorrario.vrcm.presentation.extensions.simpleClickable
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import kotlin.math.min
import kotlin.math.sqrt
import org.koin.compose.koinInject

/**
 * 可缩放图片组件，支持双击、捏合缩放、拖动和关闭操作
 */
@Composable
fun BoxScope.ZoomableImage(
    id: String,
    imageUrl: String,
    contentDescription: String? = null,
    maxScale: Float = 3f,
    minScale: Float = 0.8f,
    animatedVisibilityScope: AnimatedVisibilityScope,
    onDismiss: () -> Unit
) {
    // Scale the gestures ask for: pinch keeps it within minScale..maxScale, and a double tap sets
    // it to min(maxScale, 2.5f), then maxScale, then 1f.
    var targetScale by remember { mutableStateOf(1f) }
    // Translation in pixels handed to graphicsLayer; clamped to the zoom bounds while zoomed, and
    // free while dragging to dismiss.
    var targetOffset by remember { mutableStateOf(Offset.Zero) }
    // 0 is original size, 1 is the first zoom step and 2 is maxScale. The value, with the scale,
    // also decides whether drag-to-dismiss is attached.
    var doubleTapState by remember { mutableStateOf(0) } 

    
    // 平滑动画过渡
    val animatedScale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
        label = "scale_animation"
    )
    
    // Follows targetOffset with the same spring as the scale, so pans, snap-backs and recentring
    // all ease instead of jumping.
    val animatedOffset by animateOffsetAsState(
        targetValue = targetOffset,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 300f),
        label = "offset_animation"
    )
    
    // 重置缩放时自动重置位置
    LaunchedEffect(animatedScale) {
        // The effect restarts on each animated scale value, so once a zoom-out passes 1f the image
        // is recentred even if no gesture asked for it.
        if (animatedScale <= 1f) targetOffset = Offset.Zero
    }
    
    // Centred with align on the caller's BoxScope, which is why ZoomableImage must be called
    // inside a Box.
    Box(
        modifier = Modifier.align(Alignment.Center),
        contentAlignment = Alignment.Center
    ) {
        // The pointer handlers come after graphicsLayer, so size and tap positions are in the
        // unscaled layout space and the bounds below scale them by hand.
        CoilImage(
            modifier = Modifier
                .graphicsLayer(
                    scaleX = animatedScale,
                    scaleY = animatedScale,
                    translationX = animatedOffset.x,
                    translationY = animatedOffset.y
                )
                .pointerInput(Unit) {
                    // 处理缩放和拖动手势
                    detectTransformGestures(panZoomLock = true) { _, pan, zoom, _ ->
                        val oldScale = targetScale
                        
                        // 更新缩放值，限制在最小和最大范围内
                        targetScale = (targetScale * zoom).coerceIn(minScale, maxScale)
                        
                        // 处理拖动
                        if (animatedScale > 1f) {
                            // 应用位移
                            val newOffset = targetOffset + (pan * animatedScale)
                            
                            // 计算边界限制
                            val maxX = (animatedScale - 1f) * size.width / 2
                            // Half the extra width or height gained by zooming. At scale 2 on a
                            // 1000 px wide view, maxX = (2 - 1) * 1000 / 2 = 500, so the scaled
                            // edge never moves inside the view edge. The check above reads the
                            // lagging animatedScale, so panning starts only once the animation has
                            // passed 1f.
                            val maxY = (animatedScale - 1f) * size.height / 2
                            
                            // 应用新的偏移量并确保在边界内
                            targetOffset = Offset(
                                x = newOffset.x.coerceIn(-maxX, maxX),
                                y = newOffset.y.coerceIn(-maxY, maxY)
                            )
                        } else if (oldScale > 1f && targetScale <= 1f) {
                            // 当缩小到接近原始大小时，自动回到中心
                            targetOffset = Offset.Zero
                        }
                    }
                }.let {
                    // 未放大时拖动足够远则关闭，否则回到原位
                    if (doubleTapState == 0 && targetScale <= 1f) it.pointerInput(Unit) {
                        // This detector is attached only while doubleTapState is 0 and no pinch has
                        // zoomed in. When either changes, the modifier chain is rebuilt without it.
                        detectDragGestures(
                            onDragEnd = {
                                if (sqrt(targetOffset.x * targetOffset.x + targetOffset.y * targetOffset.y) >= 800f) {
                                    // Distance from the origin decides. A drag to (600, 600) is
                                    // about 848 px, at least 800, so the dialog closes; (500, 500)
                                    // is about 707 px and springs back.
                                    onDismiss()
                                } else {
                                    // Too short a drag; the offset spring returns the image to the
                                    // centre.
                                    targetOffset = Offset.Zero
                                }
                            },
                            onDrag = { _, dragAmount ->
                                targetOffset += dragAmount
                            }
                        )
                    } else it
                }
                .pointerInput(Unit) {
                    // 双击手势，在原始大小、中间缩放和最大缩放之间循环切换
                    detectTapGestures(
                        onDoubleTap = { position ->
                            when (doubleTapState) {
                                // Worked example on a 1000 x 800 view with maxScale 3: the scale
                                // becomes 2.5 and a tap at (200, 100) moves the image so that
                                // point heads towards the centre.
                                0 -> {
                                    // 双击放大
                                    targetScale = min(maxScale, 2.5f)
                                    // 基于点击位置计算偏移，使点击点在放大后保持在原位置
                                    val centerX = size.width / 2
                                    // Integer halves of the layout size; a 1001 px width gives
                                    // 500.
                                    val centerY = size.height / 2
                                    val xOffset = centerX - position.x
                                    val yOffset = centerY - position.y

                                    // The tap's distance from the centre times the extra scale. In
                                    // the example, xOffset = 500 - 200 = 300 and yOffset = 400 -
                                    // 100 = 300, so both targets are 300 * 1.5 = 450.
                                    val yTargetOffset = yOffset * (targetScale - 1f)
                                    val xTargetOffset = xOffset * (targetScale - 1f)

                                    // 计算边界限制
                                    val maxX = (targetScale - 1f) * size.width / 2
                                    // maxX = 1.5 * 1000 / 2 = 750 and maxY = 1.5 * 800 / 2 = 600,
                                    // so (450, 450) stays as is; taps near an edge get clamped.
                                    val maxY = (targetScale - 1f) * size.height / 2
                                    
                                    // 应用新的偏移量并确保在边界内
                                    targetOffset = Offset(
                                        x = xTargetOffset.coerceIn(-maxX, maxX),
                                        y = yTargetOffset.coerceIn(-maxY, maxY)
                                    )
                                    // The next double tap goes on to maxScale.
                                    doubleTapState = 1
                                }
                                1 -> {
                                    // The offset from step 0 is kept; bounds only grow with scale,
                                    // and maxScale is never below the first step, so that offset
                                    // still fits.
                                    targetScale = maxScale
                                    doubleTapState = 2
                                }

                                else -> {
                                    // 双击缩小
                                    targetScale = 1f
                                    // Back to the centre and to state 0, so the cycle starts over.
                                    targetOffset = Offset.Zero
                                    doubleTapState = 0
                                }
                            }
                        }
                    )
                }
                .sharedBoundsBy(
                    key = id,
                    sharedTransitionScope = LocalSharedTransitionDialogScope.current,
                    animatedVisibilityScope = animatedVisibilityScope
                ),
            imageModel = { imageUrl },
            imageOptions = ImageOptions(
                alignment = Alignment.Center,
                contentDescription = contentDescription,
                contentScale = ContentScale.Fit,
                requestSize = IntSize(2048, 2048)
            ),
            imageLoader = { koinInject() },
            loading = {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            },
            failure = {
                Icon(
                    imageVector = Icons.Filled.Warning,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center)
                )
            },
        )
    }
}

/**
 * Shows one file's image full size, zoomable; dragging it away closes the dialog.
 */
class ImagePreviewDialog(
    val fileId: String,
    private val version: Int = 0,
    private val fileName: String = "",
    private val extension: String = "",
) : SharedDialog {
    /**
     * Lets callers pass name and extension positionally without a version, which is then 0.
     */
    constructor(fileId: String, fileName: String, extension: String) : this(fileId, 0, fileName, extension)

    /**
     * The backdrop fills the dialog at 85% black, and a click on it dismisses; the same onDismiss
     * is handed to the image for drag-to-dismiss.
     */
    @Composable
    override fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.85f))
                .simpleClickable(onDismiss)
        ) {
            // fileId serves both for the image URL and as the shared-bounds key, so the opening
            // element must use the same id for the transition to match.
            ZoomableImage(
                id = fileId,
                imageUrl = FileApi.convertFileUrl(fileId, 1024),
                animatedVisibilityScope = animatedVisibilityScope,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * Full-size centred spinner, separate from the smaller one shown inside ZoomableImage while it
 * loads.
 */
@Composable
fun LoadingUi() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * Full-size centred failure icon.
 */
@Composable
fun ErrorUi() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Unlike the in-image failure icon, this one carries the localized load-failed text as its
        // content description for accessibility.
        Icon(imageVector = Icons.Filled.Warning, contentDescription = strings.galleryLoadFailed)
    }
}
