/*
 * Builds each lazy-list key by passing an index and its item to key.
 */
package io.github.dorrario.vrcm.presentation.screens.world

internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
