/*
 * Builds the home screen: a scaffold with a top bar showing the signed-in user, a capsule-shaped
 * bottom bar that switches pages, and a horizontal pager over the pages in pagerList.
 * HomeScreen.Content owns the shared state: the screen model, the pager state and, where blur is
 * supported, one HazeState. It passes these down to the bars and the body. The body Surface
 * registers as the haze source, and each bar draws a haze effect over it, or a shadow when there
 * is no HazeState. On entry the model is initialised and the screen then listens for logout, which
 * clears the user and replaces the navigation stack with the auth screen.
 */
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
import io.github.dorrario.vrcm.presentation.screens.user.UserProfileScreen
import io.github.dorrario.vrcm.presentation.supports.Pager
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.network.api.auth.data.CurrentUserData

import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Badge
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import coil3.compose.AsyncImage
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.extensions.simpleClickable
import io.github.dorrario.vrcm.presentation.screens.home.sheet.SettingsBottomSheet
import org.jetbrains.compose.resources.painterResource
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.draw.alpha
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Column
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo
import vrcm.composeapp.generated.resources.Res as MainRes
import vrcm.composeapp.generated.resources.info_filled
import vrcm.composeapp.generated.resources.setting
import vrcm.composeapp.generated.resources.user_status

/**
 * A singleton Screen, so each navigation to home reuses one instance; per-visit state lives in
 * values remembered inside Content and in the screen model.
 */
object HomeScreen : Screen {

    /**
     * The order fixes page indices: the pager and the bottom bar items both walk this list, so
     * item i always selects page i, and index 0 is the page shown first.
     */
    internal val pagerList: List<Pager> = listOf(
        FriendLocationPager,
        FriendListPager,
        SearchListPager
    )

    @Composable
    override fun Content() {
        val currentNavigator = getCurrentNavigator()
        // Obtained through Voyager's Koin integration, so the model is scoped to this screen
        // rather than recreated on each recomposition.
        val model: HomeScreenModel = koinScreenModel()

        // 对于不支持模糊的平台提供阴影效果，对于支持模糊效果的平台则去掉阴影
        val isSupportBlur = getAppPlatform().isSupportBlur()
        // The nullness of hazeState is what both bars test to choose blur or shadow; hazeSource
        // below unwraps it with !! under the same isSupportBlur check, so the two always agree.
        val hazeState = if (isSupportBlur) remember { HazeState() } else null

        // Starts on page 0; the page count is read from pagerList, which gives 3 pages here.
        val pagerState = rememberPagerState(0) { pagerList.size }

        // Keyed on Unit, so it runs once each time Content enters composition. collect suspends
        // for as long as the composition lasts, so init must come before it, and nothing placed
        // after the collect would run.
        LaunchedEffect(Unit) {
            model.init()
            // 登出时，跳转到登录页
            SharedFlowCentre.logout.collect {
                // Clearing the user first makes the top bar fall back to empty texts and ignore
                // icon clicks until a new user is loaded.
                model.currentUser = null
                // replaceAll discards the back stack, so going back from the auth screen cannot
                // return to home.
                currentNavigator.replaceAll(AuthAnimeScreen(false))
            }
        }

        // In topBar, hasNotifications uses derivedStateOf, so readers recompose only when the list
        // flips between empty and non-empty. statusVisible is shared between the status dialog and
        // the title icon. The click lambdas are remembered against the navigator, suffix key and
        // dialog holder they capture.
        Scaffold(
            topBar = {
                val currentUser = model.currentUser
                val hasNotifications = remember { derivedStateOf { model.notifications.isNotEmpty() } }
                val sharedSuffixKey = LocalSharedSuffixKey.current
                val dialogContent = LocationDialogContent.current
                val onClickUserIcon: (CurrentUserData) -> Unit = remember(currentNavigator, sharedSuffixKey) {
                    { user -> currentNavigator.push(UserProfileScreen(UserProfileVo(user), sharedSuffixKey)) }
                }
                val statusVisible = remember { mutableStateOf(true) }
                val onClickShowStatusDialog: (CurrentUserData) -> Unit = remember(dialogContent) {
                    { user -> dialogContent.value = UserStatusDialog(user, statusVisible) }
                }
                LaunchedEffect(Unit) {
                    // Fetches notifications once when the top bar first enters composition.
                    model.refreshNotifications()
                }
                Surface(
                    color =  if (hazeState != null) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerLowest,
                    modifier = if (hazeState != null) {
                        // With blur, the surface is transparent and the haze effect paints a
                        // blurred, surfaceContainerLowest-tinted copy of the pager content
                        // scrolling behind the bar.
                        Modifier.hazeEffect(
                            state = hazeState, style = HazeDefaults.style(
                                backgroundColor = MaterialTheme.colorScheme.surfaceContainerLowest
                            )
                        )
                    }else{
                        // Without blur, the opaque surface plus a 2.dp shadow separates the bar
                        // from the content.
                        Modifier.shadow(2.dp)
                    }

                ) {
                    // Receives the remembered lambdas and states rather than building them, so
                    // HomeTopAppBarContent stays free of navigation and dialog logic.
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
                    // The inset is in pixels, and a zero inset falls back to 12 pixels before
                    // conversion. At density 2, a 48px inset gives 24.dp, and max keeps 24.dp. A
                    // 0px inset becomes 12px, which is 6.dp, so max raises it to 12.dp.
                    max(
                        12.dp, density.run { (insets.getBottom(this).takeIf { it != 0 } ?: 12).toDp() }
                    )
                }
                val scope = rememberCoroutineScope()

                val pagerNavigationItems: @Composable RowScope.() -> Unit = {
                    pagerList.forEachIndexed { index, pager ->
                        NavigationBarItem(
                            selected = pagerState.currentPage == index,
                            onClick = {
                                // A tap on the page already shown asks it to scroll back to its top.
                                if (pagerState.currentPage == index) SharedFlowCentre.toPagerTop.tryEmit(Unit)
                                else scope.launch { pagerState.animateScrollToPage(index) }
                            },
                            icon = { Icon(painter = pager.icon!!, contentDescription = pager.title) },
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
                    // One height shared by the blur and shadow branches, so the capsule is 64.dp
                    // tall on every platform.
                    val shapeModifier = Modifier.height(64.dp)
                    Surface(
                        modifier =  if (hazeState != null) {
                            // The clip comes before hazeEffect, so the blur is confined to the
                            // capsule outline instead of a rectangle.
                            shapeModifier
                                .clip(CircleShape)
                                .hazeEffect(
                                state = hazeState, style = HazeDefaults.style(
                                    backgroundColor = MaterialTheme.colorScheme.surfaceContainerLowest
                                )
                            )
                        }else{
                            // The shadow is given CircleShape so it follows the rounded capsule
                            // rather than its bounding box.
                            shapeModifier.shadow(2.dp, CircleShape)
                        },
                        color = if (hazeState != null) Color.Transparent else MaterialTheme.colorScheme.surfaceContainerLowest,
                    ) {
                        // SpaceEvenly spreads the three items across the capsule width left after
                        // the 28.dp side padding.
                        Row(
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Invoked inside the Row because NavigationBarItem is a RowScope
                            // extension, which is why the lambda was typed with a RowScope
                            // receiver.
                            pagerNavigationItems()
                        }
                    }
                }
            },
            contentColor = MaterialTheme.colorScheme.primary,
        ) {
            // tonalElevation tints the body slightly, giving the blurred bars a coloured backdrop
            // to sample.
            Surface(
                modifier = Modifier
                    .fillMaxSize()
                    .run {
                        // 支持模糊时作为模糊效果的来源
                        if (isSupportBlur) {
                            // The !! is reached only when isSupportBlur is true, which is exactly
                            // when hazeState was created.
                            hazeSource(hazeState!!)
                        } else {
                            this
                        }
                    },
                tonalElevation = 2.dp,
            ) {
                // Each page index from 0 to pagerList.size - 1 composes the matching Pager's own
                // Content.
                HorizontalPager(state = pagerState) { index ->
                    pagerList[index].Content()
                }
            }
        }
    }
}

/**
 * Stateless rendering of the top app bar: every state and callback comes from the caller. When
 * currentUser is null, the texts render empty, the avatar has no image model, and the avatar and
 * status clicks do nothing because let is skipped. The avatar loads the user's icon, falling back
 * to the user id as the image model.
 */
@Composable
internal fun HomeTopAppBarContent(
    model: HomeScreenModel,
    currentUser: CurrentUserData?,
    onClickUserIcon: (CurrentUserData) -> Unit,
    onClickShowStatusDialog: (CurrentUserData) -> Unit,
    statusVisible: MutableState<Boolean>,
    notificationState: State<Boolean>,
) {
    // Scope tied to this composable; the notification button launches refreshes in it, so they are
    // cancelled if the bar leaves composition.
    val scope = rememberCoroutineScope()
    TopAppBar(
        modifier = Modifier,

        navigationIcon = {
            IconButton(
                onClick = { currentUser?.let(onClickUserIcon) },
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
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Alpha 0 rather than removing the icon keeps its 16.dp slot, so the name and
                // description do not shift while the status dialog is shown.
                Icon(
                    painter = painterResource(MainRes.drawable.user_status),
                    contentDescription = "User Status",
                    // Hidden while the status dialog that grew out of it is open.
                    modifier = Modifier.alpha(if (statusVisible.value) 1f else 0f).clip(CircleShape).size(16.dp).simpleClickable {
                        // With no user loaded this does nothing, so the dialog never opens without
                        // data.
                        currentUser?.let(onClickShowStatusDialog)
                    },
                    tint = statusColor(status = currentUser?.status)
                )
                // orEmpty turns a missing name or description into a blank line instead of the
                // text "null".
                Column(Modifier.padding(start = 8.dp)) {
                    Text(currentUser?.displayName.orEmpty(), style = MaterialTheme.typography.titleMedium)
                    Text(
                        currentUser?.statusDescription.orEmpty(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        },
        actions = {
            //settings button
            SettingsActionButton(modifier = Modifier)
            //notifications button
            NotificationActionButton (notificationState.value){
                // The button also calls this lambda when it enters composition, so the
                // notifications are fetched there as well as in HomeScreen's effect.
                scope.launch { model.refreshNotifications() }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = Color.Transparent
        )
    )
}

/**
 * An alternative bottom bar built from PagerNavigationItem. It uses the same inset rule and the
 * same blur-or-shadow capsule as the inline bar in HomeScreen. A tap always animates to the tapped
 * page, with no scroll-to-top signal for the current one.
 */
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
                        // Same rule as in Content: the bottom inset in pixels, or 12 pixels when
                        // it is zero, converted to dp and then floored at 12.dp.
                        it.getBottom(density).takeIf { i ->
                            i != 0
                        }
                            ?: 12
                    }.toDp()
                }
            )
        )
    val scope = rememberCoroutineScope()
    // Read once, so the haze style and the opaque fallback colour use the same value.
    val backgroundMaterial = MaterialTheme.colorScheme.surfaceContainerLowest
    Box(
        modifier = sharedModifier,
        contentAlignment = Alignment.Center,
        content = {
            Surface(
                modifier = hazeState?.let {
                    // A non-null hazeState selects the clipped, blurred capsule; otherwise the
                    // elvis branch gives a 64.dp capsule with a shaped shadow.
                    Modifier.height(64.dp)
                        .clip(CircleShape)
                        .hazeEffect(state = it, style = HazeDefaults.style(backgroundMaterial))
                } ?: Modifier.height(64.dp).shadow(2.dp, CircleShape),
                color = if (hazeState != null) Color.Transparent else backgroundMaterial,
                content = {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // Index-based, so item i is marked selected exactly when the pager's
                        // current page is i.
                        repeat(pagerList.size) { index ->
                            PagerNavigationItem(
                                pager = pagerList[index],
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    scope.launch {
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
 * Draws one page icon in the bottom bar, tinted primary when selected and onSurfaceVariant
 * otherwise. The clip is applied before simpleClickable, so the click modifier sits inside the
 * circular clip. pager.icon is force-unwrapped, so each Pager given here must supply an icon.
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
    // Per-button state: each SettingsActionButton has its own sheet visibility, starting hidden.
    val showSheet = remember { mutableStateOf(false) }
    // Remembered without keys because it only captures showSheet, which is itself remembered and
    // stable.
    val onClick = remember {{
        showSheet.value = !showSheet.value
    }}

    // The icon button only flips showSheet; the sheet below reads it on every recomposition.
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
    // The composition local holds a MutableState, the same holder Content assigns the status
    // dialog to.
    val locationDialog = LocationDialogContent.current
    // A MutableState's second component is its setter, so showDialog(x) has the same effect as
    // setting value to x.
    val (_, showDialog) = locationDialog
    LaunchedEffect(Unit){
        refreshNotification()
    }
    // Rebuilt only when the setter changes. The dialog receives refreshNotification, so it can
    // trigger the same refresh path.
    val onClick = remember(showDialog){
        return@remember { showDialog(NotificationDialog(refreshNotification)) }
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
                // The badge is a 6.dp error-coloured dot in the icon's top-end corner, shown only
                // while the list is non-empty. Its surface-coloured border keeps it distinct from
                // the icon beneath.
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
