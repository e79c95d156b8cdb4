package io.github.dorrario.vrcm.presentation.screens.home.pager

/**
 * The world search's advanced options; [sort] and [order] are the server's values.
 */
data class WorldSearchOptions(
    val featuredOnly: Boolean = false,
    val sort: String = "popularity",
    val order: String = "descending",
    val count: Int = 20,
)
