/*
 * Passes the row's last video to onScrollEnd. An empty row makes last() throw.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

suspend fun watchDetailsScrollEndEffect(actions: VideoActions, row: VideoRowState) {
    actions.onScrollEnd(row.items.last())
}
