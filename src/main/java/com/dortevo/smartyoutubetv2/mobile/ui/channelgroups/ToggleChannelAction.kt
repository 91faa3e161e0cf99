/*
 * Click callback bound to one group and one channel; each run calls store.toggle, so its effect is
 * decided entirely by the store.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class ToggleChannelAction(
    private val store: ChannelGroupsStore,
    private val groupId: String,
    private val channel: GroupChannel,
) : () -> Unit {
    override fun invoke() {
        store.toggle(groupId, channel)
    }
}
