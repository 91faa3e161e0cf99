package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState

/**
 * Error callback for the group videos load inside [GroupBody].
 *
 * Stops the loading spinner.
 */
internal class GroupLoadError(
    private val feed: FeedState,
) : (Throwable) -> Unit {
    /**
     * Only the loading flag changes. The grid keeps its existing content and the error is not
     * kept.
     */
    override fun invoke(e: Throwable) {
        feed.isLoading = false
    }
}
