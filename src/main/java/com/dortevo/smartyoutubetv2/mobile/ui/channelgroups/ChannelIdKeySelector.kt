/*
 * Supplies a channel's channelId as its lazy-list key, so each key follows its channel.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal object ChannelIdKeySelector : (GroupChannel) -> Any {
    override fun invoke(channel: GroupChannel): Any = channel.channelId
}
