/*
 * Builds a tabbed search list for users and worlds on top of GenericSearchList and decides what
 * each tab's lazy list shows. Clicking a user or world opens its profile screen through the
 * current navigator, tagged with the shared suffix key from the composition local. onListContent
 * picks the items by tab index: user and world rows are drawn here, and model and group rows come
 * from the caller's lambdas.
 */
package io.github.dorrario.vrcm.presentation.compoments

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import io.github.dorrario.vrcm.network.api.attributes.IUser
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.extensions.getCurrentNavigator
import io.github.dorrario.vrcm.presentation.screens.user.UserProfileScreen
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo
import io.github.dorrario.vrcm.presentation.screens.world.WorldProfileScreen
import io.github.dorrario.vrcm.presentation.screens.world.data.WorldProfileVo
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import kotlinx.coroutines.launch

@Composable
fun StandardSearchList(
    key: String,
    searchText: String,
    updateSearchText: (String) -> Unit,
    selectedTabIndex: Int,
    onTabSelected: (Int) -> Unit,
    isLoading: Boolean? = null,
    loadMore: (suspend () -> Unit)? = null,
    headerContent: @Composable () -> Unit = {},
    advancedOptionsContent: (@Composable (SearchTabType) -> Unit)? = null,
    users: List<IUser> = emptyList(),
    worlds: List<WorldData> = emptyList(),
    modelContent: (androidx.compose.foundation.lazy.LazyListScope.() -> Unit)? = null,
    groupContent: (androidx.compose.foundation.lazy.LazyListScope.() -> Unit)? = null
) {
    // The position in this list is the tab index that onTabSelected and onListContent receive.
    val tabs = listOf(strings.users, strings.worlds)
    val scope = rememberCoroutineScope()
    val currentNavigator = getCurrentNavigator()
    val sharedSuffixKey = LocalSharedSuffixKey.current

    // Remembered with the navigator, scope and suffix key as keys, so the lambda stays the same
    // object across recompositions and onListContent's remember is not rebuilt. A profile is
    // pushed only when the navigator stack holds at most one screen; with two screens, a click
    // does nothing.
    val onUserClick: (IUser) -> Unit = remember(currentNavigator, scope, sharedSuffixKey) {
        { user: IUser ->
            if (currentNavigator.size <= 1) {
                // The coroutine belongs to this composable's scope, so it is cancelled if the
                // composable leaves composition.
                scope.launch {
                    currentNavigator.push(
                        UserProfileScreen(
                            UserProfileVo(user),
                            sharedSuffixKey
                        )
                    )
                }
            }
        }
    }

    // Same guard and key handling as onUserClick, but it opens a world profile.
    val onWorldClick: (WorldData) -> Unit = remember(currentNavigator, scope, sharedSuffixKey) {
        { world: WorldData ->
            if (currentNavigator.size <= 1) {
                scope.launch {
                    currentNavigator.push(
                        WorldProfileScreen(
                            WorldProfileVo(world),
                            sharedSuffixKey = sharedSuffixKey
                        )
                    )
                }
            }
        }
    }

    // The tab type handed to advancedOptionsContent below.
    val selectedTabType = SearchTabType.fromIndex(selectedTabIndex)

    val onListContent: (androidx.compose.foundation.lazy.LazyListScope, Int) -> Unit =
        remember(users, onUserClick, worlds, onWorldClick, modelContent, groupContent) {
            { lazyScope, tabIndex ->
                when (tabIndex) {
                    SearchTabType.USER.index -> renderUserItems(lazyScope, users, onUserClick)
                    SearchTabType.WORLD.index -> renderWorldItems(lazyScope, worlds, onWorldClick)
                    SearchTabType.MODEL.index -> modelContent?.invoke(lazyScope)
                    SearchTabType.GROUP.index -> groupContent?.invoke(lazyScope)
                }
            }
        }

    // Every argument is passed on unchanged except advancedOptionsContent, which is wrapped so it
    // gets the selected tab type and draws nothing when null.
    GenericSearchList(
        key = key,
        searchText = searchText,
        updateSearchText = updateSearchText,
        tabs = tabs,
        selectedTabIndex = selectedTabIndex,
        onTabSelected = onTabSelected,
        isLoading = isLoading,
        loadMore = loadMore,
        headerContent = headerContent,
        advancedOptionsContent = { advancedOptionsContent?.invoke(selectedTabType) },
        onListContent = onListContent
    )
}
