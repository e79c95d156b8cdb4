/*
 * Maps a search tab position to its tab type; any unknown index falls back to USER.
 */
package io.github.dorrario.vrcm.presentation.compoments

enum class SearchTabType(val index: Int) {
    USER(0), WORLD(1), MODEL(2), GROUP(3);

    companion object {
        fun fromIndex(index: Int): SearchTabType = entries.firstOrNull { it.index == index } ?: USER
    }
}
