/*
 * Shows a scrollable row of filter chips for choosing either everything or one favorite group, and
 * places a result count beside it. The component is generic over the caller's options type T and
 * only touches it through the getter and setter pair. On a chip click it builds a new T with the
 * setter and hands it to onOptionsChange, so the caller owns and stores the value.
 */
package io.github.dorrario.vrcm.presentation.screens.home.compoments

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.presentation.settings.locale.strings

/**
 * Chooses "all" ([tabValue]) or one favorite group; shows [total].
 */
@Composable
fun <T> GroupOptionsUI(
    options: T,
    favoriteType: FavoriteType,
    favoriteGroups: List<FavoriteGroupData>,
    total: Int,
    tabValue: String,
    onOptionsChange: (T) -> Unit,
    getBaseGroupsGetter: (T) -> FavoriteGroupData?,
    setBaseGroupsSetter: (T, FavoriteGroupData?) -> T,
) {
    // A null result means "all" and matches the leading null chip. Any other group is compared
    // with == against each chip's group.
    val selected = getBaseGroupsGetter(options)
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the chips whatever width the count text leaves, and they scroll
        // horizontally when they overflow. The null prepended to the list becomes the first chip,
        // labelled with tabValue. Example: with groups A and B the chips are tabValue, A, B, and
        // picking tabValue passes null to the setter.
        Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (listOf(null) + favoriteGroups).forEach { group ->
                FilterChip(
                    selected = group == selected,
                    onClick = { onOptionsChange(setBaseGroupsSetter(options, group)) },
                    label = { Text(group?.displayName ?: tabValue) },
                )
            }
        }
        // The count is formatted with worldSearchResultsFormat, the same format string the world
        // search options use for their page sizes.
        Text(
            strings.worldSearchResultsFormat.format(total),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
