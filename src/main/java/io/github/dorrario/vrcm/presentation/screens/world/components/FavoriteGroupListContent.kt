/*
 * Renders the favorite groups as a selectable list, one row per map entry, showing a check mark,
 * the group's display name and a "count/max" label. Reading favoritesByGroup.value during
 * composition makes the list recompose whenever that state changes. Rows are disabled while the
 * shared isChanging flag is true and for the group matching currentGroupName. Clicking any other
 * row passes that group's name to onClickGroupItem.
 */
package io.github.dorrario.vrcm.presentation.screens.world.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteData
import io.github.dorrario.vrcm.network.api.favorite.data.FavoriteGroupData
import io.github.dorrario.vrcm.presentation.supports.AppIcons
import io.github.dorrario.vrcm.service.FavoriteService

import kotlinx.coroutines.DisposableHandle

/**
 * 收藏组列表选项
 */
internal class FavoriteGroupListContent(
    private val favoritesByGroup: State<Map<FavoriteGroupData, List<FavoriteData>>>,
    private val favoriteService: FavoriteService,
    private val favoriteType: FavoriteType,
    private val currentGroupName: String,
    private val onClickGroupItem: (id: String) -> DisposableHandle,
    private val isChanging: MutableState<Boolean>,
) {

    /**
     * As an operator, an instance can be called like a composable function, e.g. content().
     */
    @Composable
    operator fun invoke() {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An empty map is treated as still loading, so a 200dp box with a spinner is shown in
            // place of the rows.
            if (favoritesByGroup.value.isEmpty()) {
                Box(Modifier.fillMaxWidth().height(200.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else {
                // remember has no key, so the limit is fetched once when this branch enters
                // composition and reused on later recompositions; favoriteType is fixed for the
                // instance anyway.
                val maxFavoritesPerGroup = remember { favoriteService.getMaxFavoritesPerGroup(favoriteType) }

                val entries = favoritesByGroup.value.entries
                // Each Map.Entry is destructured into the group and its favorites, and rows follow
                // the map's iteration order.
                entries.forEachIndexed { index, (group, favorites) ->
                    val isCurrent = group.name == currentGroupName
                    val containerColor = if (isCurrent) {
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.surfaceContainerLowest
                    }
                    // Because of isCurrent, clicking the group that is already selected does
                    // nothing, and every row is locked while isChanging is true.
                    val enabled = !isChanging.value && !isCurrent


                    Box(
                        Modifier
                            .fillMaxWidth()
                            .background(color = containerColor)
                            .clickable(enabled) {
                                // The DisposableHandle returned by the callback is not kept here.
                                onClickGroupItem(group.name)
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The icon is always laid out and only made transparent for other
                            // rows, so the names line up across all rows.
                            Icon(
                                imageVector = AppIcons.check,
                                contentDescription = "已收藏",
                                tint = if (isCurrent) MaterialTheme.colorScheme.primary else Color.Transparent
                            )
                            Text(
                                modifier = Modifier.weight(1f),
                                text = group.displayName,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
                                )
                            )
                            // Shows the favorites count against the per-group limit, e.g. 3
                            // favorites with a limit of 100 gives "3/100".
                            Text(
                                text = "${favorites.size}/${maxFavoritesPerGroup}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // Dividers appear only between rows: with 3 entries, count minus 1 is 2, which
                    // is greater than indices 0 and 1, so no divider follows the last row.
                    if (entries.count() - 1 > index) HorizontalDivider(
                        Modifier.padding(horizontal = 12.dp),
                        thickness = 0.5.dp
                    )
                }
            }
        }
    }
}
