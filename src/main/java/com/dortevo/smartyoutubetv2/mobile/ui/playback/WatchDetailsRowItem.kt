/*
 * Renders one compact video card per index in the watch-page list. On the last row only, it
 * requests more items as the row's end approaches.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.ui.feed.CompactVideoCard
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

@Composable
internal fun LazyItemScope.WatchDetailsItem(
    index: Int,
    items: List<Video>,
    row: VideoRowState,
    actions: VideoActions,
    listRows: List<VideoRowState>
) {
    val video = items[index]
    // A negative revision skips the card, but the load-more check below still runs.
    if (row.revision >= 0) {
        CompactVideoCard(video, actions, Modifier.padding(horizontal = 12.dp))
    }
    // Only the last row loads more items, a few entries before its end
    if (row === listRows.last() && index == row.items.size - 4) {
        // With 12 items, index 8 fires this once for each row size. Rows with fewer than four
        // items never trigger it.
        LaunchedEffect(row.items.size) {
            watchDetailsScrollEndEffect(actions, row)
        }
    }
}
