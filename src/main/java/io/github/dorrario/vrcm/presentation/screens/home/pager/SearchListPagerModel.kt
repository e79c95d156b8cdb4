package io.github.dorrario.vrcm.presentation.screens.home.pager

import cafe.adriel.voyager.core.model.ScreenModel
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.api.users.data.SearchUserData
import io.github.dorrario.vrcm.network.api.worlds.WorldsApi
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SearchListPagerModel(
    private val usersApi: UsersApi,
    private val worldsApi: WorldsApi,
) : ScreenModel {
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

    suspend fun refreshSearchList() {
        // issue 8
    }

    fun setSearchText(text: String) {
        _searchText.value = text
    }

    suspend fun setSearchType(type: SearchTabType) {
        _searchType.value = type
    }

    suspend fun updateWorldSearchOptions(options: WorldSearchOptions) {
        _worldSearchOptions.value = options
    }
}
