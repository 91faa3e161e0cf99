/*
 * Renders the downloads list and a floating download indicator, both read from
 * DownloadStore.instance(context).items during composition. DownloadsScreen filters the items by
 * the selected kind tab and splits them by status into an in-progress section and a completed
 * section. It checks on the IO dispatcher whether each completed file still exists, and passes the
 * result to DownloadRow. DownloadRow picks its buttons, menu and progress bar from the item's
 * status and hands actions to Downloads.pause/resume/retry/remove or to the local play/share
 * helpers. statusText builds each row's subtitle, and DownloadIndicator totals bytes across the
 * active items.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.text.format.Formatter
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.DownloadKind
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStatus
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.download.Downloads
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Downloads list: in-progress rows stay on top, completed rows below (with a delete action). */
@Composable
fun DownloadsScreen() {
    val context = LocalContext.current
    val store = DownloadStore.instance(context)
    // rememberSaveable keeps the selected tab across configuration changes and process recreation,
    // and it starts on Filter.ALL.
    var filter by rememberSaveable { mutableStateOf(Filter.ALL) }

    // The tab filter runs before the status split, so both section headers and the empty notice
    // reflect only the current tab.
    val items = store.items.filter { item ->
        when (filter) {
            Filter.ALL -> true
            Filter.VIDEO -> item.kind == DownloadKind.VIDEO
            Filter.AUDIO -> item.kind == DownloadKind.AUDIO
        }
    }
    // Every non-COMPLETED status lands here, including FAILED and PROCESSING, so failed rows stay
    // in the top section.
    val inProgress = items.filter { it.status != DownloadStatus.COMPLETED }
    val completed = items.filter { it.status == DownloadStatus.COMPLETED }

    // Caches file existence per item id across recompositions. An id with no entry reads as false,
    // so a newly completed row renders as missing until the IO check below has stored its result.
    val exists = remember { mutableStateMapOf<Long, Boolean>() }
    // Check the completed files on disk off the main thread.
    LaunchedEffect(completed.map { it.id }) {
        // The effect key is the list of completed ids, so the disk check reruns only when that
        // list changes, not when other item fields change. putAll overwrites earlier entries but
        // never drops entries for ids that have left the list.
        exists.putAll(withContext(Dispatchers.IO) {
            completed.associate { it.id to store.fileExists(it) }
        })
    }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        item { FilterTabs(filter) { filter = it } }
        // The filter tabs are emitted first in every case, so the empty notice appears beneath
        // them when the current tab has no items.
        if (items.isEmpty()) {
            item { EmptyDownloadsNotice() }
        }
        if (inProgress.isNotEmpty()) {
            item { InProgressHeader() }
            // fileExists is hard-coded to false because DownloadRow only consults it for COMPLETED
            // items. Keying rows by id keeps each row's remembered menu state attached to its item
            // when the list reorders.
            items(inProgress, key = { it.id }) { d -> DownloadRow(d, fileExists = false) }
        }
        if (completed.isNotEmpty()) {
            item { CompletedHeader() }
            items(completed, key = { it.id }) { d ->
                DownloadRow(d, fileExists = exists[d.id] ?: false)
            }
        }
        item { FooterNotice() }
    }
}

@Composable
internal fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Draws one download as a thumbnail with a kind badge, a title, a status line, a status-specific
 * action button, a remove button or overflow menu, and, for unfinished states, a progress bar. A
 * completed item counts as playable only when its file was found on disk. Otherwise it is treated
 * as missing and offered a retry instead of play and share.
 */
@Composable
internal fun DownloadRow(item: DownloadItem, fileExists: Boolean) {
    val context = LocalContext.current
    var menuExpanded by remember { mutableStateOf(false) }
    // playable controls three things together: whether the whole row is clickable, which primary
    // button is shown, and which items the overflow menu offers.
    val playable = item.status == DownloadStatus.COMPLETED && fileExists

    Column(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = playable) { play(context, item) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .width(120.dp)
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(8.dp))
            ) {
                // A stored thumbnail takes priority, and Downloads.thumbnailOf(videoId) is used
                // when it is null. The 240×135 request keeps the same 16:9 ratio as the box.
                RemoteImage(
                    item.thumbnail ?: Downloads.thumbnailOf(item.videoId),
                    Modifier.fillMaxSize(),
                    width = 240,
                    height = 135,
                )
                Icon(
                    if (item.kind == DownloadKind.AUDIO) Icons.Outlined.MusicNote else Icons.Outlined.Movie,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(4.dp)
                        .background(Color.Black.copy(alpha = 0.6f), CircleShape)
                        .padding(4.dp)
                        .size(14.dp),
                    tint = Color.White,
                )
            }
            Column(Modifier
                .weight(1f)
                .padding(start = 12.dp)) {
                Text(
                    item.title,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Medium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A completed download whose file is gone is shown as missing instead of playable.
                val missing = item.status == DownloadStatus.COMPLETED && !fileExists
                // A missing file overrides statusText, so a completed row never shows its size
                // line when the file is gone.
                val statusLine = if (missing) stringResource(R.string.mobile_download_missing)
                else statusText(context, item)
                // Both missing and failed rows use the error color, and every other status uses
                // onSurfaceVariant.
                Text(
                    statusLine,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (missing || item.status == DownloadStatus.FAILED)
                        MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp),
                )
            }
            // Contextual primary action, then the menu (completed rows) or a remove button.
            when (item.status) {
                // Queued items get the same pause action as downloading ones, so a waiting entry
                // can be held before it starts.
                DownloadStatus.DOWNLOADING, DownloadStatus.QUEUED -> {
                    IconButton(onClick = { Downloads.pause(context, item) }) {
                        Icon(Icons.Filled.Pause, contentDescription = null)
                    }
                }
                // PAUSED and FAILED share Downloads.resume. Only the icon differs: Refresh for
                // failed and Download for paused.
                DownloadStatus.PAUSED, DownloadStatus.FAILED -> {
                    IconButton(onClick = { Downloads.resume(context, item) }) {
                        Icon(
                            if (item.status == DownloadStatus.FAILED) Icons.Default.Refresh else Icons.Default.Download,
                            contentDescription = stringResource(R.string.mobile_resume),
                        )
                    }
                }
                // Processing offers no action, only an indeterminate spinner in place of a button.
                DownloadStatus.PROCESSING -> {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .padding(12.dp)
                            .size(24.dp),
                        strokeWidth = 2.dp,
                    )
                }
                DownloadStatus.COMPLETED -> {
                    if (playable) {
                        IconButton(onClick = { play(context, item) }) {
                            Icon(Icons.Filled.PlayArrow, contentDescription = null)
                        }
                    } else {
                        // A completed entry whose file is missing gets Downloads.retry here,
                        // matching the "download again" item in its menu.
                        IconButton(onClick = { Downloads.retry(context, item) }) {
                            Icon(Icons.Filled.Replay, contentDescription = null)
                        }
                    }
                }
            }
            // The Box anchors the DropdownMenu to the button beside it. For non-completed rows,
            // menuExpanded is never set to true, so the menu stays closed.
            Box {
                if (item.status == DownloadStatus.COMPLETED) {
                    IconButton(onClick = { menuExpanded = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = null)
                    }
                } else {
                    // Removing an unfinished entry passes deleteFile = false. Only the
                    // completed-row Delete item asks for the file to be deleted too.
                    IconButton(onClick = { Downloads.remove(context, item, deleteFile = false) }) {
                        Icon(Icons.Filled.Close, contentDescription = null)
                    }
                }
                // Menu contents follow playable: Play and Share when the file exists, and
                // "download again" when it does not.
                DropdownMenu(
                    expanded = menuExpanded,
                    onDismissRequest = { menuExpanded = false },
                ) {
                    if (playable) {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.mobile_play)) },
                            onClick = {
                                menuExpanded = false; play(context, item)
                            },
                        )
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.mobile_share)) },
                            onClick = {
                                menuExpanded = false; share(context, item)
                            },
                        )
                    } else {
                        DropdownMenuItem(
                            text = { Text(stringResource(R.string.mobile_download_again)) },
                            onClick = {
                                menuExpanded = false; Downloads.retry(context, item)
                            },
                        )
                    }
                    // Delete appears whether or not the file exists, and it always asks
                    // Downloads.remove to delete the file as well as the entry.
                    DropdownMenuItem(
                        text = { Text(stringResource(R.string.mobile_delete)) },
                        onClick = {
                            menuExpanded = false
                            Downloads.remove(context, item, deleteFile = true)
                        },
                    )
                }
            }
        }
        // The bar appears for downloading, queued and paused items only. Failed and processing
        // rows show no bar, and paused rows switch to the outline color to look inactive.
        if (item.status == DownloadStatus.DOWNLOADING || item.status == DownloadStatus.QUEUED || item.status == DownloadStatus.PAUSED) {
            LinearProgressIndicator(
                progress = { item.progress },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                color = if (item.status == DownloadStatus.PAUSED) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * Builds the row subtitle from the status, the byte counts, the quality and the Wi-Fi-only
 * preference. Sizes are formatted with Android's short file-size formatter.
 */
private fun statusText(context: Context, item: DownloadItem): String {
    fun size(bytes: Long) = Formatter.formatShortFileSize(context, bytes)
    // The kind label ("audio" or "video" string) is computed up front but is used only by the
    // COMPLETED branch.
    val kind = context.getString(
        if (item.kind == DownloadKind.AUDIO) R.string.mobile_filter_audio else R.string.mobile_filter_video
    )
    return when (item.status) {
        DownloadStatus.QUEUED -> {
            // A queued item reads as "waiting for Wi-Fi" only when the Wi-Fi-only preference is on
            // and the active network is metered. The !! throws if the connectivity service lookup
            // returns null.
            val wifiHeld = MobilePrefs.instance(context).wifiOnlyDownloads &&
                    context.getSystemService(ConnectivityManager::class.java)!!.isActiveNetworkMetered
            if (wifiHeld) context.getString(R.string.mobile_download_status_waiting_wifi)
            else context.getString(R.string.mobile_download_status_queued)
        }
        DownloadStatus.DOWNLOADING -> {
            // toInt truncates rather than rounds, so a progress of 0.457 shows as 45%.
            val percent = (item.progress * 100).toInt()
            val done = size(item.downloadedBytes)
            // An unknown or zero total is left out, which gives for example "45% · 12 MB" instead
            // of "45% · 12 MB / 26 MB".
            val total = if (item.totalBytes > 0) " / ${size(item.totalBytes)}" else ""
            "$percent% · $done$total"
        }
        DownloadStatus.PAUSED -> "${context.getString(R.string.mobile_download_status_paused)} · ${(item.progress * 100).toInt()}%"
        // The stored error message, when present, is appended after a separator. Otherwise only
        // the "failed" label is shown.
        DownloadStatus.FAILED -> context.getString(R.string.mobile_download_status_failed) + (item.error?.let { " · $it" }
            ?: "")
        DownloadStatus.PROCESSING -> context.getString(R.string.mobile_download_status_processing)
        // Kind label · quality · on-disk size, falling back to the expected total size.
        DownloadStatus.COMPLETED -> listOfNotNull(
            kind,
            item.quality,
            (item.outputBytes?.takeIf { it > 0 } ?: item.totalBytes.takeIf { it > 0 })?.let(::size),
        ).joinToString(" · ")
    }
}

/**
 * Opens the file in LocalPlayerActivity, passing the title, the audio flag and the thumbnail. It
 * returns without doing anything when the item has no outputUri.
 */
private fun play(context: Context, item: DownloadItem) {
    val uri = item.outputUri?.let(Uri::parse) ?: return
    context.startActivity(
        LocalPlayerActivity.intent(
            context = context,
            uri = uri,
            title = item.title,
            isAudio = item.kind == DownloadKind.AUDIO,
            thumbnail = item.thumbnail,
        )
    )
}

internal fun share(context: Context, item: DownloadItem) {
    val uri = item.outputUri?.let(Uri::parse) ?: return
    val send = Intent(Intent.ACTION_SEND)
        .setType(if (item.kind == DownloadKind.AUDIO) "audio/*" else "video/*")
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    context.startActivity(Intent.createChooser(send, item.title))
}

/**
 * Download indicator button: progress arc plus the number of active downloads.
 * Shown only while there are active downloads.
 */
@Composable
fun DownloadIndicator(onClick: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The indicator emits nothing when no item reports isActive, so callers can place it
    // unconditionally.
    val active = DownloadStore.instance(context).items.filter { it.isActive }
    if (active.isEmpty()) return
    // Negative totals, used for unknown sizes, are clamped to zero so they do not reduce the sum.
    // Those items' downloaded bytes still count toward the numerator, so the ratio can exceed 1.
    // For example, 50 of 100 bytes plus an unknown-size item with 80 bytes gives 130/100, which
    // the coerceIn below caps at 1.
    val totalBytes = active.sumOf { it.totalBytes.coerceAtLeast(0) }
    val downloadedBytes = active.sumOf { it.downloadedBytes }
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(28.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
        shadowElevation = 6.dp,
    ) {
        Row(
            Modifier.padding(start = 12.dp, end = 16.dp, top = 10.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(contentAlignment = Alignment.Center) {
                // A zero combined total yields 0f instead of dividing by zero. This is the case
                // when every active item has an unknown size.
                CircularProgressIndicator(
                    progress = {
                        if (totalBytes <= 0L) 0f
                        else (downloadedBytes.toFloat() / totalBytes.toFloat()).coerceIn(0f, 1f)
                    },
                    modifier = Modifier.size(28.dp),
                    strokeWidth = 3.dp,
                )
                Icon(
                    Icons.Default.Download,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                )
            }
            // The number shown is the count of active items, whatever their individual progress.
            Text(
                active.size.toString(),
                modifier = Modifier.padding(start = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
