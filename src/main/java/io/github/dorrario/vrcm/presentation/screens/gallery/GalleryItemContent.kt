/*
 * Renders one gallery image that fills its parent, is clipped to the given shape, and takes part
 * in a shared-bounds transition keyed by the file id. Tapping it passes an image preview dialog to
 * the caller's setter. The instance is called as a composable, with the AnimatedVisibilityScope of
 * the enclosing animated content.
 */
package io.github.dorrario.vrcm.presentation.screens.gallery

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale

import coil3.SingletonImageLoader
import coil3.compose.LocalPlatformContext

import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.coil3.CoilImage

import io.github.dorrario.vrcm.network.api.files.data.FileData
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedTransitionDialogScope
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.compoments.sharedBoundsBy

// AnimatedVisibility 内容：图库中的单张图片，点击后打开预览对话框
internal class GalleryItemContent(
    private val shape: Shape,
    private val file: FileData,
    private val setDialogContent: (SharedDialog) -> Unit,
    private val imageUrl: String,
) {
    /**
     * Reads the shared transition scope from LocalSharedTransitionDialogScope, so that local must
     * be provided higher up the composition.
     */
    @Composable
    operator fun invoke(
        animation: AnimatedVisibilityScope
    ) {
        // The image is loaded through Coil's app-wide singleton loader and cropped around its
        // centre. LoadingUi shows while it loads and ErrorUi shows if it fails.
        CoilImage(
            modifier = Modifier
                .fillMaxSize() // 填充父容器大小
                .clip(shape) // 按 shape 裁剪
                .sharedBoundsBy(
                    key = file.id,
                    sharedTransitionScope = LocalSharedTransitionDialogScope.current,
                    animatedVisibilityScope = animation
                )
                .clickable {
                    // The dialog receives file.id, the same value used here as the shared-bounds
                    // key.
                    setDialogContent(
                        ImagePreviewDialog(file.id, file.name, file.extension)
                    )
                },
            imageModel = { imageUrl },
            imageLoader = { SingletonImageLoader.get(LocalPlatformContext.current) },
            imageOptions = ImageOptions(
                contentScale = ContentScale.Crop,
                alignment = Alignment.Center
            ),
            loading = { LoadingUi() },
            failure = { ErrorUi() },
        )
    }
}
