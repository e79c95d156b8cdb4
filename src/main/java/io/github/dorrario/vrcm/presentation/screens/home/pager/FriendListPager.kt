/*
 * Shows the favorites page of the home pager, a searchable list with a user tab and a world tab.
 * Content gets a FriendListPagerModel from Koin and reads each of its flows as Compose state, so
 * any change in the model redraws the page. Those values go to StandardSearchList, and user
 * actions (typing, switching tabs, loading more, changing group options) are sent back to model
 * methods. A startup effect may load both tabs once, and the advanced-options area shows a
 * GroupOptionsUI built for the active tab.
 */
package io.github.dorrario.vrcm.presentation.screens.home.pager

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.painter.Painter
import cafe.adriel.voyager.koin.koinScreenModel
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.presentation.compoments.SearchTabType
import io.github.dorrario.vrcm.presentation.compoments.StandardSearchList
import io.github.dorrario.vrcm.presentation.screens.home.compoments.GroupOptionsUI
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.presentation.supports.Pager
import org.jetbrains.compose.resources.painterResource
import vrcm.composeapp.generated.resources.Res
import vrcm.composeapp.generated.resources.star

object FriendListPager : Pager {
    override val index: Int = 1
    override val icon: Painter
        /**
         * The getter runs during composition because painterResource needs a composable context,
         * and the title getter below is also used as the list's key.
         */
        @Composable get() = painterResource(Res.drawable.star)
    override val title: String
        @Composable get() = "Favorite"

    @Composable
    override fun Content() {
        //  ---- Injected ----
        val model = koinScreenModel<FriendListPagerModel>()
        //  ---- Composable ----
        val searchText by model.searchText.collectAsState()
        val selectedTabIndex by model.selectedTabIndex.collectAsState()
        // Each tab has its own groups, options, total and list, and the advanced options further
        // down use these flows.
        val friendGroups by model.friendFavoriteGroupsFlow.collectAsState()
        val worldGroups by model.worldFavoriteGroupsFlow.collectAsState()
        val friendOptions by model.friendGroupOptions.collectAsState()
        val worldOptions by model.worldGroupOptions.collectAsState()
        val friendTotal by model.friendTotal.collectAsState()
        val worldTotal by model.worldTotal.collectAsState()
        val friendList by model.friendList.collectAsState()
        val worldList by model.worldList.collectAsState()
        val isRefreshing by model.isRefreshing.collectAsState()
        //  ---- Effect ----
        // 获取数据
        LaunchedEffect(Unit) {
            // With a Unit key this effect runs only once while the page stays composed, and it
            // reads isRefreshing only at that moment. If the value is false at launch, nothing
            // loads here, and a later change does not restart the effect.
            if(isRefreshing) {
                // Both tab indexes are passed in turn so the user and world lists get loaded
                // whichever tab is selected.
                model.refreshCurrentTabCacheData(tabIndex = SearchTabType.USER.index)
                model.refreshCurrentTabCacheData(tabIndex = SearchTabType.WORLD.index)
            }
        }
        
        // Reaching the list's end calls refreshCurrentTabCacheData without a tabIndex, so it uses
        // the model's default rather than reloading both tabs like the startup effect.
        StandardSearchList(
            key = title,
            searchText = searchText,
            updateSearchText = model::setSearchText,
            selectedTabIndex = selectedTabIndex,
            onTabSelected = model::setSelectedTabIndex,
            isLoading = isRefreshing,
            loadMore = { model.refreshCurrentTabCacheData() },
            advancedOptionsContent = { tabType ->
                when (tabType) {
                    // The getter and setter lambdas read and replace only selectedGroup, using a
                    // data-class copy, so GroupOptionsUI changes that one field and passes the new
                    // options to updateFriendGroupOptions.
                    SearchTabType.USER -> {
                        GroupOptionsUI(
                            options = friendOptions,
                            favoriteType = FavoriteType.Friend,
                            favoriteGroups = friendGroups,
                            total = friendTotal,
                            tabValue = strings.friendListPagerAllFriends,
                            onOptionsChange = model::updateFriendGroupOptions,
                            getBaseGroupsGetter = { it.selectedGroup },
                            setBaseGroupsSetter = { options, groups -> options.copy(selectedGroup = groups) }
                        )
                    }

                    // This mirrors the user branch but uses world data and
                    // updateWorldGroupOptions. Other tab types show no advanced options.
                    SearchTabType.WORLD -> {
                        GroupOptionsUI(
                            options = worldOptions,
                            favoriteType = FavoriteType.World,
                            favoriteGroups = worldGroups,
                            total = worldTotal,
                            tabValue = strings.friendListPagerAllWorlds,
                            onOptionsChange = model::updateWorldGroupOptions,
                            getBaseGroupsGetter = { it.selectedGroup },
                            setBaseGroupsSetter = { options, groups -> options.copy(selectedGroup = groups) }
                        )
                    }

                    else -> {}
                }
            },
            users = friendList,
            worlds = worldList
        )
    }
}
