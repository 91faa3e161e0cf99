/*
 * Renders one video of a horizontal suggestion shelf as a lazy-list item, and asks for more
 * suggestions once an item near the shelf's end is composed.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoItem
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

@Composable
internal fun LazyItemScope.ShelfItem(
    index: Int,
    items: List<Video>,
    actions: VideoActions,
    row: VideoRowState
) {
    val video = items[index]
    VideoItem(video, actions, Modifier.width(if (video.isShorts) 140.dp else 240.dp), true)
    // Request more suggestions shortly before the end of the shelf is reached
    if (index == row.items.size - 3) {
        // The effect is keyed on row.items.size. With 20 items, index 17 fires it once, and after
        // the row grows to 30, index 27 takes over. Rows with fewer than three items never trigger
        // it.
        LaunchedEffect(row.items.size) {
            actions.onScrollEnd(row.items.last())
        }
    }
}
