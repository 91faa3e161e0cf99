package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState

/**
 * Success callback for the group videos load inside [GroupBody].
 *
 * Populates the shared [FeedState] grid, keeps the loaded videos and passes them
 * to [ChannelGroupsStore.learnTitles].
 */
internal class GroupLoadSuccess(
    private val feed: FeedState,
    private val store: ChannelGroupsStore,
    private val groupId: String,
    private val videos: MutableState<List<Video>>,
) : (MediaGroup) -> Unit {
    override fun invoke(mediaGroup: MediaGroup) {
        val group = VideoGroup.from(mediaGroup)
        // Cleared first, so the grid starts empty before this group's content is added.
        feed.clear()
        feed.updateGrid(group)
        feed.isLoading = false
        // A null video list becomes empty, so learnTitles never receives null.
        videos.value = group.videos ?: emptyList()
        // Passes the list just stored, so the titles match what the grid shows.
        store.learnTitles(groupId, videos.value)
    }
}
