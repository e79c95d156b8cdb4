/*
 * Renders the world search's settings as one switch row and three dropdown rows. It holds no state
 * of its own besides each menu's open flag. Every control copies the given WorldSearchOptions with
 * one field changed and passes the copy to onOptionsChange, so the caller decides when to store it
 * and search again. OptionMenu pairs each value with its label and shows the label of the
 * currently selected value.
 */
package io.github.dorrario.vrcm.presentation.screens.home.compoments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.presentation.screens.home.pager.WorldSearchOptions
import io.github.dorrario.vrcm.presentation.settings.locale.strings

/**
 * The world search's options: featured only, sort, order and the number of results a page.
 */
@Composable
fun WorldSearchOptionsUI(options: WorldSearchOptions, onOptionsChange: (WorldSearchOptions) -> Unit) {
    // The first element of each pair is what ends up in WorldSearchOptions.sort, and the second is
    // only the label. The default sort, "popularity", is in this list.
    val sorts = listOf(
        "popularity" to strings.worldSearchSortPopularity,
        "heat" to strings.worldSearchSortHeat,
        "trust" to strings.worldSearchSortTrust,
        "shuffle" to strings.worldSearchSortShuffle,
        "random" to strings.worldSearchSortRandom,
        "favorites" to strings.worldSearchSortFavorites,
        "_created_at" to strings.worldSearchSortCreated,
        "_updated_at" to strings.worldSearchSortUpdated,
        "relevance" to strings.worldSearchSortRelevance,
        "name" to strings.worldSearchSortName,
    )
    // Holds the order values stored in WorldSearchOptions.order; the default "descending" is the
    // first entry.
    val orders = listOf("descending" to strings.worldSearchDescending, "ascending" to strings.worldSearchAscending)
    // Each page size is labelled through the results format. Example: 50 is passed to
    // worldSearchResultsFormat.format(50). The default count of 20 is one of the three.
    val counts = listOf(10, 20, 50).map { it to strings.worldSearchResultsFormat.format(it) }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        // toggleable on the whole row, together with the Switch's null onCheckedChange, makes the
        // row the only touch target. The lambda receives the new checked value.
        Row(
            Modifier.fillMaxWidth().toggleable(options.featuredOnly) { onOptionsChange(options.copy(featuredOnly = it)) },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label takes the remaining width, which pushes the switch to the end.
            Text(strings.worldSearchFeaturedOnly, Modifier.weight(1f))
            Switch(options.featuredOnly, onCheckedChange = null)
        }
        // Each menu changes exactly one field, leaving the others as they were in options.
        OptionMenu(strings.worldSearchSortBy, sorts, options.sort) { onOptionsChange(options.copy(sort = it)) }
        OptionMenu(strings.worldSearchSortOrder, orders, options.order) { onOptionsChange(options.copy(order = it)) }
        OptionMenu(strings.worldSearchResultCount, counts, options.count) { onOptionsChange(options.copy(count = it)) }
    }
}

/**
 * A label and a button showing the [selected] value's text; the button opens a menu of [values].
 */
@Composable
private fun <T> OptionMenu(label: String, values: List<Pair<T, String>>, selected: T, onSelect: (T) -> Unit) {
    // Each OptionMenu has its own open flag, so only the tapped menu expands.
    var expanded by remember { mutableStateOf(false) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Box {
            // selected must be one of the values. Otherwise first finds no match and throws
            // NoSuchElementException while composing.
            TextButton(onClick = { expanded = true }) { Text(values.first { it.first == selected }.second) }
            // A tap outside the menu or a back press closes it without selecting anything.
            DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
                // The menu closes before onSelect runs, so it is already shut when the caller
                // recomposes with the new value.
                values.forEach { (value, text) ->
                    DropdownMenuItem(text = { Text(text) }, onClick = {
                        expanded = false
                        onSelect(value)
                    })
                }
            }
        }
    }
}
