/*
 * Wraps the horizontal suggestion shelf as a single lazy-list item and hands it the row and video
 * actions unchanged.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

@Composable
private fun LazyItemScope.WatchDetailsSuggestionItem(row: VideoRowState, actions: VideoActions) {
    SuggestionShelf(row = row, actions = actions)
}
