/*
 * Lists the user's uploaded files by tag, one page at a time, and builds image addresses from a
 * file id. fetchFiles sends n and offset so callers can step through pages. convertFileUrl only
 * joins strings and sends no request.
 */
package io.github.dorrario.vrcm.network.api.files

import io.github.dorrario.vrcm.network.api.files.data.FileData
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import io.github.dorrario.vrcm.network.extensions.checkSuccess
import io.github.dorrario.vrcm.network.supports.apiBaseUrl
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class FileApi(private val client: HttpClient) {
    suspend fun fetchFiles(tag: FileTagType, n: Int = 100, offset: Int = 0): List<FileData> {
        val response = client.get("files") {
            // The tag is the enum name in lower case, so Gallery is sent as gallery.
            parameter("tag", tag.name.lowercase())
            parameter("n", n)
            parameter("offset", offset)
        }
        return response.checkSuccess()
    }

    companion object {
        /**
         * Address of the file's newest image, scaled to [size] pixels wide.
         */
        fun convertFileUrl(fileId: String, size: Int): String = "${apiBaseUrl}image/$fileId/$size"
    }
}
