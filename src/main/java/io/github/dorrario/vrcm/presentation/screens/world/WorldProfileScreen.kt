package io.github.dorrario.vrcm.presentation.screens.world

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.screenModelScope
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.koin.koinScreenModel
import io.github.dorrario.vrcm.network.api.attributes.AccessType
import io.github.dorrario.vrcm.network.api.attributes.FavoriteType
import io.github.dorrario.vrcm.network.api.attributes.RegionType
import io.github.dorrario.vrcm.network.api.worlds.data.WorldData
import io.github.dorrario.vrcm.presentation.compoments.ABottomSheet
import io.github.dorrario.vrcm.presentation.compoments.AImage
import io.github.dorrario.vrcm.presentation.compoments.TextLabel
import io.github.dorrario.vrcm.presentation.extensions.simpleFormat
import io.github.dorrario.vrcm.presentation.screens.world.components.FavoriteGroupListContent
import io.github.dorrario.vrcm.presentation.screens.world.components.FavoriteGroupLoader
import io.github.dorrario.vrcm.presentation.screens.world.components.FavoriteGroupSelectionHandler
import io.github.dorrario.vrcm.presentation.screens.world.components.RemoveLabel
import io.github.dorrario.vrcm.presentation.screens.world.components.hideSheet
import io.github.dorrario.vrcm.presentation.screens.world.data.InstanceVo
import io.github.dorrario.vrcm.presentation.screens.world.data.WorldProfileVo
import io.github.dorrario.vrcm.presentation.settings.locale.LocaleStrings
import io.github.dorrario.vrcm.presentation.settings.locale.strings
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

/**
 * A world's profile: image, name, info cards, description, author tags and instances, with
 * buttons to create an instance and to favorite the world.
 */
class WorldProfileScreen(
    private val vo: WorldProfileVo,
    private val sharedSuffixKey: String,
) : Screen {
    override val key: ScreenKey = "WorldProfile:${vo.worldId}$sharedSuffixKey"

    @Composable
    override fun Content() {
        val model: WorldProfileScreenModel = koinScreenModel()
        val strings = strings
        var showCreateDialog by remember { mutableStateOf(false) }
        var showFavoriteSheet by remember { mutableStateOf(false) }
        LaunchedEffect(vo.worldId) { model.load(vo.worldId) }
        val world = model.world

        Column(
            Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)
                .verticalScroll(rememberScrollState()).navigationBarsPadding()
        ) {
            AImage(Modifier.fillMaxWidth().height(180.dp), world?.imageUrl ?: vo.imageUrl, vo.worldName)
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                remember(vo) { WorldNameTitle(vo) }()
                Text("${strings.worldAuthor}: ${world?.authorName.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
                if (world != null) WorldInfo(world, strings)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button({ showCreateDialog = true }) { Text(strings.instanceCreate) }
                    OutlinedButton({ showFavoriteSheet = true }) { Text(strings.favoriteWorld) }
                }
                val listState = rememberLazyListState()
                val layoutInfo = remember { derivedStateOf { listState.layoutInfo } }
                val stackedCardItem = StackedCardItem(model.instances, layoutInfo, model.instances)
                LazyColumn(
                    Modifier.heightIn(max = 480.dp),
                    listState,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(
                        model.instances.size,
                        key = IndexedItemKey({ _, item -> (item as InstanceVo).location }, model.instances),
                        contentType = IndexedItemPlaceholder(model.instances)
                    ) { stackedCardItem(this, it) }
                }
            }
        }

        if (showCreateDialog) CreateInstanceDialog(strings, { showCreateDialog = false }) { accessType, region, queue ->
            showCreateDialog = false
            model.screenModelScope.launch { model.createInstance(vo.worldId, accessType, region, queue, strings) }
        }
        FavoriteSheet(model, vo.worldId, strings, showFavoriteSheet) { showFavoriteSheet = false }
    }
}

@Composable
private fun WorldInfo(world: WorldData, strings: LocaleStrings) {
    val unknown = strings.worldProfileUnknown
    val date = { text: String -> runCatching { LocalDate.parse(text.substringBefore('T')).simpleFormat }.getOrDefault(unknown) }
    val cards = listOf(
        Triple(Icons.Filled.Person, strings.worldProfileCapacity, "${world.capacity}"),
        Triple(Icons.Filled.Face, strings.worldProfileOccupants, world.occupants?.toString() ?: unknown),
        Triple(Icons.Filled.Place, strings.worldProfileVisits, "${world.visits}"),
        Triple(Icons.Filled.Favorite, strings.worldProfileFavorites, "${world.favorites}"),
        Triple(Icons.Filled.Star, strings.worldProfileHeat, "${world.heat}"),
        Triple(Icons.Filled.ThumbUp, strings.worldProfilePopularity, "${world.popularity}"),
        Triple(Icons.Filled.Info, strings.worldProfileVersion, "${world.version}"),
        Triple(Icons.Filled.DateRange, strings.worldProfilePublicationDate, date(world.publicationDate)),
        Triple(Icons.Filled.Refresh, strings.worldProfileUpdatedDate, date(world.updatedAt)),
        Triple(Icons.Filled.Build, strings.worldProfileLabsPublicationDate, date(world.labsPublicationDate)),
    )
    BoxWithConstraints {
        // Three cards a row, two rows a page.
        val itemSize = ((maxWidth - 16.dp) / 3).value.toLong()
        val page = remember(cards, itemSize) { InfoAreaPage(6, cards, 3, itemSize) }
        // Called through its class: as a function value it lacks the Composable calling convention.
        HorizontalPager(rememberPagerState { (cards.size + 5) / 6 }, Modifier.height(124.dp)) { page(this, it) }
    }
    Text(strings.worldProfileDescription, style = MaterialTheme.typography.titleSmall)
    Text(world.description.ifEmpty { unknown }, style = MaterialTheme.typography.bodyMedium)
    Text(strings.worldProfileAuthorTags, style = MaterialTheme.typography.titleSmall)
    val tags = world.tags.filter { it.startsWith("author_tag_") }.map { it.removePrefix("author_tag_") }
    if (tags.isEmpty()) Text(unknown, style = MaterialTheme.typography.bodyMedium)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        tags.forEach { TextLabel(it, MaterialTheme.colorScheme.secondaryContainer) }
    }
}

@Composable
private fun CreateInstanceDialog(
    strings: LocaleStrings,
    onDismiss: () -> Unit,
    onConfirm: (AccessType, RegionType, Boolean) -> Unit,
) {
    var accessType by remember { mutableStateOf(AccessType.Public) }
    var region by remember { mutableStateOf(RegionType.Us) }
    var queueEnabled by remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton({ onConfirm(accessType, region, queueEnabled) }) { Text(strings.confirm) } },
        dismissButton = { TextButton(onDismiss) { Text(strings.cancel) } },
        title = { Text(strings.instanceCreate) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(strings.instanceAccessType, style = MaterialTheme.typography.titleSmall)
                // Group types need a group, which this dialog does not choose.
                ChoiceChips(AccessType.entries.filter { !it.name.startsWith("Group") }, accessType, { it.name }) { accessType = it }
                Text(strings.instanceRegion, style = MaterialTheme.typography.titleSmall)
                ChoiceChips(RegionType.entries - RegionType.Unknown, region, { it.name.uppercase() }) { region = it }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(strings.instanceEnableQueue, Modifier.weight(1f))
                    Switch(queueEnabled, { queueEnabled = it })
                }
            }
        }
    )
}

@Composable
private fun <T> ChoiceChips(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        options.forEach { FilterChip(it == selected, { onSelect(it) }, { Text(label(it)) }) }
    }
}

/**
 * The world favorite groups: a tap adds the world to a group, or moves it there when it is in
 * another one; the remove row takes it out.
 */
@Composable
private fun FavoriteSheet(
    model: WorldProfileScreenModel,
    worldId: String,
    strings: LocaleStrings,
    visible: Boolean,
    onDismiss: () -> Unit,
) {
    val favoriteService = model.favoriteService
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    val isChanging = remember { mutableStateOf(false) }
    val favoritesByGroup = favoriteService.favoritesByGroupFlow(FavoriteType.World).collectAsState()
    ABottomSheet(visible, sheetState, onDismiss) {
        LaunchedEffect(Unit) { FavoriteGroupLoader(favoriteService, FavoriteType.World)() }
        val currentGroupName = favoritesByGroup.value.let {
            favoriteService.findFavorite(FavoriteType.World, worldId)?.tags?.firstOrNull().orEmpty()
        }
        // Runs the action, then hides the sheet.
        val thenHide = { action: suspend () -> Unit ->
            scope.launch { action(); hideSheet(sheetState) }.invokeOnCompletion { onDismiss() }
        }
        val onClickGroupItem: (String) -> DisposableHandle = if (currentGroupName.isEmpty()) {
            { group -> thenHide { model.addFavorite(worldId, group, strings) } }
        } else FavoriteGroupSelectionHandler(
            scope, isChanging, model.authService, favoriteService, currentGroupName, strings, worldId,
            FavoriteType.World, { result: Result<String> -> model.onFavoriteMoved(result, strings) }, sheetState, onDismiss
        )
        Text(strings.favoriteSelectGroupTitle, Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        FavoriteGroupListContent(favoritesByGroup, favoriteService, FavoriteType.World, currentGroupName, onClickGroupItem, isChanging)()
        if (currentGroupName.isNotEmpty()) Row(
            Modifier.fillMaxWidth().clickable { thenHide { model.removeFavorite(worldId, strings) } }.padding(16.dp)
        ) { RemoveLabel(strings) }
    }
}
