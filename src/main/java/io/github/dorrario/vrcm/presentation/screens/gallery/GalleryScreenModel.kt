package io.github.dorrario.vrcm.presentation.screens.gallery

import androidx.compose.runtime.mutableStateListOf
import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.files.FileApi
import io.github.dorrario.vrcm.network.api.files.data.FileData
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.mp.KoinPlatform

/**
 * The signed-in user's files, one list per tag. Each gallery tab has a model of its own, so the
 * lists live in [GalleryFiles], which every model and [refresh] share.
 */
class GalleryScreenModel(private val fileApi: FileApi) : ScreenModel {
    val fileListFlowByTag: StateFlow<Map<FileTagType, List<FileData>>> = GalleryFiles.lists.asStateFlow()

    fun isRefreshingByTag(tagType: FileTagType): Boolean = tagType in GalleryFiles.refreshing

    /**
     * Reloads the files of [tagType]; the other tags' lists stay as they are.
     */
    suspend fun refresh(tagType: FileTagType) {
        if (GalleryFiles.start(tagType)) GalleryFiles.load(tagType, fileApi)
    }
}

/**
 * The gallery's lists and the tags being loaded.
 */
internal object GalleryFiles {
    val lists = MutableStateFlow<Map<FileTagType, List<FileData>>>(emptyMap())
    val refreshing = mutableStateListOf<FileTagType>()

    /** Marks [tagType] as loading; false when it already is. */
    @Synchronized
    fun start(tagType: FileTagType): Boolean = (tagType !in refreshing).also { if (it) refreshing += tagType }

    /** A failed load keeps the tag's list (empty when it had none), so it is not retried at once. */
    suspend fun load(tagType: FileTagType, fileApi: FileApi) {
        try {
            val files = runCatching { fileApi.fetchFiles(tagType) }
                .onFailure(SharedFlowCentre::toastError)
                .getOrNull()
            lists.update { it + (tagType to (files ?: it[tagType].orEmpty())) }
        } finally {
            refreshing -= tagType
        }
    }

    fun clear() {
        lists.value = emptyMap()
    }
}

/**
 * Reloads the files of [tagType] in this scope, unless they are loading already.
 */
fun CoroutineScope.refresh(tagType: FileTagType) {
    if (GalleryFiles.start(tagType)) launch { GalleryFiles.load(tagType, KoinPlatform.getKoin().get()) }
}
