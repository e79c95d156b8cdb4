package io.github.dorrario.vrcm.network.api.files.data

/**
 * Declaration order is the gallery's tab order; the lower-cased name is the server's tag.
 */
enum class FileTagType {
    Gallery, Icon, Emoji, Sticker, Print
}
