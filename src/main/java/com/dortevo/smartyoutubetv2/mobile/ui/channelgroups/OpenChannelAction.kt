package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import kotlin.jvm.functions.Function0

/**
 * Ties one channel to onOpenChannel so it can serve as a no-argument click handler.
 */
internal class OpenChannelAction(
    private val onOpenChannel: (GroupChannel) -> Unit,
    private val channel: GroupChannel,
) : Function0<Unit> {
    override fun invoke() {
        onOpenChannel(channel)
    }
}
