/*
 * Shows user-made channel groups: chips to pick a group, a row of the chosen group's channel
 * bubbles, and a feed merged from those channels' uploads. It also provides the dialogs and sheets
 * used to create, rename, delete, import, export and fill groups. ChannelGroupsStore is the state
 * they share: every composable reads groups from it and writes changes straight into it. The
 * screen reloads the store on each resume and keeps the chosen group as a saveable id. Network
 * loads run with RxJava on the io scheduler, deliver on the main thread, and are disposed whenever
 * their effect keys change or the composable leaves.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.FolderShared
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.FolderShared
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.mediaserviceinterfaces.data.MediaItem
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupData
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupFormats
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.feed.EmptyState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedContainer
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The channel groups section: group chips, the selected group's channels and their videos. */
@Composable
fun ChannelGroupsScreen(onLongClick: (Video) -> Unit) {
    // The cast throws unless this screen is composed inside BrowseActivity.
    val activity = LocalContext.current as BrowseActivity
    val store = ChannelGroupsStore.instance(activity)
    // Groups may change elsewhere (add-to-group from the player), so they are re-read on resume.
    LifecycleResumeEffect(store) {
        // The LifecycleResumeEffect block must end by returning a pause-or-dispose result, which
        // ChannelGroupsPauseOrDispose builds from this scope.
        store.reload()
        ChannelGroupsPauseOrDispose(this)
    }
    // Selection is kept as an id rather than an index, so it stays on the same group when groups
    // are added before it, and it survives recreation.
    val selectedId = rememberSaveable(init = SelectedIdStateFactory)
    val groups = store.groups
    // A deleted or never chosen id falls back to the first group.
    val group = groups.firstOrNull { it.id == selectedId.value } ?: groups.firstOrNull()
    // When the fallback is used, selectedId still holds the stale id; only a chip tap or creating
    // a group writes it.
    val groupId = group?.id
    // These dialog flags use plain remember, so unlike the selection they reset when the activity
    // is recreated.
    val showNewGroup = remember { mutableStateOf(false) }
    val showRename = remember { mutableStateOf(false) }
    val showAddChannels = remember { mutableStateOf(false) }

    // The header is built once as a lambda so it can be shown either above the empty state or
    // inside the feed.
    val header: @Composable () -> Unit = {
        GroupsHeader(activity, store, groups, group, selectedId, showNewGroup, showRename, showAddChannels)
    }
    // With no groups, the header still shows, so the user can create or import the first group.
    if (group == null || groupId == null) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp)) { header() }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyState(text = stringResource(R.string.mobile_groups_empty))
            }
        }
    } else {
        GroupBody(store, group, groupId, header, onLongClick)
    }

    if (showNewGroup.value) {
        GroupNameDialog(store, stringResource(R.string.mobile_groups_new), "", null, onDismiss = { showNewGroup.value = false }) {
            // store.create returns the new group's id, so the group just made becomes the selected
            // one.
            selectedId.value = store.create(it)
            showNewGroup.value = false
        }
    }
    if (showRename.value && group != null && groupId != null) {
        // Passing groupId as exceptId keeps the group's own current name from being reported as
        // taken.
        GroupNameDialog(store, stringResource(R.string.mobile_rename), group.title, groupId, onDismiss = { showRename.value = false }) {
            store.rename(groupId, it)
            showRename.value = false
        }
    }
    if (showAddChannels.value && groupId != null) {
        AddChannelsSheet(store, groupId, onDismiss = { showAddChannels.value = false })
    }
}

/**
 * Draws the group chips, the overflow menu and the chosen group's channel bubbles. Every change
 * goes either straight to the store or to the show flags owned by ChannelGroupsScreen.
 */
@Composable
private fun GroupsHeader(
    activity: BrowseActivity,
    store: ChannelGroupsStore,
    groups: List<ChannelGroupData>,
    group: ChannelGroupData?,
    selectedId: MutableState<String?>,
    showNewGroup: MutableState<Boolean>,
    showRename: MutableState<Boolean>,
    showAddChannels: MutableState<Boolean>,
) {
    val menu = remember { mutableStateOf(false) }
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            LazyRow(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips are only built when a group is chosen, which means groups is not empty.
                // Each chip's composable is invoked with the item scope and its index.
                if (group != null) {
                    items(groups.size) { GroupHeaderChipItem(groups, group) { selectedId.value = it.id }(this, it) }
                }
                // The new-group chip is always last, and it is the only chip when there are no
                // groups.
                item {
                    AssistChip(
                        onClick = ShowNewGroupAction(showNewGroup),
                        label = { Text(stringResource(R.string.mobile_groups_new)) },
                        leadingIcon = { Icon(Icons.Filled.Add, null) },
                    )
                }
            }
            Box {
                IconButton(onClick = { menu.value = true }) { Icon(Icons.Filled.MoreVert, stringResource(R.string.mobile_groups_menu)) }
                DropdownMenu(expanded = menu.value, onDismissRequest = { menu.value = false }) {
                    val id = group?.id
                    // Add, rename and delete need a chosen group, while import and export are
                    // always offered.
                    if (id != null) {
                        DropdownMenuItem(text = { Text(stringResource(R.string.mobile_groups_add_channels)) }, onClick = MenuAddChannelsAction({ showAddChannels.value = true }, menu))
                        DropdownMenuItem(text = { Text(stringResource(R.string.mobile_rename)) }, onClick = MenuRenameAction({ showRename.value = true }, menu))
                        // Delete takes effect at once; the screen then falls back to the first
                        // remaining group.
                        DropdownMenuItem(text = { Text(stringResource(R.string.mobile_delete)) }, onClick = MenuDeleteAction({ store.delete(id) }, menu))
                    }
                    DropdownMenuItem(text = { Text(stringResource(R.string.mobile_groups_import)) }, onClick = MenuImportAction(activity, menu))
                    DropdownMenuItem(text = { Text(stringResource(R.string.mobile_groups_export)) }, onClick = MenuExportAction(activity, menu))
                }
            }
        }
        val groupId = group?.id
        if (group != null && groupId != null) {
            val channels = group.channels
            LazyRow(contentPadding = PaddingValues(horizontal = 4.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(
                    count = channels.size,
                    key = ChannelItemKeyLambda(ChannelIdKeySelector, channels),
                    contentType = ChannelItemContentTypeLambda(ChannelItemNoContentType, channels),
                ) {
                    ChannelBubbleItem(
                        channels,
                        onOpenChannel = { ChannelPresenter.instance(context).openChannel(it.toVideo()) },
                        onRemoveChannel = { store.removeChannel(groupId, it.channelId) },
                    )(this, it)
                }
                // The add bubble always ends the row, so a group with no channels still shows a
                // way to add some.
                item { AddBubbleItem { showAddChannels.value = true }(this) }
            }
        }
    }
}

/**
 * Builds a channel entry from the stored fields only; the title fills both title and author, and
 * isChannel marks the Video as a channel.
 */
private fun GroupChannel.toVideo(): Video = Video().also {
    it.channelId = channelId
    it.title = title
    it.author = title
    it.cardImageUrl = iconUrl
    it.isChannel = true
}

/** The newest videos of the group's channels, loaded again when its channels change. */
@Composable
private fun GroupBody(
    store: ChannelGroupsStore,
    group: ChannelGroupData,
    groupId: String,
    header: @Composable () -> Unit,
    onLongClick: (Video) -> Unit,
) {
    val context = LocalContext.current
    // Both holders are keyed by groupId, so switching groups starts from an empty, fresh feed.
    val feed = remember(groupId) { FeedState() }
    val videos = remember(groupId) { mutableStateOf(emptyList<Video>()) }
    // The list is rebuilt on every composition, but DisposableEffect compares keys with equals. A
    // new list holding the same ids therefore does not restart the load.
    val channelIds = group.channels.map { it.channelId }
    DisposableEffect(groupId, channelIds) {
        // The loading flag is set before subscribing, so the container shows loading from the
        // first frame of a new load.
        feed.isLoading = true
        // DisposableEffect needs its block to end with a dispose result, which GroupBodyDispose
        // builds from this subscription.
        GroupBodyDispose(
            groupVideosObserve(group.title, channelIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GroupLoadSuccess(feed, store, groupId, videos), GroupLoadError(feed)),
        )
    }
    val actions = VideoActions(
        onClick = { PlaybackPresenter.instance(context).openVideo(it) },
        onLongClick = onLongClick,
        onScrollEnd = { },
    )
    FeedContainer(isLoading = feed.isLoading, isEmpty = videos.value.isEmpty(), onRefresh = null) {
        FeedView(feed = feed, actions = actions, header = header)
    }
}

/** First page of each channel's uploads, merged newest first; a channel that fails adds nothing. */
private fun groupVideosObserve(title: String, channelIds: List<String>): Observable<MediaGroup> {
    // concatMap fetches one channel at a time, in list order, so the total time grows with the
    // number of channels. toList waits for every channel before emitting once. For example, A with
    // items at 5 and 3, a failing B and C with an item at 4 give 5, 4, 3. An empty id list still
    // emits a feed with no items.
    val content = YouTubeServiceManager.instance().contentService
    return Observable.fromIterable(channelIds)
        .concatMap { id ->
            content.getChannelObserve(id)
                .map { shelves -> shelves.firstOrNull()?.mediaItems.orEmpty() }
                .onErrorReturnItem(emptyList())
        }
        .toList()
        .map<MediaGroup> { pages -> GroupFeed(title, pages.flatten().sortedByDescending { it.publishedMs }) }
        .toObservable()
}

/**
 * Wraps the merged list as a single MediaGroup with no next page key.
 */
private class GroupFeed(private val title: String, private val items: List<MediaItem>) : MediaGroup {
    override fun getType(): Int = -1
    override fun getTitle(): String = title
    override fun getMediaItems(): List<MediaItem> = items
    override fun getNextPageKey(): String? = null
}

@Composable
private fun GroupNameDialog(
    store: ChannelGroupsStore,
    title: String,
    initial: String,
    exceptId: String?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The initial text is used only the first time; later recompositions keep the edited name,
    // including across recreation.
    val name = rememberSaveable { mutableStateOf(initial) }
    // Checked on every recomposition, so the error appears while typing. With a null exceptId, as
    // when creating, the name is compared against every group.
    val taken = store.isNameTaken(name.value, exceptId)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name.value,
                onValueChange = NameDialogTextChangeAction(name),
                label = { Text(stringResource(R.string.mobile_name)) },
                isError = taken,
                supportingText = if (taken) ({ Text(stringResource(R.string.mobile_groups_name_taken)) }) else null,
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(enabled = name.value.isNotBlank() && !taken, onClick = NameDialogConfirmAction(onConfirm, name)) {
                Text(stringResource(R.string.mobile_save))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.mobile_cancel)) } },
    )
}

internal fun getAddChannelsSheetQuery(query: MutableState<String>): String = query.value

internal fun setAddChannelsSheetQuery(query: MutableState<String>, value: String) {
    query.value = value
}

internal fun setAddChannelsSheetSubscriptions(subscriptions: MutableState<List<GroupChannel>>, value: List<GroupChannel>) {
    subscriptions.value = value
}

/** Subscriptions to tick into the group, filtered by the query; a pasted id or URL adds that channel. */
@Composable
private fun AddChannelsSheet(store: ChannelGroupsStore, groupId: String, onDismiss: () -> Unit) {
    // The query is saveable, but the subscription list is not; it is fetched again each time the
    // sheet enters composition.
    val query = rememberSaveable { mutableStateOf("") }
    val subscriptions = remember { mutableStateOf(emptyList<GroupChannel>()) }
    val focus = LocalFocusManager.current
    // The Unit key means one load per opening of the sheet; the subscription is ended when the
    // sheet leaves composition.
    DisposableEffect(Unit) {
        SubscriptionDisposable(
            YouTubeServiceManager.instance().contentService.subscribedChannelsObserve
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ChannelsSubscribeOnNext(subscriptions), ChannelsSubscribeOnError(subscriptions)),
        )
    }
    val all = subscriptions.value
    // The trimmed text drives both paste detection and filtering, while the field itself shows
    // what was typed.
    val text = getAddChannelsSheetQuery(query).trim()
    // Text that parses as a channel id or URL replaces the filtered list with a single pasted
    // entry.
    val pastedId = ChannelGroupFormats.channelIdFromUrl(text)
    // Channels without a title are matched by id. An empty query matches every channel, since
    // every string contains the empty string; for example, "tech" matches "TechLinked" because
    // case is ignored.
    val shown = if (pastedId != null) emptyList() else all.filter {
        (it.title ?: it.channelId).contains(text, ignoreCase = true)
    }
    // Membership is read from the store on each composition, so the checkboxes reflect toggles
    // once the sheet recomposes.
    val members = store.group(groupId)?.channels.orEmpty().map { it.channelId }.toSet()

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp)) {
            Text(
                stringResource(R.string.mobile_groups_add_channels),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
            OutlinedTextField(
                value = getAddChannelsSheetQuery(query),
                onValueChange = SetQueryAction(query),
                placeholder = { Text(stringResource(R.string.mobile_groups_search_channels)) },
                leadingIcon = { Icon(Icons.Filled.Search, null) },
                trailingIcon = { QueryClearButton(query)() },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = ClearFocusOnSearch(focus)),
                shape = RoundedCornerShape(24.dp),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            LazyColumn {
                if (pastedId != null) item { PastedChannelItem(store, groupId, all, pastedId, query)(this) }
                // The checkbox and the whole row run the same toggle, so either one adds or
                // removes the channel.
                items(shown, key = ChannelIdKeySelector) { channel ->
                    ListItem(
                        headlineContent = { Text(channel.title ?: channel.channelId, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        leadingContent = { RemoteImage(url = channel.iconUrl, modifier = Modifier.size(40.dp).clip(CircleShape), width = 160, height = 160) },
                        trailingContent = { Checkbox(checked = channel.channelId in members, onCheckedChange = { ToggleChannelAction(store, groupId, channel)() }) },
                        modifier = Modifier.clickable(onClick = ToggleChannelAction(store, groupId, channel)),
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
                    )
                }
                // The empty message shows only when nothing was pasted and no subscription
                // matched; it is also given the full list.
                if (pastedId == null && shown.isEmpty()) item { EmptyResultText(all)(this) }
            }
        }
    }
}

/** Ticks the channel into groups; a new group made here starts with the channel. */
@Composable
fun AddToGroupSheet(channel: GroupChannel, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val store = ChannelGroupsStore.instance(context)
    val showNewGroup = remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.navigationBarsPadding().padding(bottom = 16.dp)) {
            Text(
                stringResource(R.string.mobile_groups_add_to),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 24.dp),
            )
            Text(
                channel.title ?: channel.channelId,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 4.dp, bottom = 8.dp),
            )
            // weight(1f, fill = false) lets a short list shrink to its content while a long one
            // scrolls and leaves room for the button row.
            LazyColumn(modifier = Modifier.weight(1f, fill = false), content = AddToGroupList(store, channel, context, store.groupsWith(channel.channelId)))
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = ShowNewGroupAction(showNewGroup)) { Text(stringResource(R.string.mobile_groups_new)) }
                Spacer(Modifier.weight(1f))
                Button(onClick = onDismiss) { Text(stringResource(R.string.mobile_ok)) }
            }
        }
    }
    if (showNewGroup.value) {
        GroupNameDialog(store, stringResource(R.string.mobile_groups_new), "", null, onDismiss = { showNewGroup.value = false }) {
            // The new group starts with this channel; the returned id is not used, so no selection
            // changes here.
            store.create(it, listOf(channel))
            showNewGroup.value = false
        }
    }
}

/** Marked while the channel is in some group. */
@Composable
fun ChannelGroupButton(assigned: Boolean, onClick: () -> Unit) {
    // An assigned channel gets the filled icon in the primary color; otherwise it gets the
    // outlined icon in a muted color.
    IconButton(onClick = onClick) {
        Icon(
            if (assigned) Icons.Filled.FolderShared else Icons.Outlined.FolderShared,
            contentDescription = stringResource(R.string.mobile_groups_add_to),
            tint = if (assigned) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
fun AddBubble(onAddChannels: () -> Unit) {
    Bubble(label = stringResource(R.string.mobile_groups_add_channels), onClick = onAddChannels) {
        Icon(Icons.Filled.Add, contentDescription = null)
    }
}

@Composable
fun ChannelBubble(channel: GroupChannel, onClick: () -> Unit, onRemove: () -> Unit) {
    Box {
        Bubble(label = channel.title ?: channel.channelId, onClick = onClick) {
            RemoteImage(url = channel.iconUrl, modifier = Modifier.fillMaxSize(), width = 160, height = 160)
        }
        // The 20dp remove badge overlaps the bubble's top end and takes its own clicks, separate
        // from opening the channel.
        Surface(onClick = onRemove, shape = CircleShape, modifier = Modifier.align(Alignment.TopEnd).size(20.dp)) {
            Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.mobile_groups_remove_channel), modifier = Modifier.padding(2.dp))
        }
    }
}

@Composable
private fun Bubble(label: String, onClick: () -> Unit, image: @Composable () -> Unit) {
    // The fixed 72dp width keeps bubbles even, and long labels are cut to one ellipsized line.
    Column(
        modifier = Modifier.width(72.dp).clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A 56dp circle clips whatever image is passed in, whether a channel icon or the plus
        // sign.
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.size(56.dp)) {
            Box(contentAlignment = Alignment.Center) { image() }
        }
        Text(label, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.Center)
    }
}

@Composable
fun ChannelGroupHeadline(group: ChannelGroupData) {
    Text(group.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * Returns the same toggle action that the add-channels sheet uses on its rows.
 */
fun groupToggle(store: ChannelGroupsStore, id: String, channel: GroupChannel): () -> Unit =
    ToggleChannelAction(store, id, channel)

/** Groups from the store always have an id; the title stands in otherwise. */
fun groupKey(group: ChannelGroupData): Any = group.id ?: group.title

fun ChannelGroupData.groupChipLabel(): @Composable () -> Unit = { Text(title) }
