/*
 * Builds one item of a lazy channel list. It reads the channel at the given index from a snapshot
 * list and draws it as a 96 dp wide card. The card is marked selected when the channel equals the
 * section's selected channel.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.ui.feed.ChannelCard
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions

internal class ChannelsStripItem(
    private val channels: SnapshotStateList<Video>,
    private val channelActions: VideoActions,
    private val content: SectionContent,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) = with(scope) {
        // Index must lie within the list's bounds, or the lookup throws.
        val channel = channels[index]
        ChannelCard(
            channel = channel,
            actions = channelActions,
            modifier = Modifier.width(96.dp),
            selected = channel == content.selectedChannel,
        )
    }
}
