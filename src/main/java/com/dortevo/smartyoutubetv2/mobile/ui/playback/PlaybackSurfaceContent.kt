package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.runtime.Composable
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions

/** What the windowed player shows below the video: the watch details and up next. */
@Composable
fun PlaybackSurfaceContent(state: PlayerUiState, presenter: PlaybackPresenter, videoActions: VideoActions) {
    WatchDetails(state, presenter, videoActions)
}
