/*
 * Lets the user save videos into named favorite folders, browse and search those folders, and play
 * their contents as a queue. FavoriteBadgeButton and FavoriteChipState each hold a flag that opens
 * FavoriteFoldersSheet, which toggles the video's membership per folder through FavoritesStore and
 * can create a folder with FolderNameDialog. FavoritesScreen picks either the selected folder or a
 * search across all folders, converts the items to Video objects and shows them in FeedView with
 * FolderHeader above. Tapping a video or Play/Shuffle goes through playContinuously, which loads
 * the shared Playlist and opens the first video. Folder data lives in the store; each composable
 * keeps only its own dialog and selection flags.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.favorites

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoriteFolder
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.ui.feed.EmptyState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.theme.YouTubeRed
import com.dortevo.smartyoutubetv2.mobile.R

// Replaces the global playlist with the given videos and starts playback from the first queued one.
fun playContinuously(context: Context, videos: List<Video>, startIndex: Int = 0, shuffle: Boolean = false) {
    // The early return also protects the next line, because coerceIn(0, -1) on an empty list would
    // throw for an empty range.
    if (videos.isEmpty()) return
    // Shuffle ignores startIndex and queues every video. Otherwise the queue starts at the clamped
    // index: with 5 videos, startIndex 7 becomes 4 and only the last video is queued, and
    // startIndex -1 becomes 0 so the whole list is queued.
    val queue = if (shuffle) videos.shuffled() else videos.drop(startIndex.coerceIn(0, videos.lastIndex))
    val playlist = Playlist.instance()
    // Clearing before addAll makes the queue replace whatever the playlist held instead of
    // appending to it.
    playlist.clear()
    playlist.addAll(queue)
    val first = queue.first()
    // The first video is made current and flagged fromQueue before it is opened, so both are
    // already set when openVideo sees it.
    playlist.setCurrent(first)
    first.fromQueue = true
    PlaybackPresenter.instance(context).openVideo(first)
}

/**
 * Round translucent overlay button that shows a filled red heart while the video is in any folder
 * and an outlined white heart otherwise. Tapping it opens the folder sheet for this video. Nothing
 * is drawn for a video without a videoId.
 */
@Composable
fun FavoriteBadgeButton(video: Video, modifier: Modifier = Modifier) {
    if (video.videoId == null) return
    val store = FavoritesStore.instance(LocalContext.current)
    var showSheet by remember { mutableStateOf(false) }
    val isFav = store.isFavorite(video.videoId)

    Surface(
        onClick = { showSheet = true },
        shape = CircleShape,
        color = Color.Black.copy(alpha = 0.55f),
        modifier = modifier
            .padding(6.dp)
            .size(36.dp)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = if (isFav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = stringResource(R.string.mobile_save_to_favorites),
                tint = if (isFav) YouTubeRed else Color.White,
                modifier = Modifier.size(20.dp)
            )
        }
    }

    // The sheet is composed next to the Surface, not inside it, and its dismissal clears the flag
    // that opened it.
    if (showSheet) FavoriteFoldersSheet(video = video, onDismiss = { showSheet = false })
}

/**
 * Gives callers the favorite state and an opener lambda so they can draw their own chip, while the
 * sheet itself is composed here. The returned lambda only sets the flag, and the sheet appears
 * only while video is non-null. A null video is passed to isFavorite as its null videoId.
 */
@Composable
fun FavoriteChipState(video: Video?): Pair<Boolean, () -> Unit> {
    val store = FavoritesStore.instance(LocalContext.current)
    var showSheet by remember { mutableStateOf(false) }

    if (showSheet && video != null) FavoriteFoldersSheet(video = video, onDismiss = { showSheet = false })

    return store.isFavorite(video?.videoId) to { showSheet = true }
}

/**
 * Bottom sheet listing every folder with a checkbox for the given video. Each tap toggles
 * membership in the store at once, so OK and dismissal only close the sheet and have nothing to
 * commit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoriteFoldersSheet(video: Video, onDismiss: () -> Unit) {
    val context = LocalContext.current
    val store = FavoritesStore.instance(context)
    var showNewFolder by remember { mutableStateOf(false) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier
            .navigationBarsPadding()
            .padding(bottom = 16.dp)) {
            Text(
                stringResource(R.string.mobile_save_in),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(horizontal = 24.dp)
            )
            // Falls back from titleFull to title, then to an empty line, so the sheet lays out the
            // same when both are missing.
            Text(
                video.titleFull ?: video.title ?: "",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 4.dp, bottom = 8.dp)
            )

            // Membership is looked up per folder by videoId. Only the first folder in store order
            // gets the filled heart icon.
            store.folders.forEachIndexed { index, folder ->
                val selected = store.isInFolder(video.videoId, folder.id)
                // The checkbox and the whole row both call the same toggle, so tapping either
                // place flips membership once.
                ListItem(
                    leadingContent = {
                        Icon(if (index == 0) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, null, tint = YouTubeRed)
                    },
                    headlineContent = {
                        Text(folder.name)
                    },
                    supportingContent = {
                        Text(context.resources.getQuantityString(R.plurals.mobile_videos_count, folder.videos.size, folder.videos.size))
                    },
                    trailingContent = {
                        Checkbox(checked = selected, onCheckedChange = { store.toggle(video, folder.id) })
                    },
                    modifier = Modifier.clickable { store.toggle(video, folder.id) },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                TextButton(onClick = { showNewFolder = true }) { Text(stringResource(R.string.mobile_new_folder)) }
                Spacer(Modifier.weight(1f))
                // "Remove everywhere" is offered only while the video is in some folder. It removes
                // the video from every folder and then closes the sheet.
                if (store.isFavorite(video.videoId)) {
                    TextButton(
                        onClick = {
                            store.removeEverywhere(video.videoId)
                            onDismiss()
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error)
                    ) { Text(stringResource(R.string.mobile_remove_everywhere)) }
                }
                Button(onClick = onDismiss) { Text(stringResource(R.string.mobile_ok)) }
            }
        }
    }

    // The name dialog is composed outside the sheet. Confirming creates the folder, adds this
    // video to it through toggle, and reports the folder name the store returned.
    if (showNewFolder) {
        FolderNameDialog(
            title = stringResource(R.string.mobile_new_folder),
            initial = "",
            onDismiss = { showNewFolder = false },
            onConfirm = { name ->
                val folder = store.createFolder(name)
                store.toggle(video, folder.id)
                MessageHelpers.showMessage(context, context.getString(R.string.mobile_saved_in, folder.name))
                showNewFolder = false
            }
        )
    }
}

/**
 * Asks for a folder name. rememberSaveable keeps the typed text across configuration changes, so
 * initial is used only when the dialog first appears. Save stays disabled while the text is empty
 * or only whitespace, and the text is passed on untrimmed.
 */
@Composable
private fun FolderNameDialog(title: String, initial: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    var name by rememberSaveable { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(stringResource(R.string.mobile_name)) }, singleLine = true) },
        confirmButton = { TextButton(enabled = name.isNotBlank(), onClick = { onConfirm(name) }) { Text(stringResource(R.string.mobile_save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.mobile_cancel)) } }
    )
}

/**
 * Shows one folder at a time, or search results from all folders while the query is not blank.
 * Rename, delete and new-folder dialogs are driven by local flags set from the header.
 */
@Composable
fun FavoritesScreen(onLongClick: (Video) -> Unit) {
    val context = LocalContext.current
    val store = FavoritesStore.instance(context)
    // Assumes the store always has at least one folder, since first() throws on an empty list.
    var selectedId by rememberSaveable { mutableStateOf(store.folders.first().id) }
    // If the saved id no longer matches any folder, for example after a deletion, the first folder
    // is shown instead.
    val folder = store.folders.firstOrNull { it.id == selectedId } ?: store.folders.first()
    var query by rememberSaveable { mutableStateOf("") }
    val searching = query.isNotBlank()
    // A search spans all folders, with each video listed once
    val visibleItems = if (searching) {
        // Flattens all folders in store order and keeps the first copy of each videoId. A trimmed,
        // case-insensitive match on title, author or secondTitle keeps an item, so the query " cat
        // " matches the title "Cats".
        store.folders.flatMap { it.videos }
            .distinctBy { it.videoId }
            .filter { item ->
                listOfNotNull(item.title, item.author, item.secondTitle).any { it.contains(query.trim(), ignoreCase = true) }
            }
    } else {
        folder.videos
    }
    // Conversion reruns only when the visible list changes, which keeps the FeedState below from
    // being rebuilt on every recomposition.
    val videos = remember(visibleItems) { visibleItems.map { it.toVideo() } }
    var showNewFolder by remember { mutableStateOf(false) }
    var showDelete by remember { mutableStateOf(false) }
    var showRename by remember { mutableStateOf(false) }
    // A fresh FeedState is built whenever the video list changes, and its grid is filled only when
    // there is something to show.
    val feedState = remember(videos) {
        FeedState().apply {
            if (videos.isNotEmpty()) updateGrid(VideoGroup.from(videos))
        }
    }

    // A click plays from the tapped video onward. If its videoId is not found, indexOfFirst gives
    // -1, which playContinuously clamps to 0.
    val actions = VideoActions(
        onClick = { video ->
            val start = videos.indexOfFirst { it.videoId == video.videoId }
            playContinuously(context, videos, start)
        },
        onLongClick = onLongClick,
        { }
    )

    // The same header is used in the empty layout and in FeedView. resultsCount is non-null only
    // while searching, and that switches FolderHeader into results mode.
    val header: @Composable () -> Unit = {
        FolderHeader(
            query = query,
            onQueryChange = { query = it },
            resultsCount = if (searching) videos.size else null,
            folders = store.folders,
            folder = folder,
            onSelect = { selectedId = it.id },
            onNewFolder = { showNewFolder = true },
            onPlay = { playContinuously(context, videos) },
            onShuffle = { playContinuously(context, videos, shuffle = true) },
            onRename = { showRename = true },
            onDelete = { showDelete = true }
        )
    }

    // With nothing to show, the header is still drawn above the empty message so the user can
    // clear the search or switch folders.
    if (visibleItems.isEmpty()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(modifier = Modifier.padding(start = 12.dp, top = 8.dp, end = 12.dp)) { header() }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                EmptyState(
                    text = stringResource(if (searching) R.string.mobile_no_results else R.string.mobile_favorites_empty),
                )
            }
        }
    } else {
        FeedView(
            feed = feedState,
            actions = actions,
            header = header
        )
    }

    // A folder created here becomes the selected folder at once.
    if (showNewFolder) {
        FolderNameDialog(
            title = stringResource(R.string.mobile_new_folder),
            initial = "",
            onDismiss = { showNewFolder = false },
            onConfirm = {
                selectedId = store.createFolder(it).id
                showNewFolder = false
            }
        )
    }
    // The selection is reset only after deleteFolder has run, so first() reads the folder list
    // without the deleted folder.
    if (showDelete) {
        AlertDialog(
            onDismissRequest = { showDelete = false },
            title = { Text(stringResource(R.string.mobile_delete)) },
            text = { Text(stringResource(R.string.mobile_delete_folder_confirm, folder.name)) },
            confirmButton = { TextButton(onClick = { store.deleteFolder(folder.id); selectedId = store.folders.first().id; showDelete = false }) { Text(stringResource(R.string.mobile_delete)) } },
            dismissButton = { TextButton(onClick = { showDelete = false }) { Text(stringResource(R.string.mobile_cancel)) } }
        )
    }
    // The dialog starts with the current name, and the rename targets the folder that was selected
    // when the dialog opened.
    if (showRename) {
        FolderNameDialog(
            title = stringResource(R.string.mobile_rename),
            initial = folder.name,
            onDismiss = { showRename = false },
            onConfirm = {
                store.renameFolder(folder.id, it)
                showRename = false
            }
        )
    }
}

/**
 * Header with the search field, folder chips, the title with its video count, an options menu, and
 * Play/Shuffle buttons. A non-null resultsCount means a search is active: chips and the menu are
 * then hidden and the title reads as results.
 */
@Composable
private fun FolderHeader(
    query: String,
    onQueryChange: (String) -> Unit,
    resultsCount: Int?,
    folders: List<FavoriteFolder>,
    folder: FavoriteFolder,
    onSelect: (FavoriteFolder) -> Unit,
    onNewFolder: () -> Unit,
    onPlay: () -> Unit,
    onShuffle: () -> Unit,
    onRename: () -> Unit,
    onDelete: () -> Unit
) {
    val context = LocalContext.current
    var menu by remember { mutableStateOf(false) }
    val focus = LocalFocusManager.current
    // While searching, the count is the number of results; otherwise it is the size of the
    // selected folder.
    val videoCount = resultsCount ?: folder.videos.size
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            placeholder = { Text(stringResource(R.string.mobile_search_favorites)) },
            leadingIcon = { Icon(Icons.Filled.Search, null) },
            trailingIcon = {
                if (query.isNotEmpty()) {
                    // Clearing the query makes it blank, which ends search mode in
                    // FavoritesScreen.
                    IconButton(onClick = { onQueryChange("") }) {
                        Icon(Icons.Filled.Close, "Clear")
                    }
                }
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focus.clearFocus() }),
            shape = RoundedCornerShape(24.dp),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp)
        )
        // Folder chips appear only outside search, because results already span every folder.
        if (resultsCount == null) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Chips are keyed by folder id, and a chip shows as selected when its folder
                // equals the one passed in.
                items(folders, key = { it.id }) { item ->
                    FilterChip(
                        selected = item == folder,
                        onClick = { onSelect(item) },
                        label = { Text(item.name) }
                    )
                }
                // The new-folder chip always comes after all the folder chips.
                item {
                    AssistChip(
                        onClick = onNewFolder,
                        label = { Text(stringResource(R.string.mobile_new_folder)) },
                        leadingIcon = { Icon(Icons.Filled.Add, null) }
                    )
                }
            }
        }
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = if (resultsCount != null) stringResource(R.string.mobile_results) else folder.name,
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    context.resources.getQuantityString(R.plurals.mobile_videos_count, videoCount, videoCount),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // Rename and delete apply to the selected folder, so the menu is hidden while results
            // are shown.
            if (resultsCount == null) {
                Box {
                    IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, "Options") }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        // Each item closes the menu before calling back, so the menu is not left
                        // open under the dialog that follows.
                        DropdownMenuItem(text = { Text(stringResource(R.string.mobile_rename)) }, onClick = { menu = false; onRename() })
                        DropdownMenuItem(text = { Text(stringResource(R.string.mobile_delete)) }, onClick = { menu = false; onDelete() })
                    }
                }
            }
        }
        // Play and Shuffle are hidden when the count is zero.
        if (videoCount > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.padding(horizontal = 4.dp)
            ) {
                Button(onClick = onPlay, modifier = Modifier.height(40.dp), contentPadding = ButtonDefaults.ButtonWithIconContentPadding) { Text(stringResource(R.string.mobile_play_all)) }
                FilledTonalButton(onClick = onShuffle, modifier = Modifier.height(40.dp), contentPadding = ButtonDefaults.ButtonWithIconContentPadding) { Text(stringResource(R.string.mobile_shuffle)) }
            }
        }
    }
}
