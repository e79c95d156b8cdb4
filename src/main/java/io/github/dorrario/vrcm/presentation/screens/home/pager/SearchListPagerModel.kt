/*
 * Holds the search page's state as read-only StateFlows: the tab, the search text, the user and
 * world result lists, the world options and a loading flag. refreshSearchList and loadMore share
 * one private search that reads the current tab and text and either replaces or extends that tab's
 * list. The next page's offset is the list's current size. A mutex runs searches one at a time, so
 * an append always sees the list the previous search left. Setting the text or the tab only stores
 * it, and the caller must call refreshSearchList to search.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.api.users.data.SearchUserData
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The search page: users or worlds matching the search text, page by page.
 */
class SearchListPagerModel(
    private val usersApi: UsersApi,
    private val worldsApi: WorldsApi,
) : ScreenModel {
    /**
     * Each private MutableStateFlow is exposed through asStateFlow, so only this model writes the
     * values.
     */
    private val _searchType = MutableStateFlow(SearchTabType.USER)
    val searchType: StateFlow<SearchTabType> = _searchType.asStateFlow()

    private val _searchText = MutableStateFlow("")
    val searchText: StateFlow<String> = _searchText.asStateFlow()

    private val _userSearchList = MutableStateFlow<List<SearchUserData>>(emptyList())
    val userSearchList: StateFlow<List<SearchUserData>> = _userSearchList.asStateFlow()

    private val _worldSearchList = MutableStateFlow<List<WorldData>>(emptyList())
    val worldSearchList: StateFlow<List<WorldData>> = _worldSearchList.asStateFlow()

    private val _worldSearchOptions = MutableStateFlow(WorldSearchOptions())
    val worldSearchOptions: StateFlow<WorldSearchOptions> = _worldSearchOptions.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * This mutex serialises the work inside search. Without it, two loadMore calls could read the
     * same size and fetch the same page twice.
     */
    private val mutex = Mutex()

    /**
     * Replaces the current tab's list with the first page of results.
     */
    suspend fun refreshSearchList() = search(append = false)

    /**
     * Appends the current tab's next page (offset = the list's size).
     */
    suspend fun loadMore() = search(append = true)

    /**
     * A call made while another search runs suspends here until that search finishes.
     */
    private suspend fun search(append: Boolean) = mutex.withLock {
        // isLoading is raised inside the lock. A queued search sets it back to true after the
        // previous one clears it.
        _isLoading.value = true
        runCatching {
            // The text is read once at the start, so typing during the request does not change the
            // query being sent.
            val text = searchText.value
            if (searchType.value == SearchTabType.WORLD) {
                val options = worldSearchOptions.value
                // The offset is the list's current size, or 0 for a refresh. Example: 20 worlds
                // loaded and count 20 gives an offset of 20 for the next page.
                val offset = if (append) _worldSearchList.value.size else 0
                // takeIf turns false into null, so the flag is passed as true or null, never
                // false.
                val page = worldsApi.searchWorld(
                    text, options.featuredOnly.takeIf { it }, options.sort, options.order, options.count, offset
                )
                // An append concatenates the new page as it came back, with no de-duplication.
                _worldSearchList.value = if (append) _worldSearchList.value + page else page
            } else {
                val offset = if (append) _userSearchList.value.size else 0
                // Only the text and offset are passed; the page size is left to searchUser's
                // default.
                val page = usersApi.searchUser(text, offset = offset)
                _userSearchList.value = if (append) _userSearchList.value + page else page
            }
        }.onFailure {
            // Failures leave the list unchanged. Cancellation is not toasted.
            if (it !is CancellationException) SharedFlowCentre.toastError(it)
        }
        // This line runs after success and failure alike, still inside the lock.
        _isLoading.value = false
    }

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    suspend fun setSearchType(type: SearchTabType) {
        _searchType.value = type
    }

    /**
     * The new options are stored before the refresh so that search reads them. Results restart at
     * offset 0 with those options.
     */
    suspend fun updateWorldSearchOptions(options: WorldSearchOptions) {
        _worldSearchOptions.value = options
        refreshSearchList()
    }
}
