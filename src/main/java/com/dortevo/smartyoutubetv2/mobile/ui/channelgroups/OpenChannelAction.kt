/*
 * Binds one channel to the open callback, giving a click handler with no arguments for that
 * channel.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class OpenChannelAction(
    private val onOpenChannel: (GroupChannel) -> Unit,
    private val channel: GroupChannel,
) : () -> Unit {
    override fun invoke() {
        onOpenChannel(channel)
    }
}
