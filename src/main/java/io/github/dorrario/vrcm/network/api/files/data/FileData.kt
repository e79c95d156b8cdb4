/*
 * A file record with its versions. Only id is required; other missing fields become empty values.
 */
package io.github.dorrario.vrcm.network.api.files.data

import kotlinx.serialization.Serializable

@Serializable
data class FileData(
    val id: String,
    val name: String = "",
    val extension: String = "",
    val displayName: String? = null,
    val versions: List<FileVersion> = emptyList(),
)

@Serializable
data class FileVersion(
    val version: Int,
)
