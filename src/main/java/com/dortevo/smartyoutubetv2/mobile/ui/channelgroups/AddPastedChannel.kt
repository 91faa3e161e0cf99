/*
 * Click action for a pasted channel id that reuses the matching channel from the loaded list, so
 * its title and image are kept. If there is no match, it stores a bare GroupChannel holding only
 * the id, then clears the query.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class AddPastedChannel(
    private val store: ChannelGroupsStore,
    private val groupId: String,
    private val all: List<GroupChannel>,
    private val pastedId: String,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val resolved = all.firstOrNull { it.channelId == pastedId } ?: GroupChannel(channelId = pastedId)
        store.addChannel(groupId, resolved)
        setAddChannelsSheetQuery(query, "")
    }
}
