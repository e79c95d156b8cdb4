/*
 * Shows the user's files in tabbed pages, one per file tag, with a tab row and a swipeable pager
 * kept in step by one pager state. Tapping a tab animates the pager, and swiping moves the
 * selected tab. Each page draws its tab's own content and, once that tag has an empty list stored,
 * a centred no-files message on top. The lists come from a flow that all tab models share.
 */
package io.github.dorrario.vrcm.presentation.screens.gallery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.koinScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.github.dorrario.vrcm.network.api.files.data.FileTagType
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryTabPager.Companion.Emoji
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryTabPager.Companion.Gallery
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryTabPager.Companion.Icon
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryTabPager.Companion.Print
import io.github.dorrario.vrcm.presentation.screens.gallery.GalleryTabPager.Companion.Sticker
import io.github.dorrario.vrcm.presentation.screens.auth.NavigateBackIcon
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import kotlinx.coroutines.launch

/**
 * The signed-in user's files in five tabs, one per file tag.
 */
object GalleryScreen : Screen {
    // Tab i shows the tag whose ordinal is i.
    private val tabs: List<GalleryTabPager> = listOf(Gallery, Icon, Emoji, Sticker, Print)

    @Composable
    override fun Content() {
        // This throws when there is no navigator, so the screen must be shown inside a Voyager
        // Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val model = koinScreenModel<GalleryScreenModel>()
        // Maps each tag to its list; a tag with no entry has not finished loading yet.
        val lists by model.fileListFlowByTag.collectAsState()
        // The page count equals the tab count, and each tab's index must match its position in
        // tabs so that clicks and selection line up.
        val pagerState = rememberPagerState { tabs.size }
        val scope = rememberCoroutineScope()
        // Each visit starts from fresh lists.
        remember { GalleryFiles.clear() }
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(strings.galleryTitle) },
                    navigationIcon = { IconButton(onClick = { navigator.pop() }) { NavigateBackIcon() } }
                )
            }
        ) { padding ->
            Column(Modifier.padding(padding)) {
                // The selected tab follows the pager's current page, so swiping also moves the
                // indicator.
                TabRow(selectedTabIndex = pagerState.currentPage) {
                    tabs.forEach { tab ->
                        Tab(
                            selected = pagerState.currentPage == tab.index,
                            onClick = { scope.launch { pagerState.animateScrollToPage(tab.index) } },
                            text = { Text(tab.title) }
                        )
                    }
                }
                // The weight gives the pager all the height left below the tab row.
                HorizontalPager(pagerState, Modifier.weight(1f)) { page ->
                    Box(Modifier.fillMaxSize()) {
                        tabs[page].Content()
                        // A missing entry gives null, not true, so the message stays hidden until
                        // a load stores a list. An empty stored list shows it, including the one
                        // stored after a failed first load.
                        if (lists[FileTagType.entries[page]]?.isEmpty() == true) {
                            Text(
                                strings.galleryNoFilesFormat.format(tabs[page].title),
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    }
                }
            }
        }
    }
}
