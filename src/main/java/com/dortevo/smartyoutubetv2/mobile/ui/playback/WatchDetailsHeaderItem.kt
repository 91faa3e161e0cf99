/*
 * Draws the video header as a lazy-list item only while the revision is zero or above. A negative
 * revision leaves the slot empty.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter

@Composable
private fun LazyItemScope.WatchDetailsHeaderItem(
    revision: Int,
    state: PlayerUiState,
    presenter: PlaybackPresenter
) {
    if (revision >= 0) {
        VideoHeader(state = state, presenter = presenter)
    }
}
