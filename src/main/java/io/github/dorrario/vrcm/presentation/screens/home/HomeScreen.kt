package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel

import dev.chrisbanes.haze.HazeDefaults
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect
import dev.chrisbanes.haze.hazeSource

import io.github.dorrario.vrcm.getAppPlatform
import io.github.dorrario.vrcm.presentation.compoments.LocationDialogContent
import io.github.dorrario.vrcm.presentation.compoments.LocalSharedSuffixKey
import io.github.dorrario.vrcm.presentation.extensions.getCurrentNavigator
import io.github.dorrario.vrcm.presentation.extensions.isSupportBlur
import io.github.dorrario.vrcm.presentation.screens.auth.AuthAnimeScreen
import io.github.dorrario.vrcm.presentation.screens.home.pager.FriendListPager
import io.github.dorrario.vrcm.presentation.screens.home.pager.FriendLocationPager
import io.github.dorrario.vrcm.presentation.screens.home.pager.SearchListPager
import io.github.dorrario.vrcm.presentation.screens.profile.UserProfileScreen
import io.github.dorrario.vrcm.presentation.supports.Pager
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData

import kotlinx.coroutines.launch

object HomeScreen : Screen {

    /**
     * List order is both the page order of the pager and the order of the bottom navigation items,
     * since both use the same index.
     */
    internal val pagerList: List<Pager> = listOf(
        FriendLocationPager,
        FriendListPager,
        SearchListPager
    )

    @Composable
    override fun Content() {
        val currentNavigator = getCurrentNavigator()
        val model: HomeScreenModel = koinScreenModel()

        // 对于不支持模糊的平台提供阴影效果，对于支持模糊效果的平台则去掉阴影
        val isSupportBlur = getAppPlatform().isSupportBlur()
        // hazeState is null exactly when blur is unsupported; the top bar, bottom bar and content
        // all branch on that.
        val hazeState = if (isSupportBlur) remember { HazeState() } else null

        // Page count follows pagerList, and the first page shown is index 0, FriendLocationPager.
        val pagerState = rememberPagerState(0) { pagerList.size }

        // collect never completes, so init() has to run before it, and nothing placed after the
        // collect would ever execute.
        LaunchedEffect(Unit) {
            model.init()
            // 登出时，跳转到登录页
            SharedFlowCentre.logout.collect {
                // Clear the user before leaving so the top bar stops reading the logged-out
                // account.
                model.currentUser = null
                // replaceAll drops the whole back stack, so Back cannot return to the home screen
                // after logout.
                currentNavigator.replaceAll(AuthAnimeScreen(false))
            }
        }

        Scaffold(
            topBar = {
                val currentUser = model.currentUser
                val hasNotifications = remember { derivedStateOf { model.notifications.isNotEmpty() } }
                val sharedSuffixKey = LocalSharedSuffixKey.current
                val dialogContent = LocationDialogContent.current
                val onClickUserIcon: (CurrentUserData) -> Unit = remember(currentNavigator, sharedSuffixKey) {
                    { user -> currentNavigator.push(UserProfileScreen(user, sharedSuffixKey)) }
                }
                val statusVisible = remember { mutableStateOf(true) }
                val onClickShowStatusDialog: (CurrentUserData) -> Unit = remember(dialogContent) {
                    { user -> dialogContent.value = UserStatusDialog(user, statusVisible) }
                }
                LaunchedEffect(Unit) {
                    // Runs once when the top bar enters composition, separate from model.init()
                    // above.
                    model.refreshNotifications()
                }
                Surface(
                    color =  if (hazeState != null) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerLowest,
                    modifier = if (hazeState != null) {
                        Modifier.hazeEffect(
                            state = hazeState, style = HazeDefaults.style(
                                backgroundColor = MaterialTheme.colorScheme.surfaceContainerLowest
                            )
                        )
                    }else{
                        Modifier.shadow(2.dp)
                    }

                ) {
                    HomeTopAppBarContent(
                        model = model,
                        currentUser = currentUser,
                        onClickUserIcon = onClickUserIcon,
                        onClickShowStatusDialog = onClickShowStatusDialog,
                        statusVisible = statusVisible,
                        notificationState = hasNotifications,
                    )
                }
            },
            bottomBar = {
                // 底部导航栏适配平台模糊和阴影效果，另外底部导航栏有胶囊的形状
                val insetsBottomPaddingValue = run {
                    val insets = WindowInsets.systemBars
                    val density = LocalDensity.current
                    // Bottom inset in pixels, with 0 replaced by 12 before converting to dp, then
                    // raised to at least 12.dp. For example, a 48px inset at density 2 gives 24dp,
                    // and no inset at density 2 gives 6dp, which becomes 12dp.
                    max(
                        12.dp, density.run { (insets.getBottom(this).takeIf { it != 0 } ?: 12).toDp() }
                    )
                }
                val scope = rememberCoroutineScope()

                val pagerNavigationItems: @Composable RowScope.() -> Unit = {
                    pagerList.forEachIndexed { index, pager ->
                        NavigationBarItem(
                            selected = pagerState.currentPage == index,
                            onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                            icon = { Icon(imageVector = pager.icon, contentDescription = null) },
                        )
                    }
                }

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            top = 0.dp, start = 28.dp, end = 28.dp,
                            bottom = insetsBottomPaddingValue
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    val shapeModifier = Modifier.height(64.dp)
                    Surface(
                        modifier =  if (hazeState != null) {
                            // Clip before hazeEffect so the blur stays inside the capsule shape
                            // instead of filling the 64dp rectangle.
                            shapeModifier
                                .clip(CircleShape)
                                .hazeEffect(
                                state = hazeState, style = HazeDefaults.style(
                                    backgroundColor = MaterialTheme.colorScheme.surfaceContainerLowest
                                )
                            )
                        }else{
                            shapeModifier.shadow(2.dp, CircleShape)
                        },
                        color = if (hazeState != null) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerLowest,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            pagerNavigationItems()
                        }
                    }
                }
            },
            contentColor = MaterialTheme.colorScheme.primary,
        ) {
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .run {
                        // 支持模糊时作为模糊效果的来源
                        if (isSupportBlur) {
                            // hazeState is created exactly when isSupportBlur is true, so it is
                            // non-null in this branch. Both checks must keep the same condition or
                            // this throws.
                            hazeSource(hazeState!!)
                        } else {
                            this
                        }
                    },
                tonalElevation = 2.dp,
            ) {
                // index ranges over 0 until pagerList.size, matching the page count given to
                // rememberPagerState.
                HorizontalPager(state = pagerState) { index ->
                    pagerList[index].Content()
                }
            }
        }
    }
}
