package io.github.dorrario.vrcm.presentation.screens.gallery

import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.network.api.files.FileApi
import io.github.dorrario.vrcm.network.api.files.data.FileData
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The signed-in user's files, one list per tag.
 */
class GalleryScreenModel(private val fileApi: FileApi) : ScreenModel {
    private val _fileListFlowByTag = MutableStateFlow<Map<FileTagType, List<FileData>>>(emptyMap())
    val fileListFlowByTag: StateFlow<Map<FileTagType, List<FileData>>> = _fileListFlowByTag.asStateFlow()

    fun isRefreshingByTag(tagType: FileTagType): Boolean = false
}

/**
 * Reloads the files of [tagType] in this scope.
 */
fun CoroutineScope.refresh(tagType: FileTagType) {
    // issue 12
}
