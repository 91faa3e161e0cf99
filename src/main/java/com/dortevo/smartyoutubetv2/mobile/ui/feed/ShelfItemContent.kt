/*
 * Renders the video at index i as a lazy list item, giving it a fixed width chosen by its kind
 * before handing it to VideoItem.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

internal class ShelfItemContent(
    private val items: List<Video>,
    private val row: VideoRowState,
    private val revision: Int,
    private val actions: VideoActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val video = items[i]
        // The channel check comes first, so a channel in a shorts row still gets 104.dp; otherwise
        // a shorts row or a shorts video gets 150.dp, and all others get 264.dp.
        val width = when {
            video.isChannel -> 104.dp
            row.isShorts || video.isShorts -> 150.dp
            else -> 264.dp
        }
        // A negative revision renders nothing, while zero or above draws the item.
        if (revision >= 0) {
            VideoItem(video, actions, Modifier.width(width), true)
        }
    }
}
