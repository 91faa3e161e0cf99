/*
 * Renders the watch page under the player: a header with the title, a channel row, a subscribe
 * button and a sideways-scrolling strip of action chips, then an optional chat entry, secondary
 * suggestion shelves and the main suggestions list, plus a separate strip of suggestions over
 * fullscreen video. Content comes from PlayerUiState. Header taps go to
 * PlaybackPresenter.onButtonClicked with a button id and that button's current state from
 * buttonState, while suggestion items receive VideoActions. Both WatchDetails and
 * FullscreenSuggestions pick the suggestions row with the most items. Remembered local state only
 * tracks whether the group sheet is open, whether download options are loading, and the loaded
 * options.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Comment
import androidx.compose.material.icons.automirrored.outlined.PlaylistAdd
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.ThumbDown as FilledThumbDown
import androidx.compose.material.icons.filled.ThumbUp as FilledThumbUp
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.PictureInPictureAlt
import androidx.compose.material.icons.outlined.Repeat
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Speed
import androidx.compose.material.icons.outlined.ThumbDown
import androidx.compose.material.icons.outlined.ThumbUp
import androidx.compose.material3.Button
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.download.Downloads
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddToGroupSheet
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.ChannelGroupButton
import com.dortevo.smartyoutubetv2.mobile.ui.components.LimitFontScale
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.DownloadOptionsSheet
import com.dortevo.smartyoutubetv2.mobile.ui.favorites.FavoriteChipState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

import kotlinx.coroutines.delay

@Composable
fun WatchDetails(state: PlayerUiState, presenter: PlaybackPresenter, actions: VideoActions) {
    // The main row is the suggestions row with the most items, together with the rows sharing its
    // title. Every other row is shown as a shelf below the header and chat.
    val rows = state.suggestions.rows
    // maxByOrNull returns the first row among ties and null when there are no rows. In that case
    // mainRows is empty and the main section is skipped.
    val main = rows.maxByOrNull { it.items.size }
    // Rows join the main section by identity or by an equal title. For example, rows A ("Up next",
    // 5 items), B ("Up next", 3) and C ("Mix", 4) give main = A, mainRows = [A, B] and otherRows =
    // [C]. When main has a null title, every other row with a null title joins as well.
    val mainRows = rows.filter { main != null && (it === main || it.title == main.title) }
    // The `in` check uses equality, not identity, so a row equal to one already in mainRows is
    // also left out of the shelves.
    val otherRows = rows.filter { it !in mainRows }
    // Read once here so the header key below tracks the same revision as the rest of this
    // composition.
    val revision = state.revision

    // Entries appear in this order: header, optional chat, shelves, main title, main items,
    // trailing spacer.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp),
    ) {
        // The header is rebuilt whenever the state revision changes.
        item(contentType = "header") { key(revision) { VideoHeader(state, presenter) } }
        // The chat entry appears only while the state holds a chat receiver.
        state.chatReceiver?.let { receiver -> item(contentType = "chat") { WatchDetailsChatItem(receiver) } }
        // Shelves get keys built from the row id, so each keeps its own scroll position when rows
        // are added or reordered. The other entries are tracked by position.
        otherRows.forEach { row ->
            item(key = "shelf${row.id}", contentType = "shelf") { SuggestionShelf(row, actions) }
        }
        // The title is rendered for the first largest row only, even when same-titled rows follow
        // it.
        main?.let {
            item(contentType = "title") { RowTitle(it) }
            mainRows.forEach { row ->
                itemsIndexed(row.items) { index, _ ->
                    WatchDetailsItem(index, row.items, row, actions, mainRows)
                }
            }
        }
        item(contentType = "spacer") { Spacer(Modifier.height(16.dp)) }
    }
}

// --- Header: title, channel, action chips ------------------------------------------------------

@Composable
internal fun VideoHeader(state: PlayerUiState, presenter: PlaybackPresenter) {
    // The video may be null, so the title, author and channel parts below all fall back to empty
    // or absent values.
    val video = state.video
    Column(
        modifier = Modifier.padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Tapping the title block triggers the info action.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .clickable { presenter.onButtonClicked(R.id.action_info, state.buttonState(R.id.action_info)) },
        ) {
            // A missing title renders as empty text rather than hiding the line.
            Text(state.title.orEmpty(), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                maxLines = 3, overflow = TextOverflow.Ellipsis)
            // Null and blank subtitles are both skipped, so there is no empty padded line.
            state.subtitle?.takeIf { it.isNotBlank() }?.let {
                Text(it, modifier = Modifier.padding(top = 4.dp), style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Row(modifier = Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The channel block takes the width left beside the buttons.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(24.dp))
                    .clickable { presenter.onButtonClicked(R.id.action_channel, state.buttonState(R.id.action_channel)) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Channel avatar: the video card image carries it for channel-item videos.
                RemoteImage(
                    state.channelIconUrl ?: video?.takeIf { it.isChannel }?.cardImageUrl,
                    modifier = Modifier.size(40.dp).clip(CircleShape),
                    width = 128,
                    height = 128,
                )
                // This gap is kept even when no avatar URL is found.
                Spacer(Modifier.width(12.dp))
                Text(video?.author ?: "", maxLines = 1,
                    overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Medium)
            }
            // Channel group button for the video's channel.
            video?.channelId?.let { channelId ->
                val context = LocalContext.current
                // Group membership is looked up on every recomposition. The button shows as
                // favorite when the channel is in at least one group.
                val favorite = ChannelGroupsStore.instance(context).groupsWith(channelId).isNotEmpty()
                // This flag lives inside the let, so it resets if the channel id becomes null and
                // then returns.
                var showGroups by remember { mutableStateOf(false) }
                ChannelGroupButton(favorite, onClick = { showGroups = true })
                Spacer(Modifier.width(8.dp))
                if (showGroups) {
                    // The trailing lambda clears showGroups, which removes the sheet from
                    // composition.
                    AddToGroupSheet(GroupChannel(channelId, video.author, state.channelIconUrl)) {
                        showGroups = false
                    }
                }
            }
            // Only state 1 counts as subscribed, and any other value shows the filled Subscribe
            // button.
            val subscribed = state.buttonState(R.id.action_subscribe) == 1
            val subscribeLabel = stringResource(if (subscribed) R.string.mobile_subscribed else R.string.mobile_subscribe)
            if (subscribed) {
                // Both branches send the same action and current state. Only the button style and
                // label differ.
                FilledTonalButton(onClick = { presenter.onButtonClicked(R.id.action_subscribe, state.buttonState(R.id.action_subscribe)) }) {
                    Text(subscribeLabel)
                }
            } else {
                // The same id and state are sent as in the subscribed branch.
                Button(onClick = { presenter.onButtonClicked(R.id.action_subscribe, state.buttonState(R.id.action_subscribe)) }) {
                    Text(subscribeLabel)
                }
            }
        }
        // The chips come last, under the channel row.
        ActionChips(state, presenter)
    }
}

@Composable
private fun ActionChips(state: PlayerUiState, presenter: PlaybackPresenter) {
    // Like and dislike pass a second icon, which the loop below shows while that chip's state is
    // 1.
    val actions = listOf(
        PlayerAction(R.id.action_thumbs_up, stringResource(R.string.action_like),
            Icons.Outlined.ThumbUp, Icons.Filled.FilledThumbUp),
        PlayerAction(R.id.action_thumbs_down, stringResource(R.string.action_dislike),
            Icons.Outlined.ThumbDown, Icons.Filled.FilledThumbDown),
        PlayerAction(R.id.action_chat, stringResource(R.string.open_comments),
            Icons.AutoMirrored.Outlined.Comment),
        PlayerAction(R.id.action_share, stringResource(R.string.share_link), Icons.Outlined.Share),
        PlayerAction(R.id.action_playlist_add, stringResource(R.string.dialog_add_to_playlist),
            Icons.AutoMirrored.Outlined.PlaylistAdd),
        PlayerAction(R.id.action_video_speed, stringResource(R.string.video_speed), Icons.Outlined.Speed),
        PlayerAction(R.id.action_repeat, stringResource(R.string.action_repeat_mode), Icons.Outlined.Repeat),
        PlayerAction(R.id.action_pip, stringResource(R.string.action_pip), Icons.Outlined.PictureInPictureAlt),
        PlayerAction(R.id.action_playback_queue, stringResource(R.string.action_playback_queue),
            Icons.AutoMirrored.Outlined.QueueMusic),
    )
    // Destructures the favorite flag and the callback that toggles it for the current video.
    val (favorite, toggleFavorite) = FavoriteChipState(state.video)
    // The chips cap the system font scale at 1.15x.
    LimitFontScale(1.15f) {
        // The horizontal scroll lets the chips run wider than the screen. Its scroll position is
        // remembered across recompositions.
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The favorite chip is icon-only, with an empty label.
            FilterChip(
                selected = favorite,
                onClick = toggleFavorite,
                label = { },
                leadingIcon = {
                    Icon(if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder, null)
                },
                shape = RoundedCornerShape(18.dp),
            )
            // The download and sleep-timer chips sit between the favorite chip and the presenter
            // actions.
            DownloadChip(state.video)
            SleepTimerChip()
            // The button state is read once per composition and captured in the click lambda, so a
            // tap reports the state shown on screen.
            actions.forEach { action ->
                val buttonState = state.buttonState(action.id)
                val selected = buttonState == 1
                FilterChip(
                    selected = selected,
                    onClick = { presenter.onButtonClicked(action.id, buttonState) },
                    label = { Text(action.label) },
                    leadingIcon = {
                        Icon(if (selected) action.activeIcon else action.icon, null)
                    },
                    shape = RoundedCornerShape(18.dp),
                )
            }
        }
    }
}

/**
 * Loads download formats on tap, shows a spinner while they load, then opens an options sheet.
 * Picking an option starts the download with the format info from the same load.
 */
@Composable
private fun DownloadChip(video: Video?) {
    val context = LocalContext.current
    // Held with remember, so it survives recomposition but not removal of the chip.
    var loading by remember { mutableStateOf(false) }
    var options by remember { mutableStateOf<Pair<MediaItemFormatInfo, List<Downloads.Option>>?>(null) }
    // The chip is disabled for videos without an id, for live videos and while a load is running.
    val enabled = video?.videoId != null && !video.isLive && !loading
    FilterChip(
        selected = false,
        onClick = {
            video ?: return@FilterChip
            loading = true
            Downloads.loadOptions(context, video) { info, downloadOptions ->
                loading = false
                // Storing the pair makes `current` non-null below, which opens the sheet.
                options = info to downloadOptions
            }
        },
        label = { },
        enabled = enabled,
        leadingIcon = {
            if (loading) CircularProgressIndicator(modifier = Modifier.size(FilterChipDefaults.IconSize), strokeWidth = 2.dp)
            else Icon(Icons.Outlined.Download, null, modifier = Modifier.size(FilterChipDefaults.IconSize))
        },
        shape = RoundedCornerShape(18.dp),
    )
    // Re-enable the chip if loading the options takes too long.
    LaunchedEffect(loading) {
        // The effect restarts whenever loading changes. If the callback clears loading first, the
        // pending delay is cancelled.
        if (loading) {
            // The timeout is 15 000 ms. A callback that arrives after the timeout still stores
            // options and opens the sheet.
            delay(15_000)
            loading = false
        }
    }
    // Copied into a local val so the null check below smart-casts the delegated state.
    val current = options
    if (current != null && video != null) {
        // Both the download and dismiss paths clear options, which closes the sheet.
        DownloadOptionsSheet(
            options = current.second,
            onDownload = { option ->
                Downloads.download(context, video, current.first, option)
                options = null
            },
            onDismiss = { options = null },
        )
    }
}

// --- Suggestions rows --------------------------------------------------------------------------

@Composable
internal fun SuggestionShelf(row: VideoRowState, actions: VideoActions) {
    // Each shelf is a titled horizontal list placed above the main suggestions.
    Column(modifier = Modifier.padding(top = 8.dp)) {
        // Null and blank titles are skipped, so untitled shelves show only their items.
        row.title?.takeIf { it.isNotBlank() }?.let {
            Text(
                it, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
        // The same list instance is passed to every ShelfItem along with its index.
        val items = row.items
        LazyRow(
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Items have no key, so they are tracked by position within the row.
            itemsIndexed(items) { index, _ -> ShelfItem(index, items, actions, row) }
        }
    }
}

// --- Fullscreen suggestions overlay -------------------------------------------------------------

/** Strip over the fullscreen video showing the suggestions row with the most items. */
@Composable
fun FullscreenSuggestions(
    state: PlayerUiState,
    actions: VideoActions,
    modifier: Modifier,
) {
    // Picks the largest row the same way WatchDetails does, but without merging same-titled rows.
    // With no rows, nothing is drawn.
    val row = state.suggestions.rows.maxByOrNull { it.items.size } ?: return
    val items = row.items
    // The safe-drawing insets keep items out of cutouts and system bars. The extra 72 dp bottom
    // padding lifts the strip further.
    LazyRow(
        modifier = modifier.fillMaxWidth().windowInsetsPadding(WindowInsets.safeDrawing).padding(bottom = 72.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // FullscreenItem(items, actions) is invoked with the item scope and index, and each entry
        // shares one content type.
        items(items.size, contentType = { "video" }) { index -> FullscreenItem(items, actions)(this, index) }
    }
}
