/*
 * Defines the search tab of the home pager: it gives the tab's title, icon and position, and its
 * Content shows a searchable list of users and worlds. That list is driven by a screen model
 * obtained through Koin. The screen model's flows (query text, tab type, results, loading flag,
 * world options) are collected as Compose state. Text edits, tab changes and option edits go back
 * to the model, which then publishes new values. An effect re-runs the search each time the query
 * text or the tab changes.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter

import cafe.adriel.voyager.koin.koinScreenModel

import io.github.dorrario.vrcm.presentation.compoments.AdvancedOptionsPanel
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import io.github.dorrario.vrcm.presentation.compoments.StandardSearchList
import io.github.dorrario.vrcm.presentation.screens.home.compoments.WorldSearchOptionsUI
import io.github.dorrario.vrcm.presentation.settings.locale.getStrings
import io.github.dorrario.vrcm.presentation.supports.AppIcons
import io.github.dorrario.vrcm.presentation.supports.Pager

import kotlinx.coroutines.launch

object SearchListPager : Pager {
    /**
     * Returns the default key from the Pager interface unchanged.
     */
    override val key: String
        get() = super.key
    override val title: String
        @Composable
        get() = getStrings().fiendListPagerSearch
    override val icon: Painter
        @Composable
        get() = rememberVectorPainter(AppIcons.personSearch)
    override val index: Int
        get() = 2

    @Composable
    override fun Content() {
        // Voyager scopes this model to the screen, so its state outlives recomposition of this
        // Content.
        val searchListPagerModel = koinScreenModel<SearchListPagerModel>()
        // Click callbacks are not coroutines, so the model calls they trigger are launched in this
        // scope, which is cancelled when Content leaves composition.
        val scope = rememberCoroutineScope()

        val searchType by searchListPagerModel.searchType.collectAsState()
        val searchText by searchListPagerModel.searchText.collectAsState()
        // Kept only in local remembered state, so the panel's open state is not stored in the
        // model and resets when Content leaves composition.
        var showAdvancedOptions by remember { mutableStateOf(false) }
        val userSearchList by searchListPagerModel.userSearchList.collectAsState()
        val worldSearchList by searchListPagerModel.worldSearchList.collectAsState()

        // Re-run the search whenever the query text or the selected tab changes
        LaunchedEffect(searchText, searchType) {
            // Changing either key cancels the running effect coroutine and starts a new one.
            searchListPagerModel.refreshSearchList()
        }

        StandardSearchList(
                key = "GenericSearchPager",
                searchText = searchText,
                updateSearchText = { searchListPagerModel.setSearchText(it) },
                selectedTabIndex = searchType.index,
                onTabSelected = { scope.launch { searchListPagerModel.setSearchType(SearchTabType.fromIndex(it)) } },
                users = userSearchList,
                worlds = worldSearchList,
                isLoading = searchListPagerModel.isLoading.collectAsState().value,
                loadMore = searchListPagerModel::loadMore,
                advancedOptionsContent = { tabType ->
                    if (tabType == SearchTabType.WORLD) {
                        // Collected inside this lambda, so it is only subscribed while the world
                        // tab's options are shown.
                        val worldSearchOptions by searchListPagerModel.worldSearchOptions.collectAsState()
                        // Other tabs get no advanced options content.
                        AdvancedOptionsPanel(
                            title = getStrings().worldSearchAdvancedOptions,
                            isVisible = showAdvancedOptions,
                            onToggle = { showAdvancedOptions = !showAdvancedOptions },
                            content = {
                                WorldSearchOptionsUI(
                                    options = worldSearchOptions,
                                    onOptionsChange = { newOptions ->
                                        scope.launch { searchListPagerModel.updateWorldSearchOptions(newOptions) }
                                    }
                                )
                            }
                        )
                    }
                }
        )
    }
}
