/*
 * Writes a loaded MediaGroup into the shared subscription state as a list of channels.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class ChannelsSubscribeOnNext(
    private val subscriptions: MutableState<List<GroupChannel>>,
) : (MediaGroup) -> Unit {
    override fun invoke(mediaGroup: MediaGroup) {
        // Skips items with no channelId, uses author when title is null, and keeps only the first
        // of duplicate ids; null mediaItems yields an empty list.
        subscriptions.value = mediaGroup.mediaItems
            ?.mapNotNull { item -> item.channelId?.let { GroupChannel(it, item.title ?: item.author, item.cardImageUrl) } }
            ?.distinctBy { it.channelId }
            ?: emptyList()
    }
}
