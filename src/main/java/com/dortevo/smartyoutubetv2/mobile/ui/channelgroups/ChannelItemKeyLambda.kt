/*
 * Turns a per-channel key function into a lookup by index; index must be in range for items.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class ChannelItemKeyLambda(
    private val key: (GroupChannel) -> Any,
    private val items: List<GroupChannel>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
