/*
 * Provides Compose building blocks for the authentication screens: a bottom sheet of saved
 * accounts, an animated container that swaps auth card pages, an icon button, and a titled card
 * with an icon drawn behind its content. AccountBottomSheet keeps its own copy of the account list
 * and changes that copy only after removeAccount reports success. It compares each account with
 * state.userId to decide whether its row can be picked or removed. AuthCard chooses the transition
 * from the page being entered, and callers render each page through its content lambda. The
 * remaining composables hold no state of their own.
 */
package io.github.dorrario.vrcm.presentation.screens.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import io.github.dorrario.vrcm.presentation.animations.fadeSlideHorizontally
import io.github.dorrario.vrcm.presentation.compoments.ABottomSheet
import io.github.dorrario.vrcm.presentation.compoments.TextLabel
import io.github.dorrario.vrcm.presentation.compoments.UserStateIcon
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthCardPage
import io.github.dorrario.vrcm.presentation.screens.auth.data.AuthUIState
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.presentation.supports.AppIcons
import io.github.dorrario.vrcm.service.data.AccountDto

import kotlinx.coroutines.launch

/**
 * 切换已保存账号的底部弹窗
 */
@Composable
internal fun AccountBottomSheet(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    accounts: () -> List<AccountDto>,
    onAccountChange: (AccountDto) -> Unit,
    removeAccount: (String) -> Result<Unit>,
    state: AuthUIState,
){
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState()
    // The list is read from accounts() once, on first composition, because remember has no key;
    // later changes behind accounts() do not appear while the sheet stays composed. It is a
    // snapshot list, so removing from it recomposes the rows.
    val accountList = remember { mutableStateListOf<AccountDto>().also { it.addAll(accounts()) } }
    ABottomSheet(
        visible = visible,
        state = sheetState,
        onDismissRequest = onDismissRequest,
    ) {

        Surface(
            modifier = Modifier.fillMaxWidth().align(Alignment.CenterHorizontally).padding(start = 12.dp, end = 12.dp, bottom = 12.dp),
            shape = MaterialTheme.shapes.large
        ){
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {

                // The row whose userId matches state.userId is the current account: its click is
                // disabled and it shows a label instead of the clear icon, so the current account
                // can be neither reselected nor removed here.
                accountList.forEach { accountDto ->
                    ListItem(
                        headlineContent = {
                            Text(
                                text = accountDto.username,
                                style = MaterialTheme.typography.titleMedium,
                                color = MaterialTheme.colorScheme.primary,
                                textAlign = TextAlign.Center,
                            )
                        },
                        leadingContent = {
                            UserStateIcon(
                                modifier = Modifier.size(60.dp),
                                userIconUrl = accountDto.iconUrl,
                            )
                        },
                        modifier = Modifier.clip(MaterialTheme.shapes.large).clickable(
                            enabled = state.userId != accountDto.userId,
                            onClick = {
                                onAccountChange(accountDto)
                                scope.launch {
                                    // onAccountChange has already run. invokeOnCompletion calls
                                    // onDismissRequest once the hide animation ends, or when the
                                    // job is cancelled, so the caller flips visible only after the
                                    // sheet is hidden.
                                    sheetState.hide()
                                }.invokeOnCompletion {
                                    onDismissRequest()
                                }
                            }
                        ),
                        trailingContent = {
                            if (state.userId == accountDto.userId) {
                                TextLabel(
                                    text = strings.authCurrent,
                                    color = MaterialTheme.colorScheme.secondaryContainer
                                )
                            } else {
                                Icon(
                                    painter = AppIcons.clear,
                                    contentDescription = "ClearIcon",
                                    tint = MaterialTheme.colorScheme.outlineVariant,
                                    modifier = Modifier
                                        .clip(CircleShape)
                                        .clickable {
                                            // On failure the row stays and nothing else happens;
                                            // on success only this local list shrinks, which
                                            // removes the row on the next recomposition.
                                            if ( removeAccount(accountDto.userId).isSuccess) {
                                                accountList.remove(accountDto)
                                            }
                                        }
                                )
                            }
                        }
                    )
                }
            }
        }
    }
}

@Composable
internal fun AuthCard(
    modifier: Modifier = Modifier,
    contentKey : AuthCardPage,
    content: @Composable (AuthCardPage) -> Unit
){
    // The 600 ms delay equals the fade-out duration, so incoming content starts fading in only
    // after the outgoing content has gone. remember keeps the same spec objects across
    // recompositions.
    val fadeInInner = remember { tween<Float>( durationMillis = 600, delayMillis = 600 ) }
    val fadeOutInner = remember { tween<Float>( durationMillis = 600, delayMillis = 0 ) }
    AnimatedContent(
        targetState = contentKey,
        modifier = modifier,
        transitionSpec = {
            when(targetState){
                AuthCardPage.Loading -> fadeIn(animationSpec = fadeInInner) togetherWith fadeOut(animationSpec = fadeOutInner)
                AuthCardPage.Login -> {
                    fadeSlideHorizontally(600, direction = -1)
                }
                AuthCardPage.EmailCode,
                AuthCardPage.TFACode,
                AuthCardPage.TTFACode -> {
                    fadeSlideHorizontally(600)
                }
                AuthCardPage.Authed -> {
                    EnterTransition.None togetherWith fadeOut(animationSpec = fadeOutInner)
                }
            }
        },
        label = "AuthSurfaceChange"
    ) {
        // During a transition this lambda runs for both the outgoing and incoming page, so content
        // must branch on its parameter rather than on contentKey.
        content(it)
    }
}

@Composable
internal fun ReturnIcon(onClick: () -> Unit){
    // The 6 dp start and top padding keep the button off the container's corner.
    IconButton(
        onClick = onClick,
        modifier = Modifier.padding(start = 6.dp, top = 6.dp),
    ) {
        NavigateBackIcon()
    }
}

/**
 * In the default background, the x offset is 20 dp converted to whole pixels, and that pixel count
 * is then used as a dp value. At density 2.0 it becomes 40 dp, and at 1.0 it stays 20 dp. The y
 * offset is a fixed -10 dp, which lifts the icon above the top edge.
 */
@Composable
internal fun NavCard(
    title : String,
    background: @Composable () -> Unit = {
        Icon(
            painter = AppIcons.vrchat,
            contentDescription = "VRChatLogo",
            tint = MaterialTheme.colorScheme.primaryContainer,
            modifier = Modifier.wrapContentSize().offset(
                with(LocalDensity.current){ 20.dp.toPx().toInt() }.dp,
                -(10.dp)
            )
        )
    },
    content: @Composable ColumnScope.() -> Unit
){
    // Box draws background first and the Column after it, so the title and content paint over the
    // icon. Both are aligned to the top start.
    Box (
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ){
        background()
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.SpaceEvenly,
        ) {
            // fillMaxWidth together with TextAlign.Center centers the title across the card, even
            // though the Column aligns its children to Start.
            Text(
                text = title,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.fillMaxWidth()
            )

            // content runs in the Column's scope, so its children share the SpaceEvenly spacing
            // with the title, and that spacing is spread over the full height set by fillMaxSize.
            content()
        }
    }
}
