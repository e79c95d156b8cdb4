/*
 * Returns null for every index after reading items[index], so bad indices still throw.
 */
package io.github.dorrario.vrcm.presentation.screens.world

internal class IndexedItemPlaceholder(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
