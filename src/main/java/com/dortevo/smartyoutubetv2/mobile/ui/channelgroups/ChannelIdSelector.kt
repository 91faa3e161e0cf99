/*
 * Stateless singleton key selector that returns a channel's id, which may be null.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal object ChannelIdSelector : (GroupChannel) -> String? {
    override fun invoke(channel: GroupChannel): String? {
        return channel.channelId
    }
}
