/*
 * Draws one lazy-list entry as a ChannelBubble by casting the entry at the given index to
 * GroupChannel and binding the open and remove callbacks to it.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class ChannelBubbleItem(
    private val items: List<Any?>,
    private val onOpenChannel: (GroupChannel) -> Unit,
    private val onRemoveChannel: (GroupChannel) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry reached here must be a GroupChannel, and index must be in range for items.
        val item = items[index] as GroupChannel
        ChannelBubble(
            channel = item,
            onClick = remember(onOpenChannel, item) { OpenChannelAction(onOpenChannel, item) },
            onRemove = remember(onRemoveChannel, item) { RemoveChannelAction(onRemoveChannel, item) },
        )
    }
}
