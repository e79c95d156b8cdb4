/*
 * Shows one user's profile screen from a UserProfileVo. The vo's fields are shown first and give
 * way to the fetched UserData once it loads. If that user is in an instance, it also lists the
 * signed-in user's friends found at the same location. The menu sheet waits for the friend status
 * before it opens, then offers the single friendship action that fits it, a raw JSON view, and on
 * the own profile the gallery. Every menu action first passes hideSheet to its helper, then runs
 * its call and reports the result through SharedFlowCentre toasts, a JsonDialog or navigation.
 */
package io.github.dorrario.vrcm.presentation.screens.user

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.github.dorrario.vrcm.core.shared.SharedFlowCentre
import io.github.dorrario.vrcm.core.shared.toastError
import io.github.dorrario.vrcm.getAppPlatform
import io.github.dorrario.vrcm.network.api.friends.FriendsApi
import io.github.dorrario.vrcm.network.api.friends.data.FriendStatusData
import io.github.dorrario.vrcm.network.api.friends.date.FriendData
import io.github.dorrario.vrcm.network.api.notification.NotificationApi
import io.github.dorrario.vrcm.network.api.users.UsersApi
import io.github.dorrario.vrcm.network.api.users.data.UserData
import io.github.dorrario.vrcm.presentation.compoments.ABottomSheet
import io.github.dorrario.vrcm.presentation.compoments.LocationDialogContent
import io.github.dorrario.vrcm.presentation.compoments.ProfileScaffold
import io.github.dorrario.vrcm.presentation.compoments.SharedDialog
import io.github.dorrario.vrcm.presentation.compoments.ToastText
import io.github.dorrario.vrcm.presentation.extensions.openUrl
import io.github.dorrario.vrcm.presentation.extensions.simpleClickable
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryScreen
import io.github.dorrario.vrcm.presentation.screens.home.data.FriendLocation
import io.github.dorrario.vrcm.presentation.screens.home.statusColor
import io.github.dorrario.vrcm.presentation.screens.user.data.UserProfileVo
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import io.github.dorrario.vrcm.service.AuthService
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import org.koin.compose.koinInject

/**
 * A user's profile: banner, icon, status, bio and links, and the signed-in user's friends in
 * the same place; its menu acts on the friendship.
 */
class UserProfileScreen(
    private val vo: UserProfileVo,
    private val sharedSuffixKey: String,
) : Screen {
    /**
     * The suffix makes the same user opened from different places get different screen keys.
     * Example: user "u" with suffix "/a" gives "UserProfile:u/a".
     */
    override val key: ScreenKey = "UserProfile:${vo.userId}$sharedSuffixKey"

    @Composable
    override fun Content() {
        // currentOrThrow requires this screen to run inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val usersApi = koinInject<UsersApi>()
        val friendsApi = koinInject<FriendsApi>()
        // The user stays null until the fetch succeeds. Until then, and on failure, the header
        // shows the vo's own fields.
        var user by remember { mutableStateOf<UserData?>(null) }
        var friends by remember { mutableStateOf<List<State<FriendData>>>(emptyList()) }
        var showMenu by remember { mutableStateOf(false) }
        // Keyed on the user id, so the fetch runs once for this screen and again only if the id
        // changes.
        LaunchedEffect(vo.userId) {
            // A failed fetch is toasted and leaves the user null, and the null location then stops
            // the effect before any friends are loaded.
            val loaded = runCatching { usersApi.fetchUser(vo.userId) }.onFailure(SharedFlowCentre::toastError).getOrNull()
            user = loaded
            // Only an instance is a place to share; the signed-in user's friends there are listed.
            val location = loaded?.location ?: return@LaunchedEffect
            // Any location other than these three is treated as an instance. Example: "private"
            // stops here, so the friends list stays empty.
            if (location in listOf("private", "offline", "traveling")) return@LaunchedEffect
            // A failed friends fetch quietly gives an empty list. The filter keeps friends at
            // exactly the same location and drops the profile's own user.
            friends = runCatching { friendsApi.fetchFriends(false) }.getOrDefault(emptyList())
                .filter { it.location == location && it.id != vo.userId }
                .map { mutableStateOf(it) }
        }
        // The banner only comes from the fetched user. The icon falls back on the vo's icon until
        // that user loads.
        ProfileScaffold(
            profileImageUrl = user?.profilePicOverride,
            iconUrl = user?.icon ?: vo.iconUrl,
            onReturn = { navigator.pop() },
            onMenu = { showMenu = true },
        ) {
            ProfileHeader(user, navigator, friends)
        }
        // The menu's dismissal clears showMenu, which closes the sheet on the next composition.
        ProfileMenu(showMenu, navigator) { showMenu = false }
    }

    @Composable
    private fun ProfileHeader(user: UserData?, navigator: Navigator, friends: List<State<FriendData>>) {
        // The platform is looked up once here for the link rows' openUrl calls.
        val platform = getAppPlatform()
        // The name, status colour and status text each prefer the fetched user and fall back on
        // the vo. The text becomes empty when both are null.
        Text(user?.displayName ?: vo.displayName, style = MaterialTheme.typography.headlineSmall)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // statusColor gives grey for a null or unknown status.
            Box(Modifier.size(10.dp).background(statusColor(user?.status ?: vo.status), CircleShape))
            Text(
                (user?.statusDescription ?: vo.statusDescription).orEmpty(),
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // An empty bio draws nothing rather than an empty text line.
        user?.bio?.takeIf { it.isNotEmpty() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
        // Each link is its own full-width row, and a tap opens that URL through the platform.
        user?.bioLinks?.forEach { url ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { platform.openUrl(url) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                LinksRowIcon(null)
                Text(url, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Friends are only non-empty for an instance location, so this section only appears for a
        // user in an instance.
        if (friends.isNotEmpty()) {
            ProfileFriendsContent(FriendLocation(user?.location.orEmpty(), friends), navigator, sharedSuffixKey, friends)
        }
    }

    /**
     * The menu: the friendship actions that fit its state (none on the own profile), the JSON,
     * and on the own profile the gallery.
     */
    @Composable
    private fun ProfileMenu(visible: Boolean, navigator: Navigator, onDismiss: () -> Unit) {
        val friendsApi = koinInject<FriendsApi>()
        val notificationApi = koinInject<NotificationApi>()
        val usersApi = koinInject<UsersApi>()
        // When there is no current user the comparison is false, so the menu treats the profile as
        // someone else's.
        val isSelf = vo.userId == koinInject<AuthService>().currentUser?.id
        val dialog = LocationDialogContent.current
        val texts = strings
        val scope = rememberCoroutineScope()
        val sheetState = rememberModalBottomSheetState()
        // A null friend status, which covers the own profile and a failed lookup, shows no
        // friendship item.
        var friendStatus by remember { mutableStateOf<FriendStatusData?>(null) }
        // The sheet opens once the friend status is known, so its items are there from the start.
        var ready by remember { mutableStateOf(false) }
        // Each change of visible first hides the sheet, fetches the status only when opening
        // another user's profile, then sets ready to visible. Closing therefore also clears the
        // status.
        LaunchedEffect(visible) {
            ready = false
            friendStatus = if (visible && !isSelf) runCatching { friendsApi.friendStatus(vo.userId) }.getOrNull() else null
            ready = visible
        }
        // sheetState.hide suspends until the hide animation ends, so onDismiss only runs after the
        // sheet is gone.
        val hideSheet: suspend () -> Unit = {
            sheetState.hide()
            onDismiss()
        }
        // Hides the sheet, then runs the friendship call and toasts its result.
        val friendAction: (String, suspend () -> Unit) -> Unit = { done, call ->
            scope.launch {
                // The sheet is dealt with before the network call, so the call's result is toasted
                // with the menu already closed.
                hideSheetForFriendItem(hideSheet)
                runCatching { call() }
                    .onSuccess { SharedFlowCentre.toastText.tryEmit(ToastText.Success(done)) }
                    .onFailure(SharedFlowCentre::toastError)
            }
        }
        // The sheet follows ready rather than visible, which keeps it closed until the friend
        // status lookup above has finished.
        ABottomSheet(visible = ready, state = sheetState, onDismissRequest = onDismiss) {
            // The checks are ordered: isFriend wins over a pending request, and outgoing wins over
            // incoming. The send item shows only when none hold.
            friendStatus?.let { status ->
                when {
                    status.isFriend -> MenuItem(texts.profileDeleteFriend) {
                        friendAction(texts.profileFriendDeleted) { friendsApi.unfriend(vo.userId) }
                    }
                    status.outgoingRequest -> MenuItem(texts.profileCancelFriendRequest) {
                        friendAction(texts.profileFriendRequestCanceled) { friendsApi.cancelFriendRequest(vo.userId) }
                    }
                    status.incomingRequest -> MenuItem(texts.profileAcceptFriendRequest) {
                        friendAction(texts.profileFriendRequestAccepted) {
                            // Accepting needs the notification's id, so the first friendRequest
                            // from this user is looked up. If there is none, first throws, and
                            // friendAction toasts the error.
                            val request = notificationApi.fetchNotifications()
                                .first { it.type == "friendRequest" && it.senderUserId == vo.userId }
                            notificationApi.acceptFriendRequest(request.id)
                        }
                    }
                    else -> MenuItem(texts.profileSendFriendRequest) {
                        friendAction(texts.profileFriendRequestSent) { friendsApi.sendFriendRequest(vo.userId) }
                    }
                }
            }
            // The raw response body is fetched and shown as a JsonDialog through the shared dialog
            // state. A failure is toasted instead.
            MenuItem(texts.profileViewJson) {
                scope.launch {
                    hideSheetForJsonItem(hideSheet)
                    runCatching { usersApi.fetchUserResponse(vo.userId).bodyAsText() }
                        .onSuccess { dialog.value = JsonDialog(it) }
                        .onFailure(SharedFlowCentre::toastError)
                }
            }
            // The gallery item only appears on the own profile. The push happens after the sheet's
            // helper has run.
            if (isSelf) MenuItem(texts.profileViewGallery) {
                scope.launch {
                    hideSheetForGalleryItem(hideSheet)
                    navigator.push(GalleryScreen)
                }
            }
        }
    }
}

/**
 * A full-width clickable text row with large padding, used for every menu entry.
 */
@Composable
private fun MenuItem(text: String, onClick: () -> Unit) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 24.dp, vertical = 16.dp),
        style = MaterialTheme.typography.bodyLarge
    )
}

/**
 * One shared pretty-printing Json instance, created once for every JsonDialog.
 */
private val prettyJson = Json { prettyPrint = true }

/**
 * A user's JSON as the server sent it, indented; a tap closes it.
 */
private class JsonDialog(json: String) : SharedDialog {
    /**
     * The text is parsed and re-encoded with indentation once, when the dialog is built. If the
     * body is not valid JSON, the raw text is shown as it is.
     */
    private val text = runCatching {
        prettyJson.encodeToString(JsonElement.serializer(), Json.parseToJsonElement(json))
    }.getOrDefault(json)

    @Composable
    override fun Content(animatedVisibilityScope: AnimatedVisibilityScope, onDismiss: () -> Unit) {
        // A black scrim at 50% alpha fills the screen and closes the dialog through
        // simpleClickable.
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).simpleClickable(onDismiss),
            contentAlignment = Alignment.Center
        ) {
            Card(Modifier.padding(24.dp)) {
                // The text scrolls vertically, so a long JSON body stays readable inside the card.
                Text(
                    text,
                    modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
