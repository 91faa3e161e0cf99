/*
 * Packages search results and video actions as a composable lambda that renders them with
 * FeedView, so it can be passed wherever content is expected.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.runtime.Composable

import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions

internal class SearchFeedContent(
    private val state: SearchUiState,
    private val actions: VideoActions
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        FeedView(
            feed = state.results,
            actions = actions
        )
    }
}
