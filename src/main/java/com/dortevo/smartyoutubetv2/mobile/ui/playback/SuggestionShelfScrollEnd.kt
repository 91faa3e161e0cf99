/*
 * Reports that a shelf has scrolled to its end by passing its last item to the scroll-end action.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

private suspend fun suggestionShelfScrollEnd(
    actions: VideoActions,
    row: VideoRowState
) {
    // last() throws on an empty row.
    actions.onScrollEnd.invoke(row.items.last())
}
