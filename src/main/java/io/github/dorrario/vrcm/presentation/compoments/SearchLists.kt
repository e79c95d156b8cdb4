/*
 * Shared parts for the home screen's search pages: the padding reserved for its bars, a generic
 * search page that loads more as you scroll, and row renderers for users and worlds.
 * GenericSearchList owns the scroll state for each key and tab and watches for the end of the
 * list. Callers keep the search text, selected tab and loading flag, supply the load-more call,
 * and fill the list through onListContent.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import io.github.dorrario.vrcm.network.api.attributes.IUser
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.settings.locale.strings

/**
 * The room the home screen's top bar and capsule bottom bar take over its pages.
 */
@Composable
fun homeBarsPadding(): PaddingValues {
    // Starts from the system bar insets, so the extra room is added on top of what the device
    // already reserves.
    val insets = WindowInsets.systemBars.asPaddingValues()
    // For example, a 24 dp status bar and a 48 dp gesture bar give 88 dp at the top and 136 dp at
    // the bottom.
    return PaddingValues(top = insets.calculateTopPadding() + 64.dp, bottom = insets.calculateBottomPadding() + 88.dp)
}

/**
 * A search field, the tabs, the advanced options and the list of the selected tab; [loadMore]
 * runs when the end of the list is reached while [isLoading] is false.
 */
@Composable
fun GenericSearchList(
    key: String,
    searchText: String,
    updateSearchText: (String) -> Unit,
    tabs: List<String>,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    isLoading: Boolean?,
    loadMore: (suspend () -> Unit)?,
    headerContent: @Composable () -> Unit,
    advancedOptionsContent: @Composable () -> Unit,
    onListContent: (LazyListScope, Int) -> Unit,
) {
    // Changing key or tab makes a fresh state scrolled to the top. The state also survives
    // activity recreation.
    val listState = rememberSaveable(key, selectedTabIndex, saver = LazyListState.Saver) { LazyListState() }
    // These two wrappers let the long-running effect below read the newest flag and callback
    // without restarting.
    val loading by rememberUpdatedState(isLoading)
    val onLoadMore by rememberUpdatedState(loadMore)
    // Once per list size: the end of a list that did not grow asks for no more.
    LaunchedEffect(listState, searchText) {
        // Reset to 0 whenever the effect restarts, on new search text or a new list state, so a
        // list can load again at a size already seen.
        var loadedForSize = 0
        snapshotFlow {
            val info = listState.layoutInfo
            // For an empty list, lastOrNull is null and totalItemsCount - 1 is -1, so the list
            // never counts as at its end.
            val atEnd = info.visibleItemsInfo.lastOrNull()?.index == info.totalItemsCount - 1
            // Yields the item count only while the list is at its end and not loading; a null
            // isLoading counts as not loading. Zero means nothing to do.
            if (atEnd && loading != true) info.totalItemsCount else 0
        }.collect { size ->
            if (size > 0 && size != loadedForSize) {
                // The size is recorded before loading. If the list is still at 20 items after a
                // load, returning to 20 asks for nothing more; only growth to, say, 40 and
                // reaching the end again triggers another load.
                loadedForSize = size
                // Runs inside collect, so the suspend load finishes before the next size is taken.
                // A null loadMore does nothing.
                onLoadMore?.invoke()
            }
        }
    }
    val bars = homeBarsPadding()
    // Only the top inset pads the column. The bottom inset becomes the list's content padding, so
    // rows can scroll behind the bottom bar.
    Column(Modifier.fillMaxSize().padding(top = bars.calculateTopPadding())) {
        OutlinedTextField(
            value = searchText,
            onValueChange = updateSearchText,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            label = { Text(strings.fiendListPagerSearch) },
            singleLine = true,
        )
        // The selected index also picks the scroll state and is passed to onListContent.
        PrimaryTabRow(selectedTabIndex) {
            tabs.forEachIndexed { index, tab ->
                Tab(selectedTabIndex == index, onClick = { onTabSelected(index) }, text = { Text(tab) })
            }
        }
        // Shown while a search or refresh is running.
        if (isLoading == true) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The advanced options and then the header sit above the list in this order and do not
        // scroll with it.
        advancedOptionsContent()
        headerContent()
        // weight 1f gives the list all the height left after the field, tabs, progress bar and
        // extras.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(bottom = bars.calculateBottomPadding()),
        ) {
            onListContent(this, selectedTabIndex)
        }
    }
}

/**
 * Each user becomes a row with the name, the status description or empty text, and a 40 dp icon. A
 * tap passes the user back.
 */
fun renderUserItems(scope: LazyListScope, users: List<IUser>, onClick: (IUser) -> Unit) {
    scope.items(users) { user ->
        ListItem(
            headlineContent = { Text(user.displayName) },
            modifier = Modifier.clickable { onClick(user) },
            supportingContent = { Text(user.statusDescription.orEmpty()) },
            leadingContent = { UserStateIcon(Modifier.size(40.dp), user.icon) },
        )
    }
}

/**
 * Each world becomes a row with its name, its author and a 64 by 48 dp thumbnail clipped to the
 * small shape. A tap passes the world back.
 */
fun renderWorldItems(scope: LazyListScope, worlds: List<WorldData>, onClick: (WorldData) -> Unit) {
    scope.items(worlds) { world ->
        ListItem(
            headlineContent = { Text(world.name) },
            modifier = Modifier.clickable { onClick(world) },
            supportingContent = { Text(world.authorName) },
            leadingContent = {
                AImage(Modifier.size(64.dp, 48.dp).clip(MaterialTheme.shapes.small), world.thumbnailImageUrl, world.name)
            },
        )
    }
}
