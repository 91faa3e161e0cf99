/*
 * Renders the grid video at index i through VideoItem with the shared actions, using VideoItem's
 * default modifier rather than a fixed width.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

internal class VideoGridItemContent(
    private val items: List<Video>,
    private val revision: Int,
    private val actions: VideoActions,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, i: Int) {
        val video = items[i]
        // A negative revision suppresses the item entirely.
        if (revision >= 0) {
            VideoItem(video, actions = actions)
        }
    }
}
