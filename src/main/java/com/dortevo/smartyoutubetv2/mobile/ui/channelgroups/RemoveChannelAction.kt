/*
 * Binds one channel to the remove callback, so the handler can be remembered for each channel and
 * callback pair.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class RemoveChannelAction(
    private val onRemoveChannel: (GroupChannel) -> Unit,
    private val channel: GroupChannel,
) : () -> Unit {
    override fun invoke() {
        onRemoveChannel(channel)
    }
}
