package io.github.dorrario.vrcm.presentation.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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

import coil3.compose.AsyncImage

import dev.chrisbanes.haze.HazeDefaults
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeEffect

import io.github.dorrario.vrcm.presentation.compoments.LocalSharedSuffixKey
import io.github.dorrario.vrcm.presentation.compoments.LocationDialogContent
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.extensions.currentNavigator
import io.github.dorrario.vrcm.presentation.extensions.simpleClickable
import io.github.dorrario.vrcm.presentation.screens.home.sheet.SettingsBottomSheet
import io.github.dorrario.vrcm.presentation.supports.Pager

import kotlinx.coroutines.launch

import org.jetbrains.compose.resources.painterResource

@Composable
private fun HomeTopAppBar(screen: Screen, state: HazeState?) {
    // The model is scoped to the given screen, so every call with the same screen shares one
    // instance.
    val screenModel = screen.koinScreenModel<HomeScreenModel>()
    val currentUser = screenModel.currentUser
    val hasNotifications by remember {derivedStateOf {
        // True when badge count plus friend count exceeds the online list size. For example, 0 + 5
        // > 5 is false, but 1 + 5 > 5 lights the badge. The value is recomputed only when a
        // snapshot state read here changes.
        screenModel.currentUserBadge+screenModel.friendMap.size > screenModel.onlineUserList.size
    }}
    val navigator = currentNavigator
    val sharedSuffixKey = LocalSharedSuffixKey.current
    val locationDialogContent = LocationDialogContent.current
    // Keyed on navigator and suffix key so the lambda never captures a stale navigator.
    val onClickUserIcon = remember(navigator,sharedSuffixKey){
        // The String argument is ignored, and every click pushes the same UserScreen with the
        // current suffix key.
        return@remember {_: String?->
            navigator.push(
                SharedScreen(UserScreen, isNavHost = false), uniqueSuffixKey = sharedSuffixKey,
            )
        }
    }
    var showStatusDialog by remember { mutableStateOf(true) }
    // Writing the dialog into the shared LocationDialogContent state is what hands it to the
    // dialog host.
    val onClickShowStatusDialog = remember(locationDialogContent){
        { dialog: SharedDialog ->
            showStatusDialog = true
            locationDialogContent.value = dialog
        }
    }
    val backgroundColor = MaterialTheme.colorScheme.surfaceContainerLowest
    // Keyed on Unit, so this runs once each time the bar enters composition, not on recomposition.
    // The suspend calls run in this order, one after another.
    LaunchedEffect(Unit){
        // Refresh the current user and its notifications
        screenModel.refreshCurrentUser()
        screenModel.getCurrentUserBadge()
        screenModel.getNotifications()
        screenModel.getNotificationsV2()
    }
    Surface(
        modifier = state?.let {
            Modifier
                .hazeEffect(state = it, style = HazeDefaults.style(backgroundColor))
        } ?: Modifier.shadow(2.dp),
        color = if (state != null) Color.Transparent else backgroundColor,
        content = {
            TopAppBar(
                modifier = Modifier,

                navigationIcon = {
                    IconButton(
                        onClick = { onClickUserIcon(null) },
                        content = {
                            AsyncImage(
                                model = currentUser?.icon ?: currentUser?.id,
                                contentDescription = "Current User Icon",
                                modifier = Modifier
                                    .background(MaterialTheme.colorScheme.inversePrimary)
                                    .size(30.dp)
                                    .clip(CircleShape)
                                    .wrapContentWidth()
                                    .wrapContentHeight()
                            )

                        }
                    )
                },
                title = {
                    Row(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(
                            painter = painterResource(MainRes.drawable.user_status),
                            contentDescription = "User Status",
                            modifier = Modifier.clip(CircleShape).size(16.dp).simpleClickable {
                                onClickShowStatusDialog(UserStatusDialog(currentUser))
                            },
                            tint = statusColor(status = currentUser?.status)
                        )
                    }
                },
                actions = {
                    //settings button
                    SettingsActionButton(modifier = Modifier)
                    //notifications button
                    NotificationActionButton (hasNotifications){
                        // The button also calls this lambda when it enters composition, so both
                        // notification fetches run there as well as in the effect above.
                        screenModel.getNotifications()
                        screenModel.getNotificationsV2()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent
                )
            )
        }
    )
}

@Composable
private fun HomeBottomBar(pagerList: List<Pager>, pagerState: PagerState, hazeState: HazeState?) {
    val density = LocalDensity.current
    // Bottom padding: the system bar inset (or 12 when there is none), at least 12.dp
    val sharedModifier = Modifier
        .fillMaxWidth()
        .padding(
            start = 28.dp,
            end = 28.dp,
            bottom = max(
                12.dp,
                with(density) {
                    WindowInsets.systemBars.let {
                        // getBottom returns pixels, so a zero inset is replaced by 12 px, not 12
                        // dp. At density 3, 12 px is 4 dp and max() raises it to 12 dp, while an
                        // inset of 90 px gives 30 dp.
                        it.getBottom(density).takeIf { i ->
                            i != 0
                        }
                            ?: 12
                    }.toDp()
                }
            )
        )
    // The scope is remembered so repeated clicks reuse one scope instead of creating a new one per
    // recomposition.
    val scope = rememberCoroutineScope()
    val backgroundMaterial = MaterialTheme.colorScheme.surfaceContainerLowest
    Box(
        modifier = sharedModifier,
        contentAlignment = Alignment.Center,
        content = {
            Surface(
                modifier = hazeState?.let {
                    // Clipping comes before hazeEffect so the blur is confined to the circular
                    // pill shape.
                    Modifier.height(64.dp)
                        .clip(CircleShape)
                        .hazeEffect(state = it, style = HazeDefaults.style(backgroundMaterial))
                } ?: Modifier.height(64.dp).shadow(2.dp, CircleShape),
                color = if (hazeState != null) Color.Transparent else backgroundMaterial,
                content = {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // The loop index doubles as the page index, so pagerList order must match
                        // the pager's page order.
                        repeat(pagerList.size) { index ->
                            PagerNavigationItem(
                                pager = pagerList[index],
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    scope.launch {
                                        // animateScrollToPage suspends, so it is launched in the
                                        // composition scope, which is cancelled when the bar
                                        // leaves composition.
                                        pagerState.animateScrollToPage(index)
                                    }
                                }
                            )
                        }
                    }
                }
            )
        }
    )
}

/**
 * Every pager passed here must have a non-null icon, or the forced unwrap below throws.
 */
@Composable
private fun RowScope.PagerNavigationItem(
    pager: Pager,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val sharedModifier = Modifier
        .clip(CircleShape)
        .simpleClickable(onClick)

    Box(
        modifier = sharedModifier,
        contentAlignment = Alignment.TopStart,
        content = {
            Icon(
                painter = pager.icon!!,
                contentDescription = pager.title,
                modifier = Modifier.size(40.dp),
                tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    )
}

@Composable
fun SettingsActionButton(
    modifier: Modifier = Modifier
) {
    val showSheet = remember { mutableStateOf(false) }
    // No key is needed because showSheet is the same remembered state object for the life of this
    // composable.
    val onClick = remember {{
        showSheet.value = !showSheet.value
    }}

    IconButton(
        onClick = onClick,
        modifier = modifier,
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = MaterialTheme.colorScheme.tertiary
        ),
        content = {
            Icon(
                painter = painterResource(MainRes.drawable.setting),
                contentDescription = "settings",
                modifier = Modifier.size(24.dp)
            )
        }
    )
    // 显示抽屉
    SettingsBottomSheet(showSheet.value, onDismissRequest = {
        showSheet.value = false
    })
}

@Composable
fun NotificationActionButton(
    hasNotifications: Boolean,
    refreshNotification: () -> Unit,
){
    val locationDialog = LocationDialogContent.current
    val (_, dismiss) = locationDialog
    LaunchedEffect(Unit){
        refreshNotification()
    }
    val onClick = remember(dismiss){
        return@remember {}
    }
    IconButton(
        onClick = onClick,
        colors = IconButtonDefaults.iconButtonColors(
            contentColor = MaterialTheme.colorScheme.tertiary
        ),
        content = {
            Box(
                modifier = Modifier.wrapContentWidth()
                    .wrapContentHeight()
            ){
                Icon(
                    painter = painterResource(MainRes.drawable.info_filled),
                    contentDescription = "info",
                    modifier = Modifier.size(24.dp)
                )
                // The 6 dp dot sits at the icon's top end. The surface-coloured border keeps it
                // visible against the icon.
                if (hasNotifications) Badge(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(6.dp)
                        .offset(x = 2.dp, y = 2.dp)
                        .border(1.dp, MaterialTheme.colorScheme.surface, MaterialTheme.shapes.small),
                    containerColor = MaterialTheme.colorScheme.error
                )
            }
        }
    )
}
