/*
 * Handles a failed subscription load by resetting the shared list to empty through the sheet's
 * setter; the Throwable itself is ignored.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class ChannelsSubscribeOnError(
    private val subscriptions: MutableState<List<GroupChannel>>,
) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        setAddChannelsSheetSubscriptions(subscriptions, emptyList())
    }
}
