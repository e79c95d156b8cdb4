/*
 * Renders one tab of the gallery pager for each file tag type. Each tab reads its files from a
 * shared GalleryScreenModel and shows them in a pull-to-refresh grid. GalleryGrid picks the column
 * count, tile aspect ratio and shape from the tag, and GalleryItem draws one thumbnail. Tapping a
 * tile writes an ImagePreviewDialog into the dialog state held by LocationDialogContent, which
 * hides that tile while the preview is open.
 */
package io.github.dorrario.vrcm.presentation.screens.gallery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.currentOrThrow
import cafe.adriel.voyager.navigator.LocalNavigator

import coil3.compose.LocalPlatformContext
import coil3.compose.SubcomposeAsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

import io.github.dorrario.vrcm.network.api.files.FileApi
import io.github.dorrario.vrcm.network.api.files.data.FileData
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import io.github.dorrario.vrcm.presentation.compoments.Loading
import io.github.dorrario.vrcm.presentation.compoments.LocationDialogContent
import io.github.dorrario.vrcm.presentation.compoments.RefreshBox
import io.github.dorrario.vrcm.presentation.supports.Pager

sealed class GalleryTabPager(private val tagType: FileTagType): Pager {

    /**
     * The tab position comes from the enum ordinal, so tabs follow FileTagType's declaration
     * order, not the order of the objects in the companion.
     */
    override val index: Int
        get() = tagType.ordinal

    override val title: String
        /**
         * Takes the tag's string form and uppercases only its first character, so a tag printing
         * as "emoji" becomes "Emoji".
         */
        @Composable
        get() = tagType.toString().replaceFirstChar { it.uppercase() }

    override val icon: Painter?
        @Composable
        get() = null

    @Composable
    override fun Content() {
        // Resolved through Koin for the current screen, so every tab of the same screen reads the
        // same per-tag file map and refresh flags.
        val galleryScreenModel = koinScreenModel<GalleryScreenModel>()
        val navigator = LocalNavigator.currentOrThrow
        val refreshing = galleryScreenModel.isRefreshingByTag(tagType)

        RefreshBox(
            isRefreshing = refreshing,
            onRefresh = { galleryScreenModel.screenModelScope.refresh(tagType) }
        ) {
            GalleryGrid(
                data = galleryScreenModel.fileListFlowByTag
                    .collectAsState()
                    .value.getOrElse(tagType) {
                        // A missing key means this tag has not been loaded yet. A refresh is
                        // launched and an empty grid is shown; once the flow emits a map
                        // containing the tag, the grid recomposes with its files.
                        galleryScreenModel.screenModelScope.refresh(tagType)
                        arrayListOf()
                    },
                tagType = tagType,
            )
        }
    }

    @Composable
    private fun GalleryGrid(
        data: List<FileData>,
        tagType: FileTagType,
    ) {
        // Both `when` blocks are exhaustive over FileTagType, so a new tag value must be added to
        // each. For example, Gallery gets 2 columns of 16:9 tiles and Icon gets 4 columns of
        // square tiles.
        val columns = when (tagType) {
            FileTagType.Gallery, FileTagType.Print -> 2
            FileTagType.Emoji, FileTagType.Sticker -> 3
            FileTagType.Icon -> 4
        }
        val aspectRatio = when (tagType) {
            FileTagType.Gallery, FileTagType.Print -> 16f / 9
            FileTagType.Emoji, FileTagType.Sticker -> 1f
            FileTagType.Icon -> 1f
        }
        // Only icons are drawn as circles; every other tag uses the theme's medium rounded shape.
        val shape = if (tagType == FileTagType.Icon) CircleShape
        else MaterialTheme.shapes.medium
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Keying by file id keeps each tile's state attached to its file across refreshes.
            // Lazy grids require keys to be unique, so a list holding the same id twice would
            // fail.
            items(
                items = data,
                key = { it.id }
            ) {
                GalleryItem(
                    data = it,
                    tagType = tagType,
                    aspectRatio = aspectRatio,
                    shape = shape
                )
            }
        }
    }

    @Composable
    private fun GalleryItem(
        data: FileData,
        tagType: FileTagType,
        aspectRatio: Float = 1f,
        shape: Shape = MaterialTheme.shapes.medium
    ) {
        // Destructured into the current dialog value, which is null when no dialog is open, and
        // its setter.
        val (showImagePreviewDialog, setShowImagePreviewDialog) = LocationDialogContent.current
        Box(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(aspectRatio)
        ) {
            // Thumbnail URL of the newest file version, empty when there is none
            val imageUrl = data.versions.maxByOrNull { it.version }
                ?.let { FileApi.convertFileUrl(data.id, 256) }.orEmpty()
            // The tile is hidden only while the preview shows this same file. The cast requires
            // any dialog set while this grid is visible to be an ImagePreviewDialog.
            AnimatedVisibility(
                visible = showImagePreviewDialog == null || (showImagePreviewDialog as ImagePreviewDialog).fileId != data.id
            ) {
                // The shadow is drawn with clipping and then clipped to the shape, so the click
                // ripple and the translucent background stay inside the rounded or circular
                // outline.
                SubcomposeAsyncImage(
                    modifier = Modifier
                        .padding(4.dp)
                        .fillMaxSize()
                        .shadow(3.dp, shape, true)
                        .clip(shape)
                        .clickable {
                            // The preview opens at the newest version. With versions 1 and 3 it
                            // gets 3, and with no versions it gets 0.
                            setShowImagePreviewDialog(
                                ImagePreviewDialog(
                                    fileId = data.id,
                                    version = data.versions.maxOfOrNull { it.version } ?: 0
                                )
                            )
                        }
                        .background(MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.3f)),
                    model = ImageRequest.Builder(LocalPlatformContext.current)
                        .data(imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = data.displayName,
                    contentScale = ContentScale.Crop,
                    alignment = Alignment.Center,
                    loading = { Loading() }
                )
            }
        }
    }

    companion object {
        /**
         * Each tab is a singleton data object, so the pager can compare tabs by identity and print
         * readable names.
         */
        data object Emoji : GalleryTabPager(FileTagType.Emoji)

        data object Gallery : GalleryTabPager(FileTagType.Gallery)

        data object Icon : GalleryTabPager(FileTagType.Icon)

        data object Print : GalleryTabPager(FileTagType.Print)

        data object Sticker : GalleryTabPager(FileTagType.Sticker)
    }

}
